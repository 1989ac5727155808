package com.renronia.app.aideprofessionals

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.app.JobIntentService
import backend.BackendServer
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.google.firebase.FirebaseApp
import com.renronia.app.aideprofessionals.api.Authorizer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the tests share: a fresh backend, Firebase started as its init provider would start it, and
 * a signed-in professional.
 */
object TestSession {

    fun start() {
        // The top-level prefs keeps the first test's instance; the app writes through both names.
        AIDE.prefs = prefs
        prefs.clear()
        BackendServer.start()
        BackendServer.reset()
        // JobIntentService keeps its work enqueuers, with their application, across tests.
        JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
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

    /** Starts the launcher activity as the home screen would, and returns the screen it leads to. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(main, 0)!!.activityInfo
        val splash = start(main.setClassName(app, info.name))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return next(splash)!!
    }

    /** Builds and shows the activity the intent names. */
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Shows the activity the given one started last, or null if it started none. */
    fun next(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { start(it) }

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
