/*
 * Handles a peer-to-peer message, and first makes the done button visible. If the sender is the
 * open conversation's peer (mPeerId), the message follows the same path as channel messages.
 * Ordinary text is prepended to messageList at index 0, shown and scrolled to, and answered with a
 * "User seen" receipt. The text "User seen" refreshes unread state, and "User mark as complete"
 * shows the ended view. Messages from any other peer are handed to MessageUtil.addMessageBean with
 * the application context instead.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.util.Log
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.utils.MessageUtil

import io.agora.rtm.RtmMessage

internal class PeerMessageReceivedRunnable(
    private val listener: MedcorConversationActivity.MyRtmClientListener,
    private val peerId: String,
    private val rtmMessage: RtmMessage
) : Runnable {

    override fun run() {
        // This is the same visibility rule as for channel messages: INVISIBLE or GONE becomes
        // VISIBLE.
        if (listener.activity.findViewById<Button>(R.id.btn_done).visibility != View.INVISIBLE) {
            if (listener.activity.findViewById<Button>(R.id.btn_done).visibility == View.GONE) {
                listener.activity.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
            }
        } else {
            listener.activity.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
        }

        // Only the peer of the open screen updates the visible list; any other peer falls through
        // to the else branch.
        if (peerId == MedcorConversationActivity.mPeerId) {
            var lastMessage = ""
            if (rtmMessage.text != "User seen" && rtmMessage.text != "User mark as complete") {
                // With an empty list, lastMessage stays "", which never equals the typing text, so
                // the first message always passes the duplicate check below.
                if (listener.activity.messageList.isNotEmpty()) {
                    val messageBean = listener.activity.messageList[0] as MessageBean
                    lastMessage = messageBean.message.text
                }
                Log.e(
                    "onMessageReceived",
                    "lastMessage= ${lastMessage}" + "incoming= ${rtmMessage.text}" +
                            "messageList size= ${listener.activity.messageList.size}"
                )

                // Skip a repeated typing indicator
                if (lastMessage != "User is typing" || rtmMessage.text != "User is typing") {
                    listener.activity.checkForTyping()

                    val messageBean = MessageBean(
                        peerId, rtmMessage, false,
                        false, false, listener.activity.currentTimeAndDate
                    )
                    messageBean.isRead = true
                    // The receipt goes out with sendChannelMessage even though this message
                    // arrived peer to peer.
                    if (!rtmMessage.text.equals("User is typing")) {
                        val readReceipt = listener.activity.rtmClient.createMessage();
                        readReceipt.text = "User seen"
                        listener.activity.sendChannelMessage(readReceipt);
                    }
                    listener.activity.messageList.add(0, messageBean)
                    if (rtmMessage.text.contains("recording>>")) {
                    }
                    listener.activity.ra.notifyItemInserted(0)
                    listener.activity.findViewById<RecyclerView>(R.id.rv_conversation)
                        .scrollToPosition(0)
                }

            }
            if (rtmMessage.text == "User seen") {
                listener.activity.updateUnreadMessages()
                listener.activity.updateUnreadsList()
            } else if (rtmMessage.text == "User mark as complete") {
                listener.activity.runOnUiThread {
                    listener.activity.showConvoEnded()
                }
            }
        } else {

            // The application context is taken from the static activity reference.
            MessageUtil.addMessageBean(
                peerId,
                rtmMessage,
                MedcorConversationActivity.activity.applicationContext
            )


        }

    }
}
