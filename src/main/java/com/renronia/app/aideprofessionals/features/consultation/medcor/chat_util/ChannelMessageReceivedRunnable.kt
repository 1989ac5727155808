/*
 * Handles one incoming channel message on the activity. It first makes the done button visible.
 * For ordinary text it prepends a MessageBean to messageList, notifies the adapter at index 0,
 * scrolls to the top and replies with a "User seen" receipt. The control text "User seen"
 * refreshes unread state, and "User mark as complete" shows the ended-conversation view. Newest
 * messages live at index 0, so the latest message is always read from messageList[0].
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.util.Log
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage

internal class ChannelMessageReceivedRunnable(
    private val listener: MedcorConversationActivity.MyChannelListener,
    private val rtmMessage: RtmMessage,
    private val fromMember: RtmChannelMember
) : Runnable {

    override fun run() {

        // The nested check turns both INVISIBLE and GONE into VISIBLE, and leaves an already
        // VISIBLE button alone.
        if (listener.activity.findViewById<Button>(R.id.btn_done).visibility != View.INVISIBLE) {
            if (listener.activity.findViewById<Button>(R.id.btn_done).visibility == View.GONE) {
                listener.activity.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
            }
        } else {
            listener.activity.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
        }
        var lastMessage = ""
        // The two control strings never enter the list; they are handled by the checks after this
        // block.
        if (rtmMessage.text != "User seen" && rtmMessage.text != "User mark as complete") {
            if (listener.activity.messageList.isNotEmpty()) {
                // Index 0 holds the newest entry, and the cast assumes every list item is a
                // MessageBean.
                val messageBean = listener.activity.messageList[0] as MessageBean
                lastMessage = messageBean.message.text
            }
            Log.e(
                "onMessageReceived",
                "lastMessage= incoming= $lastMessage" + "${rtmMessage.text}" +
                        "messageList size= ${listener.activity.messageList.size}"
            )

            // Skip a repeated typing indicator
            if (lastMessage != "User is typing" || rtmMessage.text != "User is typing") {
                listener.activity.checkForTyping()

                val account = fromMember.userId
                Log.i(
                    "ConversationV2",
                    "onMessageReceived account = $account msg = $rtmMessage"
                )

                // A read receipt is sent only for real messages, not for a typing indicator.
                if (!rtmMessage.text.equals("User is typing")) {
                    val readReceipt = listener.activity.rtmClient.createMessage();
                    readReceipt.text = "User seen"
                    listener.activity.sendChannelMessage(readReceipt);
                }

                val messageBean = MessageBean(account, rtmMessage,false,
                    false,false,listener.activity.currentTimeAndDate)
                // Incoming messages are stored already marked read, which matches the receipt just
                // sent.
                messageBean.isRead=true
                listener.activity.messageList.add(0, messageBean)
                if (rtmMessage.text.contains("recording>>")) {
                }
                listener.activity.ra.notifyItemInserted(0)
                listener.activity.findViewById<RecyclerView>(R.id.rv_conversation)
                    .scrollToPosition(0)
            }

        }

        // This check runs apart from the block above, so control messages reach it even though
        // they were never added to the list.
        if (rtmMessage.text == "User seen") {
            listener.activity.updateUnreadMessages()
            listener.activity.updateUnreadsList()

        } else if (rtmMessage.text == "User mark as complete") {
            listener.activity.runOnUiThread {
                listener.activity.showConvoEnded()
            }
        }

    }
}
