/*
 * Base RecyclerView adapter for consultation chat. It splits messages into sent and received rows
 * by comparing each sender's userId with the cognitoId stored in AIDE.prefs. getItemViewType picks
 * the type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * by the holder's recorded type and binds the message and position. The class is abstract, so a
 * subclass is needed to use it, and addMessage appends to the caller's own list.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.consultation.Message

abstract class ConversationAdapter(private val mContext: Context, private val messageList: MutableList<Message>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_TYPE_MESSAGE_SENT: Int
    private val VIEW_TYPE_MESSAGE_RECEIVED: Int
    private var currPosition = 0

    init {
        VIEW_TYPE_MESSAGE_SENT = 1
        VIEW_TYPE_MESSAGE_RECEIVED = 2
    }

    override fun getItemViewType(position: Int): Int {
        val message: Message = messageList.get(position)
        currPosition = position

        // Through the safe call and !!, a null prefs or a null cognitoId throws
        // NullPointerException here, while the list is being laid out.
        if (message.sender.userId == AIDE.prefs?.cognitoId!!) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_sent, parent, false)
            SentMessageHolder(view,mContext)
        } else {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_received, parent, false)
            ReceivedMessageHolder(view,mContext)
        }
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message: Message = messageList.get(position)
        when (holder.getItemViewType()) {
            // Every type other than sent, which here can only be received, goes to
            // ReceivedMessageHolder.
            VIEW_TYPE_MESSAGE_SENT -> (holder as SentMessageHolder).bind(message,position)
            else -> {
                (holder as ReceivedMessageHolder).bind(message,position)
            }
        }
    }

    fun addMessage(message: Message) {
        messageList.add(message)
        // Refreshes the whole list instead of reporting one inserted row.
        notifyDataSetChanged()
    }


}
