/*
 * Adds an incoming channel image message to the front of messageList and notifies position 0.
 * Unlike text messages, it does not touch btn_done, send a "User seen" receipt, mark the bean read
 * or scroll the list.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log

import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmImageMessage

class ImageMessageReceivedRunnable(
        private val listener: ConversationActivityV2.MyChannelListener,
        private val member: RtmChannelMember,
        private val message: RtmImageMessage,
) : Runnable {
    override fun run() {
        val account = member.userId
        Log.i("ConversationV2", "onMessageReceived account = $account msg = $message")
        listener.conversation.checkForTyping()
        // The three false flags match those used for received text messages.
        val messageBean =
                MessageBean(account, message, false,false,false, listener.conversation.getCurrentTimeAndDate())
        // Inserts at index 0, as text messages do; the list is newest first.
        listener.conversation.messageList.add(0, messageBean)
        listener.conversation.ra.notifyItemInserted(0)
    }

}
