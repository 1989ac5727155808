package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.net.Uri
import android.util.Log
import com.renronia.app.aideprofessionals.CreateMessageMutation
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.consultation.Sender
import com.renronia.app.aideprofessionals.type.MessageType
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

/**
 * Result of sending a message. A sent text is put at the top of the list unless the new-message
 * subscription has already brought it; images and audio are listed already as local placeholders.
 */
class SendMessageGraphqlCallback(val activity: ConversationActivity) :
    GraphQLCall.Callback<CreateMessageMutation.Data>() {
    override fun onFailure(e: ApolloException) {
        Log.e("sendMessage", "failed", e)
        // Lets the user try again.
        activity.isMessageSent = true
    }

    override fun onResponse(response: Response<CreateMessageMutation.Data>) {
        val created = response.data()?.createMessage()
        if (response.hasErrors() || created == null) {
            Log.e("sendMessage", response.errors().toString())
            activity.isMessageSent = true
            return
        }
        if (created.messageType() != null && created.messageType() != MessageType.TEXT) return
        activity.runOnUiThread {
            // The list is changed on the UI thread only, where the subscription's insert is
            // already visible.
            if (activity.messageList.take(2).none { it.id == created.id() }) {
                activity.messageList.add(
                    0, Message(
                        created.id(),
                        created.content() ?: "",
                        MessageType.TEXT,
                        Uri.EMPTY,
                        Sender("${created.authorId()}", "", ""),
                        created.createdAt(),
                        "Delivered",
                        "",
                        "",
                        false,
                        false,
                        created.isRead() ?: false,
                        ""
                    )
                )
                NotifyInsertedRunnable(this).run()
            }
        }
    }
}
