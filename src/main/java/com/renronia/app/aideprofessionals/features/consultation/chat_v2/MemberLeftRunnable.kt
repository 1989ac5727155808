/*
 * Decrements the static member count set by MemberCountRunnable; e.g. 3 becomes 2.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

object MemberLeftRunnable : Runnable {
    override fun run() {
        ConversationActivityV2.mChannelMemberCount--
    }

}
