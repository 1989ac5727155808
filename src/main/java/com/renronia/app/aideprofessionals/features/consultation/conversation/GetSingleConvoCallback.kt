/*
 * Loads one conversation's details into ConversationActivity. A response without errors that
 * carries the acceptance flag sets mpAccepted, the username, the recipient and user ids, and the
 * request status. After that, and only when fromNotif is true, it sets up the screen on the UI
 * thread. Failures are only logged.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import android.util.Log
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

class GetSingleConvoCallback(private val activity: ConversationActivity) : GraphQLCall.Callback<GetSingleConvoQuery.Data>() {
    override fun onFailure(e: ApolloException) {
        Log.e("GetSingleConvoCallback", "Conversation query failed", e)
    }

    override fun onResponse(response: Response<GetSingleConvoQuery.Data>) {
        // A response with errors stops the fields below from being read.
        if (response.hasErrors()) return
        // Stops if the conversation or its acceptance flag is missing.
        activity.mpAccepted = response.data()?.getConvo()?.acceptedByMp() ?: return
        // Each of these can end up null when that part of the conversation is absent.
        activity.username = response.data()?.getConvo()?.user()?.username()
        activity.recepientId = response.data()?.getConvo()?.userId()
        activity.userId = response.data()?.getConvo()?.user()?.userId()
        activity.status = response.data()?.getConvo()?.request()?.status()
        activity.runOnUiThread {
            if (activity.fromNotif) {
                // The views are initialized first, then messages are fetched at pageNo, followed
                // by the subscription and the remaining setup.
                activity.initializeViews()
                activity.getMessageV2(activity.pageNo)
                activity.subscribeMessage()
                activity.checkInternetConnection()
                activity.prepareConditionViews()

            }
        }
    }
}
