/*
 * Turns a page of fetched messages into the activity's conversation list and sets up the screen.
 * For a response without errors, it records the page's next token and appends each message to
 * activity.messageList on the UI thread. It then wraps that list in a new ConversationAdapter kept
 * in activity.ra, attaches it, hides the loading bar and enables the send button two seconds
 * later. An empty page gets the same screen setup after a toast. The list is made visible only
 * when activity.mpAccepted is true.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.GetMessageQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.consultation.Sender
import com.renronia.app.aideprofessionals.type.MessageType
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

class GetMessagesCallback(private val activity: ConversationActivity) : GraphQLCall.Callback<GetMessageQuery.Data>() {
    /**
     * Logs the failure; the views are left as they were.
     */
    override fun onFailure(e: ApolloException) {
        Log.e("GetMessagesCallback", "message fetch failed", e)
    }

    override fun onResponse(response: Response<GetMessageQuery.Data>) {
        // A response with errors leaves the list, the token and the views untouched.
        if (!response.hasErrors()) {
            if (!response.data()?.allMessageConnection()?.messages()!!.isEmpty()) {
                activity.nextToken = response.data()?.allMessageConnection()?.nextToken()
                // A non-empty page may come back without a next token.
                Log.e("nexttoken", activity.nextToken.toString())
                val nextToken = response.data()?.allMessageConnection()?.nextToken()
                val messages: MutableList<GetMessageQuery.Message> = response.data()?.allMessageConnection()?.messages()!!
                // The messages are appended here, and the adapter is attached by a later
                // runOnUiThread on the same thread, so these additions finish before the list is
                // shown.
                activity.runOnUiThread {
                for (i in messages.indices) {
                    // TEXT messages get empty folder and file names, while any other type copies
                    // folderName and fileName from the response.
                    if (messages[i].messageType()?.equals(MessageType.TEXT)!!) {
                        activity.messageList.add(
                            Message(
                                messages[i].id(),
                                messages[i].content()!!,
                                messages[i].messageType(),
                                Uri.EMPTY,
                                Sender(messages[i].authorId().toString(), "demo", "sample"),
                                messages[i].createdAt().toString(),
                                "Delivered",
                                "",
                                "",
                                false,
                                false,
                                messages[i].isRead()!!,
                                "")
                        )
                    } else {
                        activity.messageList.add(
                            Message(
                                messages[i].id(),
                                messages[i].content()!!,
                                messages[i].messageType(),
                                Uri.EMPTY,
                                Sender(messages[i].authorId().toString(), "demo", "sample"),
                                messages[i].createdAt().toString(),
                                "Delivered",
                                messages[i].folderName()!!,
                                messages[i].fileName()!!,
                                false,
                                false,
                                messages[i].isRead()!!,
                                "")
                        )
                    }
                }
                }
                // Each response creates a new adapter that replaces any earlier one.
                activity.ra = object : ConversationAdapter(activity.mContext, activity.messageList){
                }

                activity.runOnUiThread {
                    activity.findViewById<RecyclerView>(R.id.rv_conversation)!!.adapter= activity.ra
                    // Scrolling to position 0 after attaching opens the view at the list's first
                    // item.
                    activity.findViewById<RecyclerView>(R.id.rv_conversation)!!.scrollToPosition(0)
                    activity.findViewById<ProgressBar>(R.id.pb_load)!!.visibility = View.GONE
                    // The send button is enabled and turned blue only after a 2000 ms delay on the
                    // main looper, not at once.
                    Handler(Looper.getMainLooper()).postDelayed({
                        activity.findViewById<TextView>(R.id.tv_send)!!.isEnabled = true
                        activity.findViewById<TextView>(R.id.tv_send)!!.setTextColor(ContextCompat.getColor(activity.mContext, R.color.blue_normal))
                    }, 2000)

                    // When mpAccepted is false, the list's visibility is left as it was.
                    if (activity.mpAccepted) {
                        activity.findViewById<RecyclerView>(R.id.rv_conversation)!!.visibility = View.VISIBLE
                    }

                }


            } else {


                // An empty page still gets an adapter over the current messageList, so the list,
                // the loading bar and the send button are set up as in the non-empty case.
                activity.ra =  object : ConversationAdapter(activity.mContext, activity.messageList) {
                }


                activity.runOnUiThread {
                    Toast.makeText(activity.mContext, "no messages yet", Toast.LENGTH_SHORT).show()

                    // This already runs on the UI thread, so the block runs right after the toast
                    // is shown.
                    activity.runOnUiThread {
                        activity.findViewById<RecyclerView>(R.id.rv_conversation)!!.adapter= activity.ra
                        activity.findViewById<RecyclerView>(R.id.rv_conversation)!!.scrollToPosition(0)
                        activity.findViewById<ProgressBar>(R.id.pb_load)!!.visibility = View.GONE
                        Handler(Looper.getMainLooper()).postDelayed({
                            activity.findViewById<TextView>(R.id.tv_send)!!.isEnabled = true
                            activity.findViewById<TextView>(R.id.tv_send)!!.setTextColor(ContextCompat.getColor(activity.mContext, R.color.blue_normal))
                        }, 2000)


                        if (activity.mpAccepted) {
                            activity.findViewById<RecyclerView>(R.id.rv_conversation)!!.visibility = View.VISIBLE
                        }

                    }


                }

            }
        }
    }
}
