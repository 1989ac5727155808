/*
 * Exercises the fitness coach's and the doctor's screens under Robolectric against the local
 * backend. Each test starts TestSession, signs in, and opens a screen either through a tab of the
 * main screen's bottom bar or with an intent, then follows the intents the screens start, polling
 * with waitFor for asynchronous loads. Some tests edit records through Store before reopening a
 * screen, to see how it handles the changed data. installMailApp registers a handler for mailto
 * intents so the e-mail buttons can start one. started, findView, text and dialogWith locate what
 * the screens start or show.
 */
package com.renronia.app.aideprofessionals

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Store
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util.MedcorConversationActivity
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.renronia.app.aideprofessionals.ui.help_center.HelpCenterActivity
import com.renronia.app.aideprofessionals.ui.help_center.TermsAndPrivacy
import com.renronia.app.aideprofessionals.ui.help_center.support.ChangeProfileActivity
import com.renronia.app.aideprofessionals.ui.help_center.support.Support2Activity
import com.renronia.app.aideprofessionals.ui.help_center.support.SupportActivity
import com.renronia.app.aideprofessionals.ui.learn_more.LearnMoreActivity
import com.renronia.app.aideprofessionals.ui.mp_profile.ProfileFragment
import com.renronia.app.aideprofessionals.ui.mp_profile.ProfileInfoActivity
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.CoachAppointmentFragment
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.FInboxFragment
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.ProfileDetailsV2Activity
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.ProfileV2Fragment
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.RequestFitnessActivity
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.TransactionHistoryListActivity
import com.renronia.app.aideprofessionals.ui.transaction_history.v2.TransactionHistoryV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate

/**
 * The fitness coach's calendar, bookings, inbox, history and profile; a professional's own
 * profile, transaction history and help center.
 */
@RunWith(RobolectricTestRunner::class)
class CoachProfileJobsTest {

    /**
     * A getter, so every use reads the current application rather than one captured by an earlier
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The top-level prefs keeps the first test's Prefs (tests share the class loader, so its lazy
     * value outlives the app): AIDE.prefs is pointed at it, emptied, so both names are one store.
     */
    @Before
    fun backend() {
        TestSession.start()
        AIDE.prefs = prefs
        // Cleared so no values from an earlier test leak into this one.
        prefs.clear()
    }

    /** Signs in and keeps what SignInActivity.getMpDetails keeps from the id token. */
    private fun signIn(user: String, password: String) {
        // The claims come from the account record's attributes, under the same custom: keys an id
        // token would carry.
        val claims = BackendServer.record("accounts", user).getAsJsonObject("attributes")
        TestSession.signIn(user, password, claims.get("custom:mp_id").asString)
        AIDE.prefs!!.profId = claims.get("custom:prof_id").asString
        AIDE.prefs!!.mobileNumber = user
        // The tier claim is optional; without it the stored tier is "".
        AIDE.prefs!!.tierId = claims.get("custom:tier_id")?.asString ?: ""
    }

    /** Starts the main screen and opens a tab of the bottom bar the session shows. */
    private inline fun <reified T : Fragment> openTab(bar: Int, item: Int): Pair<MainActivity, T> {
        val main = TestSession.start(Intent(app, MainActivity::class.java)) as MainActivity
        // A non-empty profession means the main screen has loaded the profile, which picks the
        // bottom bar; the expected bar must then be visible.
        assertTrue(TestSession.waitFor { prefs.mpProfession.isNotEmpty() })
        assertEquals(View.VISIBLE, main.findViewById<View>(bar).visibility)
        main.findViewById<BottomNavigationView>(bar).selectedItemId = item
        var fragment: T? = null
        // The fragment is read again on each poll; as? T gives null while another fragment fills
        // the container, and the wait lasts until the wanted one has its view.
        assertTrue(TestSession.waitFor { fragment = main.supportFragmentManager.findFragmentById(R.id.fl_container) as? T; fragment?.view != null })
        return Pair(main, fragment!!)
    }

    /**
     * Turns the stored record into the model that screens take as an extra.
     */
    private fun mp(id: String): MedicalProfessional =
        Gson().fromJson(BackendServer.record("mps", id), MedicalProfessional::class.java)

