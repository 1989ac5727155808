/*
 * Only logs: a transport failure with its exception, or an answer that has GraphQL errors. A clean
 * answer does nothing, and no view is touched, so no switch to the UI thread is needed.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log
import com.renronia.app.aideprofessionals.UpdateReadMessageMutation
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

/**
 * Result of marking a message read; nothing on screen depends on it, so it is only logged.
 */
class UpdateUnreadCountCallback : GraphQLCall.Callback<UpdateReadMessageMutation.Data>() {
    override fun onFailure(e: ApolloException) {
        Log.e("updateUnread", "failed", e)
    }

    override fun onResponse(response: Response<UpdateReadMessageMutation.Data>) {
        if (response.hasErrors()) {
            Log.e("updateUnread", response.errors().toString())
        }
    }
}
