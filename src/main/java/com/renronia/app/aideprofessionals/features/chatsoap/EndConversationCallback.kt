/*
 * Apollo callback for the end-conversation GraphQL mutation that only logs. On a response it logs
 * the GraphQL errors and the acceptedByMp value, and on failure it logs the exception with its
 * stack trace.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.util.Log
import com.renronia.app.aideprofessionals.EndConversationMutation
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

class EndConversationCallback : GraphQLCall.Callback<EndConversationMutation.Data>() {
    override fun onResponse(response: Response<EndConversationMutation.Data>) {
        Log.e("endconvo", response.errors().toString())
        // The ?. chain yields null when data or endConvo is missing, and toString() then gives
        // "null" instead of throwing.
        val ac = response.data()?.endConvo()?.acceptedByMp().toString()
        Log.e("endconvo", ac)
    }

    /**
     * Logs the Apollo failure.
     */
    override fun onFailure(e: ApolloException) {
        Log.e("endconvo", e.toString(), e)
    }
}
