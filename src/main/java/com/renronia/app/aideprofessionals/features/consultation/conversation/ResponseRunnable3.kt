/*
 * Refreshes all rows because the arrived media message may have replaced a placeholder at an
 * unknown position, then scrolls to position 0 so the newest message shows.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R

/**
 * Redraws the list after an image or audio message arrived: it was either added at the top or
 * replaced the local placeholder with the same file name.
 */
internal class ResponseRunnable3(private val callback: SubscribeMessageCallback) : Runnable {
    override fun run() {
        callback.activity.ra.notifyDataSetChanged()
        callback.activity.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
    }
}
