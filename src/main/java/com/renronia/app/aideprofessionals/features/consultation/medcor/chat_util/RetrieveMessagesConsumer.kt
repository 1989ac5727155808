/*
 * Handles a chat-history response: when its message equals Constants.SUCCESS_, ignoring case, and
 * it carries a messages list, the activity converts that list and the result is posted to the UI
 * thread through UpdateMessagesRunnable. The runnable also reads the page number kept here.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.GetChatMessagesResponse
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.MessageHistory
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import io.reactivex.functions.Consumer

internal class RetrieveMessagesConsumer(val activity: MedcorConversationActivity, val page:Int) :
    Consumer<GetChatMessagesResponse> {
    override fun accept(response: GetChatMessagesResponse) {
        // Throws if the response message or SUCCESS_ is null; a non-success response or a null
        // messages list is dropped without any UI update.
        if (response.message!!.toLowerCase() == Constants.SUCCESS_!!.toLowerCase() &&
            response.payload.messages != null
        ) {
            val lMessages = activity.convertList(response.payload.messages as ArrayList<MessageHistory>)
            activity.runOnUiThread(UpdateMessagesRunnable(this, lMessages))
        }
    }
}
