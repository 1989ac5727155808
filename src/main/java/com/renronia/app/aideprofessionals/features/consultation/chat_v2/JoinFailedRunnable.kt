/*
 * Runs on the UI thread after a failed channel join: shows a short toast, then closes the
 * conversation activity.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.widget.Toast

class JoinFailedRunnable(private val callback: JoinChannelCallback) : Runnable {
    override fun run() {
        Toast.makeText(
                callback.conversation.mContext,
                "join channel failed",
                Toast.LENGTH_SHORT
        ).show()
        callback.conversation.finish()
    }

}
