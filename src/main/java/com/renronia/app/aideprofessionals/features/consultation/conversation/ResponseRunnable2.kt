/*
 * Announces only the single insert at position 0, which lets the list animate it, then scrolls
 * there so the new message is in view.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

/**
 * Shows a text message from the other side, which was added at the top of the list.
 */
internal class ResponseRunnable2(private val callback: SubscribeMessageCallback) : Runnable {
    override fun run() {
        callback.activity.ra.notifyItemInserted(0)
        callback.activity.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
    }
}
