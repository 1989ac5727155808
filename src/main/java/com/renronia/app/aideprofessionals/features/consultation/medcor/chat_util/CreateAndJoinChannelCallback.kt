/*
 * Handles the result of joining a channel. On success it requests the member list and broadcasts
 * "User seen" so the other side can update its unread state. On failure it shows a toast and
 * finishes the activity on the UI thread.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.util.Log
import android.widget.Toast

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

internal class CreateAndJoinChannelCallback(
    private val activity: MedcorConversationActivity
) : ResultCallback<Void?> {

    override fun onSuccess(responseInfo: Void?) {
        Log.i("ConversationV2", "join channel success")
        activity.getChannelMemberList()

        val broadCastMessage = activity.rtmClient.createMessage();
        broadCastMessage.text = "User seen"

        activity.sendChannelMessage(broadCastMessage)
    }

    override fun onFailure(errorInfo: ErrorInfo) {
        Log.e("ConversationV2", "join channel failed")
        activity.runOnUiThread {
            Toast.makeText(activity.mContext, "join channel failed", Toast.LENGTH_SHORT)
                .show()
            activity.finish()
        }
    }
}
