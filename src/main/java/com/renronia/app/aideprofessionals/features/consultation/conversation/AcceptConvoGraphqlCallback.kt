/*
 * Handles the reply to the accept-conversation mutation. When the server reports acceptedByMp as
 * true, it switches the ConversationActivity screen from the accept-or-decline prompt to the live
 * chat layout. Failures are only logged, and replies with GraphQL errors are ignored.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.AcceptConvoMutation
import com.renronia.app.aideprofessionals.R
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

class AcceptConvoGraphqlCallback(val activity: ConversationActivity) :
    GraphQLCall.Callback<AcceptConvoMutation.Data>() {
    override fun onFailure(e: ApolloException) {
        Log.e("acceptConvo", "failed", e)
    }

    override fun onResponse(response: Response<AcceptConvoMutation.Data>) {
        // A reply with GraphQL errors changes nothing, so the accept-or-decline buttons stay on
        // screen.
        if (!response.hasErrors()){
            val acceptedByMp = response.data()?.let {
                it.acceptConvo()?.acceptedByMp()
            }
            if (acceptedByMp!!){

                // View changes are posted with runOnUiThread so they run on the main thread
                // whichever thread delivers the callback. The prompt is hidden, and the
                // conversation list, action bar, done button and ping area are shown.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        activity.findViewById<RecyclerView>(R.id.rv_conversation).visibility = View.VISIBLE
                        activity.findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.VISIBLE
                        activity.findViewById<View>(R.id.v_actionLine).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
                        activity.findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.ll_ping_consult).visibility = View.VISIBLE

                    }
                })

            }
        }
    }
}
