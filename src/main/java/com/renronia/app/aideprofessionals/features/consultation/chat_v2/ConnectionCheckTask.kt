/*
 * Timer task that polls the conversation's network flags and posts banner updates to the UI
 * thread: Connecting while active but not connected, Online once connected while the banner still
 * shows.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.renronia.app.aideprofessionals.R

import java.util.TimerTask

class ConnectionCheckTask(val conversation: ConversationActivityV2) : TimerTask() {

    override fun run() {
        // Stops updating once the activity is finishing; mContext must be an Activity or the cast
        // throws.
        if (!(conversation.mContext as Activity).isFinishing) {
            if (!conversation.isConnectedNet && conversation.isActiveNetwork) {
                conversation!!.runOnUiThread(ConnectingStatusRunnable(this))

            } else {
                // With an inactive network neither runnable is posted; once OnlineStatusRunnable
                // hides the banner, later ticks post nothing.
                if (conversation.findViewById<TextView>(R.id.tv_connectionStatus).visibility == View.VISIBLE
                        && conversation!!.isActiveNetwork
                ) {
                    conversation!!.runOnUiThread(OnlineStatusRunnable(this))
                }
            }
        }
    }
}
