/*
 * Switches the connection banner to "Online" in the online colour, then hides it two seconds
 * later; ConnectionCheckTask posts it when the network is connected while the banner still shows.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renronia.app.aideprofessionals.R

class OnlineStatusRunnable(val task: ConnectionCheckTask) : Runnable {
    override fun run() {
        task.conversation.findViewById<TextView>(R.id.tv_connectionStatus).text =
                "Online"
        task.conversation.findViewById<TextView>(R.id.tv_connectionStatus)
                .setBackgroundColor(
                        ContextCompat.getColor(
                                task.conversation.mContext!!,
                                R.color.online
                        )
                )
        // The hide is posted to the main looper with a 2000 ms delay; once the banner is GONE,
        // ConnectionCheckTask no longer posts this runnable.
        Handler(Looper.getMainLooper()).postDelayed({
            task.conversation.findViewById<TextView>(R.id.tv_connectionStatus).visibility =
                    View.GONE
        }, 2000)
    }
}
