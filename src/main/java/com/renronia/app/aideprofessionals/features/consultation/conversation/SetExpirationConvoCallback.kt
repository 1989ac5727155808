/*
 * Reports the outcome of the ping mutation to the user. Both paths switch to the UI thread before
 * they close the wait dialog and show a toast. An answer that carries GraphQL errors gets the same
 * message as a transport failure.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log
import android.widget.Toast
import com.renronia.app.aideprofessionals.SetExpirationTimeMutation
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

/**
 * Result of pinging the patient, which renews the conversation's expiry time. The wait dialog
 * shown by the ping control is closed either way.
 */
class SetExpirationConvoCallback(private val activity: ConversationActivity) :
    GraphQLCall.Callback<SetExpirationTimeMutation.Data>() {
    override fun onFailure(e: ApolloException) {
        Log.e("ping", "failed", e)
        activity.runOnUiThread {
            // Skips the dismiss when no wait dialog exists.
            activity.dialogbar?.dismiss()
            Toast.makeText(activity.mContext, "Failed to ping the patient.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResponse(response: Response<SetExpirationTimeMutation.Data>) {
        activity.runOnUiThread {
            activity.dialogbar?.dismiss()
            val text = if (response.hasErrors()) "Failed to ping the patient." else "The patient has been pinged."
            Toast.makeText(activity.mContext, text, Toast.LENGTH_SHORT).show()
        }
    }
}
