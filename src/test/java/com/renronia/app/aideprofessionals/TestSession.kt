/*
 * Shared helpers for the Robolectric tests. start() must run before each test to reset prefs, the
 * backend and JobIntentService state, and signIn() then sets the signed-in professional. Screens
 * are built with start(intent) and followed with next(), which consumes Robolectric's queue of
 * started activities. waitFor() polls the main looper for up to five seconds of wall time. The
 * calendar helpers read MaterialCalendarView's children by position to turn months, find day cells
 * and check them for dots.
 */
package com.renronia.app.aideprofessionals

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.google.firebase.FirebaseApp
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import com.renronia.app.aideprofessionals.api.Authorizer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import java.text.DateFormatSymbols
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
        // The server is started before it is reset, so the first test launches it and every test
        // gets the seed data again.
        BackendServer.start()
        BackendServer.reset()
        // JobIntentService keeps its work enqueuers, with their application, across tests.
        JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Only the first test initializes Firebase, because initializing the default app a second
        // time throws.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        }
    }

    /** Signs in as the stand-in does for SignInActivity, and stores what the app keeps. */
    fun signIn(user: String, password: String, mpId: String) {
        // onError rethrows, so a failed sign-in aborts the test, while onResult ignores the
        // result.
        AWSMobileClient.getInstance().signIn(user, password, null, object : Callback<SignInResult> {
            override fun onResult(result: SignInResult?) {}
            override fun onError(e: Exception) = throw e
        })
        // The token is refreshed straight after sign-in, before any API call made by the test.
        Authorizer.refreshToken()
        // The !! relies on start() having set AIDE.prefs.
        AIDE.prefs!!.mpId = mpId
    }

    /** Starts the launcher activity as the home screen would, and returns the screen it leads to. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Finds the launcher activity declared for this package; the !! fails if none is declared.
        val info = app.packageManager.resolveActivity(main, 0)!!.activityInfo
        val splash = start(main.setClassName(app, info.name))
        // Two seconds of looper time let the launcher run its delayed navigation before the next
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The !! fails if the launcher started nothing within that time.
        return next(splash)!!
    }

    /** Builds and shows the activity the intent names. */
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Shows the activity the given one started last, or null if it started none. */
    fun next(from: Activity): Activity? = shadowOf(from).nextStartedActivity?.let { start(it) }

    /** Answers the dialog shown last with its positive button. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    fun status(requestId: String): String = BackendServer.record("requests", requestId).get("status").asString

    /** Every text shown inside the view. */
    fun text(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { text(view.getChildAt(it)) }
        else -> ""
    }

    /** The row view at a position, laid out as the screen would lay it out. */
    fun row(rv: RecyclerView, position: Int): View {
        // The wait result is ignored: if no holder appears within five seconds, a forced 1080 by
        // 1920 layout binds the rows that fit.
        waitFor { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the day in the calendar, turning to the day's month first. */
    fun tapDay(calendar: MaterialCalendarView, day: LocalDate) {
        val bar = calendar.getChildAt(0) as ViewGroup
        // DateFormatSymbols uses the default locale: month 3 gives months[2], e.g. "March", then
        // the year, and this must match the calendar's header text exactly.
        val title = "${DateFormatSymbols().months[day.monthValue - 1]} ${day.year}"
        // At most twelve taps on the bar's third child, which only moves forward, so a month
        // before the shown one is never reached.
        for (i in 0 until 12) {
            if ((bar.getChildAt(1) as TextView).text.toString() == title) break
            bar.getChildAt(2).performClick()
        }
        // cell() skips the top bar at child 0, passes over cells that are not clickable and throws
        // if no week has the day.
        cell(calendar, day).performClick()
    }

    /** The day's cell in the month the calendar shows. */
    private fun cell(calendar: MaterialCalendarView, day: LocalDate): TextView =
        (1 until calendar.childCount).map { calendar.getChildAt(it) as ViewGroup }
            .flatMap { week -> (0 until week.childCount).map { week.getChildAt(it) as TextView } }
            .first { it.isClickable && it.text.toString() == day.dayOfMonth.toString() }

    /** Whether the day's cell in the month on show carries an event dot. */
    fun dotted(calendar: MaterialCalendarView, day: LocalDate): Boolean =
        (cell(calendar, day).text as? Spanned)?.getSpans(0, day.dayOfMonth.toString().length, DotSpan::class.java)?.isNotEmpty() == true

    /** Runs the main looper until the condition holds or five seconds have passed. */
    fun waitFor(condition: () -> Boolean): Boolean {
        // The limit is wall-clock time, not looper time.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            // idle() runs only tasks already due and does not move the looper clock, so delayed
            // posts are not reached by this loop.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        // Returns false rather than throwing; callers wrap the call in assertTrue where the wait
        // must succeed.
        return false
    }
}
