/*
 * Turns each MessageBean into one of two rows by its outgoing flag: the user's own messages use
 * the sent layout and holder, and all others use the received ones. Binding hands the bean and its
 * position to the holder, which draws the content.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

/**
 * The rows of [MedcorConversationActivity]'s chat. It shows the activity's own list, not a copy,
 * so the activity changes the list and then notifies this adapter.
 */
class ConversationAdapterMedcor(
    private val mContext: Context,
    private val messageList: MutableList<MessageBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any view type other than SENT falls through to the received row in onCreateViewHolder.
     */
    private val VIEW_TYPE_MESSAGE_SENT = 1
    private val VIEW_TYPE_MESSAGE_RECEIVED = 2

    /**
     * The other side's typing notice is a received row too; its holder draws it as dots.
     */
    override fun getItemViewType(position: Int): Int {
        // Uses only the bean's outgoing flag, so the row kind never depends on the text.
        return if (messageList[position].isBeSelf) VIEW_TYPE_MESSAGE_SENT else VIEW_TYPE_MESSAGE_RECEIVED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_sent, parent, false)
            SentMessageHolderMedcor(view, mContext)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_received, parent, false)
            ReceivedMessageHolderMedcor(view, mContext)
        }
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messageList[position]
        // A holder of any other class would stay unbound, but onCreateViewHolder only ever creates
        // these two.
        when (holder) {
            is SentMessageHolderMedcor -> holder.bind(message, position)
            is ReceivedMessageHolderMedcor -> holder.bind(message, position)
        }
    }
}
