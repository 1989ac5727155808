/*
 * Receives the end-conversation mutation reply and only writes diagnostics. Failures, the GraphQL
 * error list and the acceptedByMp value of the ended conversation are logged at error level, and
 * no screen is changed.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log
import com.renronia.app.aideprofessionals.EndConversationMutation
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

class EndConversationGraphqlCallback() :
    GraphQLCall.Callback<EndConversationMutation.Data>() {
    override fun onFailure(e: ApolloException) {
        Log.e("endconvo", "end conversation request failed", e)
    }

    override fun onResponse(response: Response<EndConversationMutation.Data>) {
        Log.e("endconvo", response.errors().toString())

        Log.e("endconvo", response.data()?.endConvo()?.acceptedByMp().toString())


    }

}
