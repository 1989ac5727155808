/*
 * Refreshes every row rather than one, because the caller does not say which position changed,
 * then scrolls to position 0, where the newest message sits.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

/**
 * Redraws the list after the user's own text message came back: it was either added at the top
 * or replaced the local copy in place.
 */
internal class ResponseRunnable1(private val callback: SubscribeMessageCallback) : Runnable {
    override fun run() {
        callback.activity.ra.notifyDataSetChanged()
        callback.activity.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
    }
}
