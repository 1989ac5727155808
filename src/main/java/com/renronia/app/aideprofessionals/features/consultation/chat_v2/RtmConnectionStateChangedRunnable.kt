/*
 * Reacts to an RTM connection-state change: reconnecting shows a toast, aborted shows an offline
 * toast and ends the activity with result code 1, and every other state is ignored.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import com.renronia.app.aideprofessionals.R

import io.agora.rtm.RtmStatusCode

class RtmConnectionStateChangedRunnable(
        private val listener: ConversationActivityV2.MyRtmClientListener,
        private val state: Int,
) : Runnable {
    override fun run() {
        when (state) {
            RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING -> {
                listener.conversation.showToast(ConversationActivityV2.activity.getString(R.string.reconnecting))
            }
            RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED -> {
                listener.conversation.showToast(ConversationActivityV2.activity.getString(R.string.account_offline))
                // Result code 1 is set before finish() so the caller receives it.
                ConversationActivityV2.activity.setResult(1)
                ConversationActivityV2.activity.finish()
            }
        }
    }
}
