/*
 * Renders a chat message list in a RecyclerView and picks a row layout for each message.
 * getItemViewType sorts each MessageBean into sent, received or typing. onCreateViewHolder
 * inflates the holder for that type, and onBindViewHolder casts the holder by its recorded type
 * and hands it the message and position. The list passed in is held by reference, so addMessage
 * and removeData change the caller's own list and then tell RecyclerView what changed.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

class ConversationAdapterV2(private val mContext: Context, private val messageList: MutableList<MessageBean>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_TYPE_MESSAGE_SENT: Int
    private val VIEW_TYPE_MESSAGE_RECEIVED: Int
    private val VIEW_TYPE_IS_TYPING: Int
    private var currPosition = 0

    init {
        VIEW_TYPE_MESSAGE_SENT = 1
        VIEW_TYPE_MESSAGE_RECEIVED = 2
        VIEW_TYPE_IS_TYPING = 3
    }

    override fun getItemViewType(position: Int): Int {
        val message: MessageBean = messageList.get(position)
        currPosition = position

        // The self check runs first, so a message from the current user shows as sent even when
        // its text is the typing marker.
        if (message.isBeSelf()) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT
        }
        // Typing indicator sent by the other side
        if(message.message.text == "User is typing"){
            return VIEW_TYPE_IS_TYPING
        }
        return VIEW_TYPE_MESSAGE_RECEIVED
    }

    // Inflates the appropriate layout according to the ViewType.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_sent, parent, false)
            SentMessageHolderV2(view, mContext)
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_received, parent, false)
            ReceivedMessageHolderV2(view, mContext)
        }else {
            // The typing type has no layout of its own, so it falls through to the received layout
            // and holder and draws as an ordinary received bubble.
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_received, parent, false)
            ReceivedMessageHolderV2(view, mContext)
        }
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message: MessageBean = messageList.get(position)
        // The holder's getItemViewType returns the type it was created with, so each cast matches
        // the class built in onCreateViewHolder.
        when (holder.getItemViewType()) {
            VIEW_TYPE_MESSAGE_SENT -> (holder as SentMessageHolderV2).bind(message, position)
            VIEW_TYPE_MESSAGE_RECEIVED -> (holder as ReceivedMessageHolderV2).bind(message, position)
            else ->{
                (holder as ReceivedMessageHolderV2).bind(message, position)
            }
        }
    }

    fun addMessage(message: MessageBean) {
        messageList.add(message)
        // Rebinds every row rather than reporting a single inserted item.
        notifyDataSetChanged()
    }

    fun removeData(index: Int) {
        // index must lie in 0 until size or removeAt throws IndexOutOfBoundsException;
        // notifyItemRemoved then updates just that one row.
        messageList.removeAt(index)
        notifyItemRemoved(index)
    }


}
