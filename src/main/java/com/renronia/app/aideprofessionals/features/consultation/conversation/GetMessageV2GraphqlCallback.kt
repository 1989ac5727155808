/*
 * Turns one page of GetMessageV2Lambda results into Message entries on
 * ConversationActivity.messageList and then refreshes the conversation screen. Page 1 builds a new
 * ConversationAdapter, while later pages notify the existing activity.ra. The list update and the
 * adapter update are posted to the UI thread as two runnables, in that order, so the list is
 * filled before the adapter reads it. Once the list length matches the server's total, a fixed
 * greeting is inserted near the end.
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
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.GetMessageV2LambdaQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.consultation.Sender
import com.renronia.app.aideprofessionals.type.MessageType
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

/**
 * Only page 1 is treated specially: it builds a fresh adapter, and it is the only page that shows
 * a toast for an empty result.
 */
class GetMessageV2GraphqlCallback(val activity: ConversationActivity, val page : Int) :
    GraphQLCall.Callback<GetMessageV2LambdaQuery.Data>() {
    override fun onFailure(e: ApolloException) {
        // A failed fetch is logged; the screen is left as it is.
        Log.e("GetMessageV2", "message page fetch failed", e)
    }

    override fun onResponse(response: Response<GetMessageV2LambdaQuery.Data>) {
        // A reply with GraphQL errors changes nothing on screen: the progress bar is not hidden
        // and the send button is not enabled.
        if (!response.hasErrors()){

            if (!response.data()?.getMessageV2Lambda()?.messages()!!.isEmpty()) {

                Log.e("nexttoken", activity.nextToken!!)

                // This runnable is posted before the adapter runnable below, so the new items are
                // already in messageList when the adapter is created or notified.
                activity.runOnUiThread {
                for (item in response.data()?.getMessageV2Lambda()?.messages()!!){

                    // Text messages carry no attachment, so their folder and file names are left
                    // empty; other types keep the server's folderName and fileName.
                    if (item.messageType()!! == MessageType.TEXT){
                        activity.messageList.add (
                            Message(
                                item.id(),
                                item.content()!!,
                                item.messageType(),
                                Uri.EMPTY,
                                Sender("${item.authorId()}", "maren", "sample"),
                                "${item.createdAt()}", "Delivered", "" , "", false, false, item.isRead()!!, ""))
                    } else {

                        activity.messageList.add (
                            Message(
                                item.id(),
                                item.content()!!,
                                item.messageType(),
                                Uri.EMPTY,
                                Sender("${item.authorId()}", "maren", "sample"),
                                "${item.createdAt()}", "Delivered", item.folderName()!! , item.fileName()!!, false, false, item.isRead()!!, ""))

                    }


                }



                // total is compared with the whole accumulated list, not with this page, so the
                // greeting is added only when the last page brings the list up to the server's
                // count.
                val pages = response.data()?.getMessageV2Lambda()?.total()
                Log.e("pagesss", "$page = $pages")
                // Once every message is loaded, add the standard greeting
                if (pages != null && activity.messageList.size == pages) {

                    if (response.data()?.getMessageV2Lambda()?.messages()!!.size > 0) {
                        // The greeting goes in at size - 1, just before the last entry. With a
                        // total of 5 and 5 messages loaded, it lands at index 4 and the list grows
                        // to 6, so the size check no longer matches. It carries id 0 and the
                        // signed-in user's cognitoId as sender.
                        activity.messageList.add(
                            activity.messageList.size - 1,
                            Message(
                                "0",
                                "Good day! Before we begin, please send patient’s name, age, birthday, gender, weight, location, and email of family member. This is so I can properly address your concerns. Thank you!",
                                MessageType.TEXT,
                                Uri.EMPTY,
                                Sender(AIDE.prefs!!.cognitoId!!, "maren", "sample"),
                                "sample",
                                "Delivered",
                                "",
                                "",
                                false,
                                false,
                                true,
                                ""
                            ))
                    }
                }
                }



                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (page == 1){
                            // Page 1 replaces activity.ra with a new adapter over the same
                            // messageList object and scrolls to the top. Later pages only notify
                            // the existing adapter, which already holds that list.
                            activity.ra = object : ConversationAdapter(activity.mContext, activity.messageList) {
                            }
                            activity.findViewById<RecyclerView>(R.id.rv_conversation).adapter = activity.ra
                            activity.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
                        } else {
                            activity.ra.notifyDataSetChanged()
                        }
                        activity.findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE

                        // The send button is enabled and coloured blue_normal 2000 ms after the
                        // page is shown, not at once.
                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                activity.findViewById<TextView>(R.id.tv_send).isEnabled = true
                                activity.findViewById<TextView>(R.id.tv_send).setTextColor(
                                    ContextCompat.getColor(
                                        activity.mContext,
                                        R.color.blue_normal
                                    )
                                )

                            }, 2000)


                        // The list is shown here only when activity.mpAccepted is set; otherwise
                        // AcceptConvoGraphqlCallback makes it visible after a successful accept.
                        if(activity.mpAccepted)
                            activity.findViewById<RecyclerView>(R.id.rv_conversation).visibility = View.VISIBLE


                    }
                })




            } else {

                // An empty page adds nothing to the list but runs the same screen setup, so the
                // progress bar is still hidden and the send button still enabled.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (page == 1)
                            Toast.makeText(activity.mContext, "no messages yet", Toast.LENGTH_SHORT).show()
                        if (page == 1){
                            activity.ra = object : ConversationAdapter(activity.mContext, activity.messageList) {
                            }
                            activity.findViewById<RecyclerView>(R.id.rv_conversation).adapter = activity.ra
                            activity.findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
                        } else {
                            activity.ra.notifyDataSetChanged()
                        }
                        activity.findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE

                        Handler(Looper.getMainLooper()).postDelayed(
                            {
                                activity.findViewById<TextView>(R.id.tv_send).isEnabled = true
                                activity.findViewById<TextView>(R.id.tv_send).setTextColor(
                                    ContextCompat.getColor(
                                        activity.mContext,
                                        R.color.blue_normal
                                    )
                                )

                            }, 2000)


                        if(activity.mpAccepted)
                            activity.findViewById<RecyclerView>(R.id.rv_conversation).visibility = View.VISIBLE

                    }
                })



            }
        }
    }

}
