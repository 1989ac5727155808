/*
 * Handles one text message from a channel member for the conversation held by the listener. It
 * first makes sure btn_done shows, then branches on the text. "User seen" receipts refresh unread
 * state. Other messages go to the front of messageList, are shown and scrolled to, and non-typing
 * ones are answered with a receipt on the channel.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage

class ChannelMessageReceivedRunnable(
        private val listener: ConversationActivityV2.MyChannelListener,
        private val message: RtmMessage,
        private val member: RtmChannelMember,
) : Runnable {
    override fun run() {
        // Leaves btn_done visible in every case: INVISIBLE and GONE both become VISIBLE, and
        // VISIBLE is left as it is.
        if (listener.conversation.findViewById<Button>(R.id.btn_done).visibility != View.INVISIBLE) {
            if (listener.conversation.findViewById<Button>(R.id.btn_done).visibility == View.GONE) {
                listener.conversation.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
            }
        } else {
            listener.conversation.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
        }

        // Receipts skip the path below, so a "User seen" is never answered with another receipt,
        // and two clients do not bounce receipts back and forth.
        if(message.text != "User seen"){

        // messageList keeps the newest entry at index 0, so this is the latest shown text; an
        // empty list gives "", which never matches the typing check.
        val lastMessage =
                if (listener.conversation.messageList.size > 0) (listener?.conversation?.messageList?.get(0) as MessageBean).message.text else ""

        Log.e("onMessageReceived", "lastMessage= incoming= $lastMessage"+
                message.text +"messageList size= "+ listener.conversation.messageList.size
        )
        // A repeated typing indicator is dropped, so the head holds at most one; e.g. head "User
        // is typing" plus incoming "User is typing" adds nothing.
        if(lastMessage == "User is typing" && message.text == "User is typing"){

        }else {
            listener.conversation.checkForTyping()
            val account = member.userId
            Log.i("ConversationV2", "onMessageReceived account = $account msg = $message")

            if (message.text != "User is typing"){
                // Needs rtmClient to be set: a null client leaves rtmMessage null and the !! below
                // throws.
                val rtmMessage = listener?.conversation?.rtmClient?.createMessage()
                rtmMessage?.text = "User seen"
                listener?.conversation?.sendChannelMessage(rtmMessage!!)
            }
            val messageBean = MessageBean(account, message, false, false, false,
                            listener.conversation.getCurrentTimeAndDate())
                            .apply { isRead = true }
            listener?.conversation?.messageList?.add(0, messageBean)
                    if (message.getText().contains("recording>>")){
                    }
                    // Position 0 matches the add(0, ...) above, and scrolling to 0 brings the new
                    // head into view.
                    listener.conversation.ra?.notifyItemInserted(0)
                    listener.conversation.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
                }
            }
            if (message.text=="User seen"){
                listener.conversation.updateUnreadMessages()
                listener.conversation.updateUnreadsList()
            }
    }
}
