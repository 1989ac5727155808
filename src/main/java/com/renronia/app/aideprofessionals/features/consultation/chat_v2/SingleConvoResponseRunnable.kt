/*
 * Finishes setting up the conversation only when it was opened from a notification: it initializes
 * views, checks the internet connection, then prepares the condition views; otherwise it does
 * nothing.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

 class SingleConvoResponseRunnable(val callback: SingleConvoCallback) : Runnable {
    override fun run() {

        if (callback.conversation.fromNotif) {
            callback.conversation.initializeViews()
            callback.conversation.checkInternetConnection()
            callback.conversation.prepareConditionViews()
        }
    }
}
