package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import android.util.Log

/**
 * Fills the activity's conversation fields from the response, then hands UI work to the main
 * thread.
 */
class SingleConvoCallback(activityHolder: ConversationActivityV2) : GraphQLCall.Callback<GetSingleConvoQuery.Data>() {

    private val activity = activityHolder
    val conversation = activityHolder

    override fun onFailure(e: ApolloException) {
        Log.e("SingleConvoCallback", "Conversation query failed", e)
    }

    override fun onResponse(response: Response<GetSingleConvoQuery.Data>) {

        // When the data, the convo or its accepted flag is null, the fields below stay unset.
        val accepted = response.data()?.convo?.acceptedByMp()
        if (accepted == null) {
            Log.e("SingleConvoCallback", "Conversation query returned no data, errors: " + response.hasErrors())
            return
        }
        activity.mpAccepted = accepted
        activity.username = response.data()?.convo?.user()?.username()
        activity.recepientId = response.data()?.convo?.userId()
        activity.userId = response.data()?.convo?.user()?.userId()
        activity.status = response.data()?.convo?.request()?.status()

        // Apollo calls back off the main thread, so view updates go through runOnUiThread.
        activity.runOnUiThread(SingleConvoResponseRunnable(this));
    }

}
