/*
 * Increments the shared static channel member count when a member joins.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

internal object OnMemberJoinedRunnable : Runnable {

    override fun run() {
        MedcorConversationActivity.mChannelMemberCount++
    }

}
