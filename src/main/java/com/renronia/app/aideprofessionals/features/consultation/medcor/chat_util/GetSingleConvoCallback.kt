package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import android.util.Log

/**
 * Copies fields of the fetched conversation onto the activity, then posts a UI refresh to the main
 * thread.
 */
internal class GetSingleConvoCallback(private val activity: MedcorConversationActivity) :
    GraphQLCall.Callback<GetSingleConvoQuery.Data>() {
    override fun onResponse(dataResponse: Response<GetSingleConvoQuery.Data>) {
        if (dataResponse.hasErrors()) return
        val userConvo = dataResponse.data()?.convo ?: return
        // A response with no conversation or no accepted flag returns here,
        // before any other field is set.
        activity.mpAccepted = userConvo.acceptedByMp() ?: return
        activity.username = userConvo?.user()?.username()
        activity.recepientId = userConvo?.userId()
        activity.userId = userConvo?.user()?.userId()
        activity.status = userConvo?.request()?.status()
        // Posted last so the runnable sees all fields already assigned.
        activity.runOnUiThread(ConvoUiUpdateRunnable(this))
    }

    override fun onFailure(e: ApolloException) {
        // Logs the failure on the callback's thread.
        Log.e("GetSingleConvoCallback", "Conversation fetch failed", e)
    }
}