    /** The activity of the given class the screen started last (earlier starts are passed over). */
    private fun started(from: Activity, type: Class<*>): Intent {
        // Intents are popped in start order and those of other classes are dropped for good; the
        // first match is returned. When none matches, the queue is left empty and waitFor polls
        // again.
        var intent: Intent? = null
        assertTrue(TestSession.waitFor {
            intent = shadowOf(from).nextStartedActivity
            while (intent != null && intent!!.component?.className != type.name) intent = shadowOf(from).nextStartedActivity
            intent != null
        })
        return intent!!
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view
     * passing the test.
     */
    private fun findView(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun text(root: View, text: String): View? = findView(root) { it is TextView && it.text.toString() == text }

    /**
     * Of all dialogs shown so far, the last one still showing that contains a view with the id.
     */
    private fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** An e-mail app, so the screens' mailto intents resolve. */
    private fun installMailApp() {
        // Registered for both a bare SENDTO intent and one with a mailto: Uri, so either form
        // resolves.
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "mail.app.Compose" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO), info)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), info)
    }

    @Test
    fun coachCalendarListsTheAppointmentsOfATappedDay() {
        signIn("+639170000003", "Coach#2024")
        val (_, appts) = openTab<CoachAppointmentFragment>(R.id.navigation_f, R.id.navigation_appointments_f)
        val view = appts.requireView()
        val rv = view.findViewById<RecyclerView>(R.id.rvAppts)
        val calendar = view.findViewById<MaterialCalendarView>(R.id.mcv_calendar)
        val none = view.findViewById<View>(R.id.tv_noAppts)
        // The month's first answer, then the tapped day's.
        assertTrue(TestSession.waitFor { rv.adapter!!.itemCount == 1 || none.visibility == View.VISIBLE })

        // Today has no booking and tomorrow has one, so the two taps expect an empty day and then
        // one row.
        TestSession.tapDay(calendar, LocalDate.now())
        assertTrue(TestSession.waitFor { none.visibility == View.VISIBLE })
        TestSession.tapDay(calendar, LocalDate.now().plusDays(1))
        assertTrue(TestSession.waitFor { rv.adapter!!.itemCount == 1 && rv.visibility == View.VISIBLE })
        val row = TestSession.row(rv, 0)
        assertEquals("Strength Basics", row.findViewById<TextView>(R.id.tvHeader).text.toString())
        // The age field must read "M/" followed by digits, for example "M/30".
        assertTrue(Regex("M/\\d+").matches(row.findViewById<TextView>(R.id.tvAge).text))

        // Moved to next month, the booking dots its day once the calendar turns to the month.
        val later = LocalDate.now().plusMonths(1).withDayOfMonth(10)
        // The schedule string is the ISO date of the 10th of next month followed by 07:00:00,
        // written straight into the backend's store.
        Store.get().byId("offers", "off-4").addProperty("request_schedule_from", "$later 07:00:00")
        // Tapping a day of the next month turns the calendar there, which loads that month's
        // bookings and dots.
        TestSession.tapDay(calendar, later)
        assertTrue(TestSession.waitFor { TestSession.dotted(calendar, later) })
    }

    @Test
    fun coachCompletesABookingAndIsShownTheSnackbar() {
        signIn("+639170000003", "Coach#2024")
        val (main, appts) = openTab<CoachAppointmentFragment>(R.id.navigation_f, R.id.navigation_appointments_f)
        val rv = appts.requireView().findViewById<RecyclerView>(R.id.rvAppts)
        TestSession.tapDay(appts.requireView().findViewById(R.id.mcv_calendar), LocalDate.now().plusDays(1))
        assertTrue(TestSession.waitFor { rv.adapter!!.itemCount == 1 })
        TestSession.row(rv, 0).findViewById<View>(R.id.tvView).performClick()
        val open = started(main, RequestFitnessActivity::class.java)

        // The booking screen is built from the captured intent; setup runs it through create,
        // start and resume.
        val booking = Robolectric.buildActivity(RequestFitnessActivity::class.java, open).setup().get()
        booking.findViewById<View>(R.id.btnMarkComplete).performClick()
        val confirm = dialogWith(R.id.checkBox)!!
        confirm.findViewById<CheckBox>(R.id.checkBox).performClick()
        // Checking the box clears the preference at once, before the completion is confirmed.
        assertFalse(AIDE.prefs!!.isShowMarkAsCompleteDia)
        confirm.findViewById<View>(R.id.btnMarkComplete).performClick()
        assertTrue(TestSession.waitFor { booking.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(booking).resultCode)
        // The screen returns RESULT_OK, and the backend record is COMPLETE.
        assertEquals("COMPLETE", BackendServer.record("requests", "req-pc-1").get("status").asString)

        // Handing RESULT_OK back to the main screen for that request is what shows the success
        // snackbar, searched for by its text in the decor view.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null)
        assertTrue(TestSession.waitFor { text(main.window.decorView, "Appointment successfully completed!") != null })
    }

    @Test
    fun coachInboxListsConversationsAndOpensTheChat() {
        signIn("+639170000003", "Coach#2024")
        val (main, inbox) = openTab<FInboxFragment>(R.id.navigation_f, R.id.navigation_consult_f)
        val rv = inbox.requireView().findViewById<RecyclerView>(R.id.rv)
        assertTrue(TestSession.waitFor { rv.adapter!!.itemCount == 1 })
        TestSession.row(rv, 0).performClick()
        val chat = started(main, MedcorConversationActivity::class.java)
        assertEquals("req-pc-1", chat.getStringExtra("request_id"))
        assertEquals("user-1", chat.getStringExtra("recipient_id"))
        assertTrue(chat.getBooleanExtra("fitness", false))
        // The inbox row opens the fitness chat as not done; the default true makes a missing extra
        // fail.
        assertFalse(chat.getBooleanExtra("is_done", true))
    }

    @Test
    fun coachProfileShowsDetailsAndPastBookings() {
        signIn("+639170000003", "Coach#2024")
        val (main, profile) = openTab<ProfileV2Fragment>(R.id.navigation_f, R.id.navigation_profile_f)
        val view = profile.requireView()
        // The coach's name showing is the sign that the profile has loaded.
        assertTrue(TestSession.waitFor { view.findViewById<TextView>(R.id.tvProName).text.toString() == "Marco Lopez" })

        view.findViewById<View>(R.id.tvViewProfile).performClick()
        val details = TestSession.start(started(main, ProfileDetailsV2Activity::class.java))
        assertEquals("marco.lopez@aide.ph", details.findViewById<TextView>(R.id.tv_email).text.toString())
        val chips = details.findViewById<ViewGroup>(R.id.cgSpecialization)
        // The specialization chips appear in the order of the stored list.
        assertEquals(listOf("Strength Training", "Weight Loss", "Mobility"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })

        // Without specializations the other details still show.
        Store.get().byId("mps", "mp-coach").remove("specialization")
        // Reopened with a model freshly read from the record after the specialization field was
        // removed.
        val plain = TestSession.start(Intent(app, ProfileDetailsV2Activity::class.java).putExtra(Constants.MP, mp("mp-coach")))
        assertEquals("marco.lopez@aide.ph", plain.findViewById<TextView>(R.id.tv_email).text.toString())

        view.findViewById<View>(R.id.cvTransactionHistory).performClick()
        val history = TestSession.start(started(main, TransactionHistoryListActivity::class.java))
        val rv = history.findViewById<RecyclerView>(R.id.rv)
        assertTrue(TestSession.waitFor { rv.adapter!!.itemCount == 1 })
        TestSession.row(rv, 0).findViewById<View>(R.id.tvViewAppointment).performClick()
        // Opened from the history, the booking shows as Completed, hides the complete button and
        // takes the history's title.
        val past = TestSession.start(started(history, RequestFitnessActivity::class.java))
        assertEquals("Completed", past.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(View.INVISIBLE, past.findViewById<View>(R.id.btnMarkComplete).visibility)
        assertEquals("Transaction History", past.findViewById<TextView>(R.id.tvTitle).text.toString())

        // Logging out leaves no signed-in screen behind the sign-in.
        view.findViewById<View>(R.id.cvLogOut).performClick()
        started(main, SignInActivity::class.java)
        // Logging out starts the sign-in and finishes the main screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun myProfileLeadsToAChangeRequestAndLogout() {
        installMailApp()
        signIn("+639170000001", "Doctor#2024")
        val (main, profile) = openTab<ProfileFragment>(R.id.navigation, R.id.navigation_profile)
        val view = profile.requireView()
        // The card is enabled once the profile has loaded, so later reads see loaded values.
        assertTrue(TestSession.waitFor { view.findViewById<View>(R.id.cv_mpCard).isEnabled })
        // The expected name has two spaces, as the screen shows it for this record.
        assertEquals("Jose  Rizal", view.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(TestSession.waitFor { view.findViewById<View>(R.id.cv_patientCensus).visibility == View.VISIBLE })

        view.findViewById<View>(R.id.cv_mpCard).performClick()
        val info = TestSession.start(started(main, ProfileInfoActivity::class.java))
        assertEquals("jose.rizal@aide.ph", info.findViewById<TextView>(R.id.tv_email).text.toString())
        info.findViewById<View>(R.id.cv_requestForEdit).performClick()
        val change = TestSession.start(started(info, ChangeProfileActivity::class.java))
        change.findViewById<View>(R.id.btn_submitEdit).performClick()
        assertEquals("Please choose at least one item", ShadowToast.getTextOfLatestToast())
        // With nothing checked the submit only shows a toast and starts no intent.
        assertNull(shadowOf(change).nextStartedActivity)

        val email = change.findViewById<CheckBox>(R.id.cb_email)
        email.performClick()
        change.findViewById<View>(R.id.btn_submitEdit).performClick()
        val mail = shadowOf(change).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body must list each chosen item as "-" plus the checkbox text and a newline; passing
        // body as the message prints it on failure.
        assertTrue(body, body.contains("Jose Rizal") && body.contains("-${email.text}\n"))

        view.findViewById<View>(R.id.ll_logout).performClick()
        // The sign-in opens in a cleared task, so no signed-in screen stays behind it.
        assertTrue(started(main, SignInActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Logout also empties the stored mp id.
        assertEquals("", AIDE.prefs!!.mpId)
    }

    @Test
    fun transactionHistoryFiltersByRequestType() {
        signIn("+639170000001", "Doctor#2024")
        val history = TestSession.start(Intent(app, TransactionHistoryV2Activity::class.java)) as TransactionHistoryV2Activity
        val rv = history.findViewById<RecyclerView>(R.id.rv_history)
        assertTrue(TestSession.waitFor { rv.adapter!!.itemCount == 2 })

        // Opens the filter dialog, taps the request type at the given row index and applies it;
        // row 2 is chat consultation, row 4 matches nothing and row 1 matches one entry.
        fun filterBy(type: Int) {
            history.findViewById<View>(R.id.tv_filter).performClick()
            val types = history.historyFilterDialog.findViewById<RecyclerView>(R.id.rv_requestTypeFilter)
            TestSession.row(types, type).performClick()
            history.historyFilterDialog.findViewById<View>(R.id.btn_applyFilter).performClick()
        }
        filterBy(2)
        assertTrue(TestSession.waitFor { rv.adapter!!.itemCount == 1 })
        assertTrue(history.findViewById<TextView>(R.id.tv_filterLabel).text.contains("Chat consultation"))
        filterBy(4)
        assertTrue(TestSession.waitFor { history.findViewById<View>(R.id.tv_noHistory).visibility == View.VISIBLE })
        filterBy(1)
        assertTrue(TestSession.waitFor { rv.visibility == View.VISIBLE && rv.adapter!!.itemCount == 1 })

        val row = TestSession.row(rv, 0)
        row.findViewById<View>(R.id.rl_historyView).performClick()
        // Tapping a row shows the details dialog titled with that row's short description.
        assertTrue(history.historyDetailsDialog.isShowing)
        assertEquals(row.findViewById<TextView>(R.id.tv_shortDescriptionV2).text.toString(),
            history.historyDetailsDialog.findViewById<TextView>(R.id.tv_detailsTitle).text.toString())
        assertTrue(TestSession.waitFor { history.ll_goToPatientRecord.visibility == View.VISIBLE })
    }

    @Test
    fun helpCenterOpensPaymentInfoTermsAndSupport() {
        installMailApp()
        signIn("+639170000001", "Doctor#2024")
        val help = TestSession.start(Intent(app, HelpCenterActivity::class.java).putExtra("mp", mp("mp-doc")))
        help.findViewById<View>(R.id.rv_paymentBreakdown).performClick()
        val learn = TestSession.start(started(help, LearnMoreActivity::class.java))
        assertEquals(app.getString(R.string.payment_breakdown), learn.findViewById<TextView>(R.id.tvTitle).text.toString())

        help.findViewById<View>(R.id.rv_terms).performClick()
        val terms = TestSession.start(started(help, TermsAndPrivacy::class.java))
        assertEquals(app.getString(R.string.terms_condition), terms.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The terms page's URL carries the document name with spaces encoded as "+".
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.wv_pdf)).lastLoadedUrl.contains("Terms+and+Conditions"))

        help.findViewById<View>(R.id.rv_support).performClick()
        val support = TestSession.start(started(help, SupportActivity::class.java))
        support.findViewById<View>(R.id.btn_submitReport).performClick()
        val mail = shadowOf(support).nextStartedActivity
        assertEquals(app.getString(R.string.email_problem_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The report e-mail has the subject from resources and a body that names the signed-in
        // professional.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Jose Rizal"))
    }

    @Test
    fun coachHelpCenterHidesDiscountsAndUsesCoachSupport() {
        installMailApp()
        signIn("+639170000003", "Coach#2024")
        // Setting the profession to the coach's before opening the help center is what hides the
        // discount card and routes support to Support2Activity.
        AIDE.prefs!!.mpProfession = "Fitness Coach"
        val help = TestSession.start(Intent(app, HelpCenterActivity::class.java).putExtra("mp", mp("mp-coach")))
        assertEquals(View.GONE, help.findViewById<View>(R.id.cvSen).visibility)
        help.findViewById<View>(R.id.rv_support).performClick()
        val support = TestSession.start(started(help, Support2Activity::class.java))
        support.findViewById<View>(R.id.tvContact).performClick()
        val mail = shadowOf(support).nextStartedActivity
        assertEquals("NEED ASSISTANCE!", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The first recipient is the support address from resources.
        assertEquals(app.getString(R.string.email_support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }
}
