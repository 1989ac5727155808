/*
 * Shows a splash layout, starts Amplitude tracking, then after two seconds initializes the AWS
 * mobile client and routes by sign-in state. Signed-in users go to MainActivity, carrying
 * request_id, conversation_id and type from the launching intent. Signed-out users go to
 * SignInActivity. Any other state signs out first and then goes to SignInActivity. On an
 * initialization error the client signs out, prefs are cleared and sign-in opens; the activity
 * finishes after starting the next screen.
 */
package com.renronia.app.aideprofessionals.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserState
import com.amazonaws.mobile.client.UserStateDetails
import com.amplitude.api.Amplitude

class SplashActivity : AppCompatActivity() {
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mContext = this

        // init amplitude
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key))
            .enableForegroundTracking(application)
        Amplitude.getInstance().trackSessionEvents(true)

        // Exceptions thrown directly by authenticate are only logged and leave the splash on
        // screen. Errors reported through the callback reach onError instead.
        val mPendingRunnable = Runnable {
            try {
                authenticate()
            } catch (e: Exception) {
                Log.e("authenticate", "alskdmlak ${e.message}")
            }
        }

        val mHandler = Handler(Looper.getMainLooper())
        // The handler uses the main looper, so authenticate runs on the UI thread after the delay.
        mHandler.postDelayed(mPendingRunnable, 2000) //run method after 2 seconds
    }

    private fun authenticate() {
        // Initialize the AWS Mobile Client
        AWSMobileClient.getInstance()?.initialize(
            applicationContext,
            object : Callback<UserStateDetails> {
                override fun onResult(usd: UserStateDetails) {
                    // This default target stays in place for every state except SIGNED_IN.
                    var intent = Intent(mContext, SignInActivity::class.java)
                    Log.e("authenticate", "user state: ${usd.userState}")

                    when (usd.userState) {
                        UserState.SIGNED_IN -> {
                            intent = Intent(mContext, MainActivity::class.java)
                            // Extras are forwarded only when the launch intent has request_id, so
                            // a plain launcher start opens MainActivity without them.
                            // conversation_id is read here and passed on as convo_id, the key the
                            // messaging service also uses.
                            if (getIntent().getStringExtra("request_id") != null) {
                                Log.e(
                                    "shet",
                                    "reqId: ${getIntent().getStringExtra("request_id")}"
                                )
                                // Both branches forward convo_id and type. The else branch only
                                // forces request_id to "", so MainActivity still receives the key.
                                if (getIntent().getStringExtra("request_id") != "") {
                                    intent.putExtra(
                                        "request_id", getIntent().getStringExtra("request_id")
                                    )
                                    intent.putExtra(
                                        "convo_id", getIntent().getStringExtra("conversation_id")
                                    )
                                    intent.putExtra("type", getIntent().getStringExtra("type"))
                                } else {
                                    intent.putExtra("request_id", "")
                                    intent.putExtra(
                                        "convo_id", getIntent().getStringExtra("conversation_id")
                                    )
                                    intent.putExtra("type", getIntent().getStringExtra("type"))

                                }
                            }
                        }
                        UserState.SIGNED_OUT -> {
                            // No user signed in
                            intent = Intent(mContext, SignInActivity::class.java)
                        }
                        else -> {
                            // States such as GUEST or UNKNOWN end up here. The intent remains
                            // SignInActivity.
                            AWSMobileClient.getInstance().signOut()
                        }
                    }

                    // Finishing after the start keeps the splash off the back stack, so pressing
                    // back cannot return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }

                // prefs are cleared only when a client instance exists. Sign-in opens either way.
                override fun onError(e: java.lang.Exception) {
                    if (AWSMobileClient.getInstance() != null) {
                        AWSMobileClient.getInstance().signOut()
                        AIDE.prefs?.clear()
                    }
                    startActivity(Intent(mContext, SignInActivity::class.java))
                    finish()
                }
            })
    }
}
