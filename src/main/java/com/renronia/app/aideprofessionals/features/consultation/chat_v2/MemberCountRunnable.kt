/*
 * Sets the shared static channel member count to the size of a fetched member list.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

class MemberCountRunnable(private val members: List<*>) : Runnable{
    override fun run() {
        ConversationActivityV2.mChannelMemberCount = members.size
    }

}
