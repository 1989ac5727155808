/*
 * Handles a peer-to-peer RTM message. Messages from mPeerId follow the channel text path: "User
 * seen" receipts refresh unread state, a repeated typing indicator is dropped, and other messages
 * go to the head of messageList, with a receipt sent for non-typing ones. Messages from any other
 * peer are handed to MessageUtil.addMessageBean.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.utils.MessageUtil

import io.agora.rtm.RtmMessage

class RtmMessageReceivedRunnable(
        private val listener: ConversationActivityV2.MyRtmClientListener,
        private val peerId: String,
        private val message: RtmMessage,
) : Runnable {
    override fun run() {
        // Runs for every peer, before the peer check: any visibility ends as VISIBLE, e.g. GONE
        // becomes VISIBLE.
        if (listener.conversation.findViewById<Button>(R.id.btn_done).visibility != View.INVISIBLE) {
            if (listener.conversation.findViewById<Button>(R.id.btn_done).visibility == View.GONE) {
                listener.conversation.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
            }
        } else {
            listener.conversation.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
        }

        if (peerId == ConversationActivityV2.mPeerId) {

            if (message.text != "User seen"){
            // Index 0 is the newest entry; an empty list yields "", so the first incoming typing
            // indicator is always added.
            val lastMessage = if (listener.conversation.messageList.size > 0) (listener?.conversation?.messageList?.get(0) as MessageBean).message.text else ""

            Log.e("onMessageReceived", "lastMessage= $lastMessage"+"incoming= "+
                    message.text+ "messageList size= "+listener.conversation.messageList.size
            )

            if(lastMessage == "User is typing" && message.text == "User is typing"){

            }else {
                listener.conversation.checkForTyping()
                val messageBean = MessageBean(peerId, message, false, false, false,
                        listener.conversation.getCurrentTimeAndDate()).apply { isRead = true }
                // The receipt goes out on the channel rather than to the peer, and typing
                // indicators get none.
                if(message.text != "User is typing"){
                    val rtmMessage = listener?.conversation?.rtmClient?.createMessage()
                    rtmMessage?.text = "User seen"
                    listener.conversation.sendChannelMessage(rtmMessage!!)
                }

                listener?.conversation?.messageList?.add(0, messageBean)
                listener.conversation.ra?.notifyItemInserted(0)
                if (message.getText().contains("recording>>")){
                }
                listener.conversation.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
            }

        }
            if(message.text == "User seen"){
                listener.conversation.updateUnreadMessages()
                listener.conversation.updateUnreadsList()
            }

        } else {
            // Messages from other peers are not shown here; they go to MessageUtil with the
            // application context rather than the activity.
            MessageUtil.addMessageBean(peerId, message, ConversationActivityV2.activity.applicationContext)
        }


    }
}
