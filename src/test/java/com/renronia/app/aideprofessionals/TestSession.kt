package com.renronia.app.aideprofessionals

import android.os.Looper
import backend.BackendServer
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.google.firebase.FirebaseApp
import com.renronia.app.aideprofessionals.api.Authorizer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the tests share: a fresh backend, Firebase started as its init provider would start it, and
 * a signed-in professional.
 */
object TestSession {

    fun start() {
        BackendServer.start()
        BackendServer.reset()
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        }
    }

    /** Signs in as the stand-in does for SignInActivity, and stores what the app keeps. */
    fun signIn(user: String, password: String, mpId: String) {
        AWSMobileClient.getInstance().signIn(user, password, null, object : Callback<SignInResult> {
            override fun onResult(result: SignInResult?) {}
            override fun onError(e: Exception) = throw e
        })
        Authorizer.refreshToken()
        AIDE.prefs!!.mpId = mpId
    }

    /** Runs the main looper until the condition holds or five seconds have passed. */
    fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
