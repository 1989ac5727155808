/*
 * Overwrites the shared static member count with the size of a fetched member list.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

internal class ChannelMemberCountRunnable(
    private val responseInfo: List<*>
) : Runnable {

    override fun run() {
        MedcorConversationActivity.mChannelMemberCount = responseInfo.size
    }
}
