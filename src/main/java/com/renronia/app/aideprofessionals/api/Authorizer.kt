/*
 * Refreshes the stored AWS sign-in token by asking AWSMobileClient for the current tokens and
 * saving the ID token string to AIDE.prefs as awsToken.
 */
package com.renronia.app.aideprofessionals.api

import android.content.Context

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.Tokens

import com.renronia.app.aideprofessionals.AIDE

class Authorizer(val mContext: Context) {
    companion object {
        @JvmStatic
        fun refreshToken() {
            // getTokens reports back through the callback, so refreshToken returns before the
            // token is stored.
            AWSMobileClient.getInstance().getTokens(object : Callback<Tokens> {
                override fun onResult(result: Tokens?) {
                    val token = result?.idToken?.tokenString!!
                    AIDE.prefs?.awsToken = token
                }

                override fun onError(e: Exception) {}
            })
        }
    }
}
