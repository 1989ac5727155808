/*
 * Through the callback's activity, tells ra that an item was inserted at position 0, then scrolls
 * rv_conversation to position 0 so that the item is in view.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

internal class NotifyInsertedRunnable(private val callback: SendMessageGraphqlCallback) : Runnable {
    override fun run() {
        callback.activity.ra.notifyItemInserted(0)
        callback.activity.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
    }
}
