/*
 * Reacts to a client connection state code. A reconnecting state shows a toast. An aborted state
 * shows an offline toast, sets RESULT_FIRST_USER and finishes the activity held in the static
 * MedcorConversationActivity.activity. Any other state is ignored.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.app.Activity

import com.renronia.app.aideprofessionals.R

import io.agora.rtm.RtmStatusCode

internal class OnConnectionStateChangedRunnable(
    private val listener: MedcorConversationActivity.MyRtmClientListener,
    private val state: Int
) : Runnable {

    override fun run() {
        when (state) {
            RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING -> {
                listener.activity.showToast(MedcorConversationActivity.activity.getString(R.string.reconnecting))
            }
            RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED -> {
                val activity = listener.activity
                activity.showToast(MedcorConversationActivity.activity.getString(R.string.account_offline))
                // RESULT_FIRST_USER lets the caller tell this exit apart from the ordinary OK or
                // cancel results.
                MedcorConversationActivity.activity.setResult(Activity.RESULT_FIRST_USER)
                MedcorConversationActivity.activity.finish()
            }
        }
    }
}
