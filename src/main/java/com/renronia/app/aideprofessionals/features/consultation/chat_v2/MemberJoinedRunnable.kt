/*
 * Increments the static member count set by MemberCountRunnable; e.g. 2 becomes 3.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

object MemberJoinedRunnable : Runnable {
    override fun run() {
        ConversationActivityV2.mChannelMemberCount++
    }
}
