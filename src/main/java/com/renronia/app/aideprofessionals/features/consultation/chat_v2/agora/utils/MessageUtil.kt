/*
 * Buffers incoming peer messages in memory, keyed by peer id, so they outlive a switch to a
 * different conversation. Every method locks the object because RTM callbacks and screens may call
 * from different threads.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.utils

import android.content.Context
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import io.agora.rtm.RtmMessage
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Keeps the peer messages that arrive while their conversation is not the open one, per peer,
 * until the RTM session ends.
 */
object MessageUtil {

    private val messageListBeanList = mutableMapOf<String, MutableList<MessageBean>>()

    /**
     * Stores a message from [peerId] as received now; [context] is the application's.
     */
    @Synchronized
    fun addMessageBean(peerId: String, message: RtmMessage, context: Context) {
        val dateSent = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        // Inserts at index 0, so each peer's list is newest first, like the chat lists.
        messageListBeanList.getOrPut(peerId) { mutableListOf() }
            .add(0, MessageBean(peerId, message, false, false, false, dateSent))
    }

    @Synchronized
    fun cleanMessageListBeanList() {
        messageListBeanList.clear()
    }
}
