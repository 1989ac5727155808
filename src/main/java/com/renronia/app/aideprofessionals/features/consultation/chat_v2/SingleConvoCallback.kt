package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

/**
 * Fills the activity's conversation fields from the response, then hands UI work to the main
 * thread.
 */
class SingleConvoCallback(activityHolder: ConversationActivityV2) : GraphQLCall.Callback<GetSingleConvoQuery.Data>() {

    private val activity = activityHolder
    val conversation = activityHolder

    override fun onFailure(e: ApolloException) {
        throw e
    }

    override fun onResponse(response: Response<GetSingleConvoQuery.Data>) {

        response.hasErrors()
        // The !! throws NullPointerException when the data, the convo or its accepted flag is
        // null, so the fields below stay unset.
        activity.mpAccepted = response.data()?.convo?.acceptedByMp()!!
        activity.username = response.data()?.convo?.user()?.username()
        activity.recepientId = response.data()?.convo?.userId()
        activity.userId = response.data()?.convo?.user()?.userId()
        activity.status = response.data()?.convo?.request()?.status()

        // Apollo calls back off the main thread, so view updates go through runOnUiThread.
        activity.runOnUiThread(SingleConvoResponseRunnable(this));
    }

}
