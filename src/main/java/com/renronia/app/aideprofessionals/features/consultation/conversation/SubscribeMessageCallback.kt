/*
 * Receives new-message events from an AppSync subscription and merges them into the open
 * ConversationActivity's messageList, which keeps the newest entry at index 0. A successful
 * response first sets state on the activity, then, on the UI thread, keeps only events for the
 * activity's convo_id and builds a Message from the payload. Text messages by the signed-in user
 * replace an entry with the same id among the two newest, or are inserted at the front. Text by
 * anyone else is always inserted at the front. Other message types are matched by fileName across
 * the whole list. Each change posts one of three runnables, and errors are only logged.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.net.Uri
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.SubscribeToNewMessageSubscription
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.consultation.Sender
import com.renronia.app.aideprofessionals.type.MessageType
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

/**
 * Holds the activity so that it can reach its list, views and fields; every change this callback
 * makes goes through that reference.
 */
class SubscribeMessageCallback(val activity: ConversationActivity) :
    AppSyncSubscriptionCall.Callback<SubscribeToNewMessageSubscription.Data> {
    /**
     * A transport or subscription failure is only logged here; nothing in this method retries or
     * notifies the user.
     */
    override fun onFailure(e: ApolloException) {
        Log.e("chatSub", "failed")
        Log.e("chatSub", e.toString())
    }

    override fun onResponse(response: Response<SubscribeToNewMessageSubscription.Data>) {
        // GraphQL errors come back as a normal response with hasErrors set, so they are logged
        // apart from onFailure and leave the list unchanged.
        if(response.hasErrors()) {
            Log.e("chatSub", "error")
            Log.e("chatSub", response.errors().toString())
        } else {
            Log.e("chatSub", "success")
            // These two updates run on the callback's own thread, before the UI-thread block
            // below. They run for every error-free event, including events for other
            // conversations.
            activity.updateCurrIndex(-1)
            activity.isMessageSent = true
            // Views and the list are both touched on the UI thread, through runOnUiThread.
            activity.runOnUiThread {
            // The send label turns blue_normal on each successful event, before the conversation
            // check, so an event for another conversation also changes it.
            activity.findViewById<TextView>(R.id.tv_send).setTextColor(ContextCompat.getColor(activity, R.color.blue_normal))
            // Events with no conversation id, or with an id other than the activity's convo_id,
            // fall through silently and leave the list untouched.
            if(response.data()?.subscribeToNewMessage()?.conversationId() != null) {
                if(response.data()?.subscribeToNewMessage()?.conversationId().equals(activity.convo_id)) {
                    // The non-null assertion means a payload without a messageType throws. Every
                    // type other than TEXT goes to the file branch below.
                    if(response.data()?.subscribeToNewMessage()?.messageType()!! == MessageType.TEXT) {
                        // An echoed text message can only replace one of the two newest entries
                        var message: Message? = null
                        // Only the two newest entries (indices 0 and 1) are compared by id, since
                        // new messages are inserted at index 0. The same text sent twice is two
                        // messages.
                        activity.messageList.take(2).forEach {
                            // If both of the two newest entries share the id, forEach keeps
                            // overwriting message, so the later one wins. The event id must be
                            // non-null or this throws.
                            if(it.id == response.data()?.subscribeToNewMessage()?.id()!!) {
                                message = it
                            }
                        }

                        // Compares the author with the cognitoId in AIDE.prefs. A missing prefs
                        // object or id throws, so prefs must be loaded before events arrive.
                        if(response.data()?.subscribeToNewMessage()?.authorId()!! == AIDE.prefs?.cognitoId!!){
                            Log.e("geez", "update")
                            // When nothing matched, message stays null, and indexOf(null) gives -1
                            // unless the list holds a null. Example: with the list [id 7, id 6,
                            // …], an event with id 9 is inserted to give [9, 7, 6, …]. An event
                            // with id 6 replaces the entry at index 1.
                            if(activity.messageList.indexOf(message) == -1) {
                                Log.e("geez", "update 1")
                                activity.messageList.add(
                                        0, Message(
                                        response.data()?.subscribeToNewMessage()?.id()!!,
                                        response.data()?.subscribeToNewMessage()?.content()!!,
                                        response.data()?.subscribeToNewMessage()?.messageType(),
                                        Uri.EMPTY,
                                        Sender(
                                                response.data()?.subscribeToNewMessage()?.authorId()!!,
                                                "alex",
                                                "sample"
                                        ),
                                        response.data()?.subscribeToNewMessage()?.createdAt(),
                                        "Delivered",
                                        "",
                                        "",
                                        false,
                                        false,
                                        response.data()?.subscribeToNewMessage()?.isRead()!!,
                                        ""
                                )
                                )
                            } else {
                                // The replacement keeps the entry's position but builds a new
                                // Message from the server payload. Any local Uri is set to
                                // Uri.EMPTY, and the status is set to "Delivered".
                                Log.e("geez", "update 2")
                                activity.messageList.set(activity.messageList.indexOf(message), Message(
                                        response.data()?.subscribeToNewMessage()?.id()!!,
                                        response.data()?.subscribeToNewMessage()?.content()!!,
                                        response.data()?.subscribeToNewMessage()?.messageType(),
                                        Uri.EMPTY,
                                        Sender(
                                                response.data()?.subscribeToNewMessage()?.authorId()!!,
                                                "alex",
                                                "sample"
                                        ),
                                        response.data()?.subscribeToNewMessage()?.createdAt(),
                                        "Delivered",
                                        "",
                                        "",
                                        false,
                                        false,
                                        response.data()?.subscribeToNewMessage()?.isRead()!!,
                                        ""
                                )
                                )
                            }
                            // List changes and the refresh both run on the UI thread.
                            activity.runOnUiThread(ResponseRunnable1(this))
                        } else{
                            // Messages from other authors are never deduplicated, so an event
                            // delivered twice appears twice at the front of the list.
                            Log.e("geez", "add")
                            activity.messageList.add(
                                    0, Message(
                                    response.data()?.subscribeToNewMessage()?.id()!!,
                                    response.data()?.subscribeToNewMessage()?.content()!!,
                                    response.data()?.subscribeToNewMessage()?.messageType(),
                                    Uri.EMPTY,
                                    Sender(
                                            response.data()?.subscribeToNewMessage()?.authorId()!!,
                                            "alex",
                                            "sample"
                                    ),
                                    response.data()?.subscribeToNewMessage()?.createdAt(),
                                    "Delivered",
                                    "",
                                    "",
                                    false,
                                    false,
                                    response.data()?.subscribeToNewMessage()?.isRead()!!,
                                    ""
                            )
                            )
                            // The runnable is posted with this callback while the code is already
                            // inside runOnUiThread. Because the caller is on the UI thread,
                            // runOnUiThread runs it right away rather than queuing it.
                            activity.runOnUiThread(ResponseRunnable2(this))
                        }
                    } else {
                        // Non-text messages are matched by fileName rather than id, and the whole
                        // list is scanned, not just two entries. The last entry with an equal
                        // fileName wins.
                        var message: Message? = null
                        activity.messageList.forEach {
                            // A payload with a null fileName throws here, even when the list is
                            // empty.
                            if(it.fileName == response.data()?.subscribeToNewMessage()?.fileName()!!) {
                                message = it
                            }
                        }
                        if(activity.messageList.indexOf(message) == -1) {
                            // A new file message keeps the folderName and fileName from the
                            // payload, so later events for the same file can find this entry by
                            // fileName.
                            activity.messageList.add(
                                    0, Message(
                                    response.data()?.subscribeToNewMessage()?.id()!!,
                                    response.data()?.subscribeToNewMessage()?.content()!!,
                                    response.data()?.subscribeToNewMessage()?.messageType(),
                                    Uri.EMPTY,
                                    Sender(
                                            response.data()?.subscribeToNewMessage()?.authorId()!!,
                                            "alex",
                                            "sample"
                                    ),
                                    response.data()?.subscribeToNewMessage()?.createdAt(),
                                    "Delivered",
                                    response.data()?.subscribeToNewMessage()?.folderName()!!,
                                    response.data()?.subscribeToNewMessage()?.fileName()!!,
                                    false,
                                    false,
                                    response.data()?.subscribeToNewMessage()?.isRead()!!,
                                    ""
                            )
                            )
                        } else {
                            // An entry already found by fileName is replaced in place by the
                            // server's version, with its id, content and read flag taken from the
                            // payload.
                            activity.messageList.set(activity.messageList.indexOf(message), Message(
                                    response.data()?.subscribeToNewMessage()?.id()!!,
                                    response.data()?.subscribeToNewMessage()?.content()!!,
                                    response.data()?.subscribeToNewMessage()?.messageType(),
                                    Uri.EMPTY,
                                    Sender(
                                            response.data()?.subscribeToNewMessage()?.authorId()!!,
                                            "alex",
                                            "sample"
                                    ),
                                    response.data()?.subscribeToNewMessage()?.createdAt(),
                                    "Delivered",
                                    response.data()?.subscribeToNewMessage()?.folderName()!!,
                                    response.data()?.subscribeToNewMessage()?.fileName()!!,
                                    false,
                                    false,
                                    response.data()?.subscribeToNewMessage()?.isRead()!!,
                                    ""
                            )
                            )
                        }
                        // Runs after both the insert path and the replace path of the file branch.
                        activity.runOnUiThread( ResponseRunnable3(this))
                    }
                }
            }
            }
        }
    }

    /**
     * Completion of the subscription needs no action in this callback.
     */
    override fun onCompleted() = Unit
}
