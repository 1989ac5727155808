/*
 * Runs only when the screen was opened from a notification. It builds the views, starts the
 * connection check and then sets up the condition views, in that order; otherwise it does nothing.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

internal class SingleConvoResponseRunnable(
    private val callback: MedcorConversationActivity.SingleConvoGraphqlCallback
) : Runnable {

    override fun run() {
        if (callback.activity.fromNotif) {
            callback.activity.initializeViews()
            callback.activity.checkInternetConnection()
            callback.activity.prepareConditionViews();
        }
    }
}
