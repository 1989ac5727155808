/*
 * Shows a chat conversation in a RecyclerView, backed by a mutable list of MessageBean items that
 * the caller shares and the adapter edits in place. getItemViewType sorts each message into sent,
 * received or typing indicator. onCreateViewHolder inflates a layout for that type, and
 * onBindViewHolder casts the holder back and passes it the message and position. addMessage and
 * removeData change the list and then notify the view, so list edits should go through them to
 * keep rows in step.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

class ConversationAdapterVC(
    private val mContext: Context,
    private val messageList: MutableList<MessageBean>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_MESSAGE_SENT = 1
    private val VIEW_TYPE_MESSAGE_RECEIVED = 2
    private val VIEW_TYPE_IS_TYPING = 3
    private var currPosition: Int = 0

    override fun getItemViewType(position: Int): Int {
        val messageInfo = messageList[position]
        currPosition = position
        // Messages flagged isBeSelf always count as sent, whatever their text; only incoming
        // messages are checked for the typing marker.
        return if (messageInfo.isBeSelf) {
            VIEW_TYPE_MESSAGE_SENT
        } else {
            //return if another text received message, if message text is 'User is typing' then VIEW_TYPE_IS_TYPING is returned

            val message = messageInfo.message
            // This is an exact, case-sensitive match: "User is typing" gets its own type, while
            // "user is typing" is an ordinary received message.
            if (message.text == "User is typing") {
                VIEW_TYPE_IS_TYPING
            } else {
                VIEW_TYPE_MESSAGE_RECEIVED
            }
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_sent, parent, false)
            SentMessageHolderV2(view, mContext)
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_received, parent, false)
            ReceivedMessageHolderV2(view, mContext)
        } else {
            // The typing type and any unknown type reuse the received layout and holder, so they
            // differ from received rows only in their type code.
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_received, parent, false)

            ReceivedMessageHolderV2(view, mContext)
        }
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val messageInfo = messageList[position]
        // The branch uses the type the holder was created with, so each cast matches the class
        // made in onCreateViewHolder.
        when (holder.itemViewType) {
            VIEW_TYPE_MESSAGE_SENT -> (holder as SentMessageHolderV2).bind(messageInfo, position)
            VIEW_TYPE_MESSAGE_RECEIVED -> (holder as ReceivedMessageHolderV2).bind(
                messageInfo,
                position
            )

            VIEW_TYPE_IS_TYPING -> (holder as ReceivedMessageHolderV2).bind(
                messageInfo,
                position
            )

            else -> (holder as ReceivedMessageHolderV2).bind(messageInfo, position)
        }
    }

    fun addMessage(message: MessageBean) {
        messageList.add(message)
        // Every row is rebound, not only the new last one.
        notifyDataSetChanged()
    }

    public fun removeData(index: Int) {
        // The index must lie in 0 until size or removeAt throws; notifyItemRemoved then shifts the
        // later rows up by one.
        messageList.removeAt(index)
        notifyItemRemoved(index)
    }
}
