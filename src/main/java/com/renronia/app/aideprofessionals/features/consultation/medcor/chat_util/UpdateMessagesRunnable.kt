/*
 * Runs on the UI thread to apply one page of fetched messages to the activity: it hides the
 * load-more progress bar, appends the messages to messageList and notifies the adapter ra. When a
 * page brings no messages, the user is not a fitness coach and the list is non-empty, it appends
 * the medcor greeting as a read message, unless the last message already has that text. For pages
 * 1 and 2 it then scrolls the conversation list to position 0.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

internal class UpdateMessagesRunnable(
    private val owner: RetrieveMessagesConsumer,
    private val lMessages: ArrayList<MessageBean>
) : Runnable {
    override fun run() {
        val pbLoadMore: ProgressBar = owner.activity.findViewById(R.id.pb_load)
        pbLoadMore.visibility = View.GONE
        if (lMessages.size > 0) {
            // If the list held 15 messages, adding 5 makes itemCount 20 and the notified range 15
            // to 19, provided ra's count matches messageList.
            owner.activity.messageList.addAll(lMessages)
            // Signals the range starting where the added messages begin.
            owner.activity.ra.notifyItemRangeInserted(
                owner.activity.ra.itemCount - lMessages.size,
                lMessages.size
            )
        } else if ((owner.activity.isFitnessCoach.not()) && owner.activity.messageList.size > 0) {
            // Comparing the last message's text with the greeting keeps repeated empty pages from
            // adding it twice.
            if (owner.activity.messageList[owner.activity.messageList.size - 1].message.text != owner.activity.resources.getString(
                    R.string.medcor_greeting
                )
            ) {
                val rtmMessage = owner.activity.rtmClient.createMessage(
                    owner.activity.resources.getString(
                        R.string.medcor_greeting
                    )
                )
                // The greeting is sent as the mpId from prefs and takes the last message's
                // dateSent as its own time.
                val notifMessage =
                    MessageBean(AIDE.prefs?.mpId, rtmMessage, true,false,false,owner.activity.messageList[owner.activity.messageList.size - 1].dateSent)
                notifMessage.setRead(true)
                owner.activity.messageList.add(notifMessage)
                // After the add, the greeting sits at the last index, size - 1.
                owner.activity.ra.notifyItemInserted(owner.activity.messageList.size - 1)
            }
        }

        // Only pages 1 and 2 scroll to position 0; later pages keep the current scroll position.
        if (owner.page == 1||owner.page == 2) {
            val rvConvos: RecyclerView = owner.activity.findViewById(R.id.rv_conversation)
            rvConvos.scrollToPosition(0)
        }
    }
}
