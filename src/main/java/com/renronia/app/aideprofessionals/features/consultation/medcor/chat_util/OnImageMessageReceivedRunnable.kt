package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.util.Log

import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean

import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmImageMessage

/**
 * Inserts an incoming image at index 0 of messageList, as text messages are inserted at index
 * 0.
 */
internal class OnImageMessageReceivedRunnable(
    private val listener: MedcorConversationActivity.MyChannelListener,
    private val rtmChannelMember: RtmChannelMember,
    private val rtmImageMessage: RtmImageMessage
) : Runnable {

    override fun run() {
        val account = rtmChannelMember.userId
        Log.i(
            "ConversationV2",
            "onMessageReceived account = $account msg = $rtmImageMessage"
        )
        listener.activity.checkForTyping()
        val messageBean = MessageBean(account, rtmImageMessage,false,
            false,false,listener.activity.currentTimeAndDate)
        listener.activity.messageList.add(0, messageBean)
        // The new item sits at index 0.
        listener.activity.ra.notifyItemInserted(0)
    }
}
