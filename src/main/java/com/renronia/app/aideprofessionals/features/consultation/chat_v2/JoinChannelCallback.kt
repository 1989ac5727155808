/*
 * Result callback for joining the RTM channel: on success it requests the member list and sends
 * "User seen" so the other side refreshes its unread state; on failure it posts JoinFailedRunnable
 * to the UI thread.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

class JoinChannelCallback(val conversation: ConversationActivityV2) : ResultCallback<Void?> {
    override fun onSuccess(responseInfo: Void?) {
        Log.i("ConversationV2", "join channel success")
        conversation.getChannelMemberList()
        // Requires rtmClient to be set; a null client makes the !! below throw.
        val rtmMessage = conversation?.rtmClient?.createMessage()
        rtmMessage?.text = "User seen"
        conversation?.sendChannelMessage(rtmMessage!!)
    }

    override fun onFailure(errorInfo: ErrorInfo) {

        Log.e("ConversationV2", "join channel failed")
        conversation.runOnUiThread(JoinFailedRunnable(this))
    }
}
