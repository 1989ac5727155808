/*
 * Decrements the shared static channel member count when a member leaves.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

internal object OnMemberLeftRunnable : Runnable {

    override fun run() {
        MedcorConversationActivity.mChannelMemberCount--
    }
}
