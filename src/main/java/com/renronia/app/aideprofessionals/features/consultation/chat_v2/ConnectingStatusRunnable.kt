/*
 * Shows the tv_connectionStatus banner with "Connecting ..." in the connecting colour;
 * ConnectionCheckTask posts it to the UI thread when the network is active but not connected.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.R

class ConnectingStatusRunnable(val task: ConnectionCheckTask) : Runnable {
    override fun run() {
        task.conversation.findViewById<TextView>(R.id.tv_connectionStatus).visibility =
                View.VISIBLE
        task.conversation.findViewById<TextView>(R.id.tv_connectionStatus).text =
                "Connecting ..."
        // mContext must be non-null here, or the !! throws before the colour is set.
        task.conversation.findViewById<TextView>(R.id.tv_connectionStatus).setBackgroundColor(
                ContextCompat.getColor(
                        task.conversation.mContext!!,
                        R.color.connecting
                )
        )
    }
}
