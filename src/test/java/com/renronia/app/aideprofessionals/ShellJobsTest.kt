/*
 * Robolectric tests for sign-up, password reset and change, and the start of the main screen,
 * checked against BackendServer records and Robolectric shadows. Before each test the session
 * starts, AIDE.prefs is pointed at the top-level prefs and that store is cleared. signIn copies
 * what the account record's attributes hold into prefs, as sign-in does with the id token. Screens
 * are started through TestSession or Robolectric builders, their next screens are read from
 * started intents, and dialogs are found by a view id they contain. Push tests build RemoteMessage
 * bundles, pass them straight to the messaging service and read the NotificationManager shadow.
 */
package com.renronia.app.aideprofessionals

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Store
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserState
import com.amazonaws.mobile.client.UserStateDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.features.authentication.ChangePasswordActivity
import com.renronia.app.aideprofessionals.features.authentication.SignInActivity
import com.renronia.app.aideprofessionals.features.authentication.SignUpActivity
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConversationActivityV2
import com.renronia.app.aideprofessionals.services.AideProFirebaseMessagingService
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.renronia.app.aideprofessionals.ui.SplashActivity
import com.renronia.app.aideprofessionals.ui.appointments.AppointmentsFragment
import com.renronia.app.aideprofessionals.ui.help_center.TermsAndPrivacy
import com.renronia.app.aideprofessionals.ui.home.HomeFragment
import com.renronia.app.aideprofessionals.ui.mp_profile.ProfileInfoActivity
import com.renronia.app.aideprofessionals.ui.on_boarding.OnBoardingActivity
import com.renronia.app.aideprofessionals.ui.professions.ProfessionsActivity
import com.renronia.app.aideprofessionals.ui.request.fitness_coaching.CoachAppointmentFragment
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional
import com.google.gson.Gson
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Signing up, resetting and changing a password, and the main screen's start: its bottom bar,
 * its prompts and the push notifications that open it.
 */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {

    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The top-level prefs keeps the first test's Prefs (tests share the class loader, so its lazy
     * value outlives the app): AIDE.prefs is pointed at it, emptied, so both names are one store.
     */
    @Before
    fun backend() {
        // The session starts before prefs is pointed and cleared.
        TestSession.start()
        AIDE.prefs = prefs
        prefs.clear()
    }

    /** Signs in and keeps what SignInActivity.getMpDetails keeps from the id token. */
    private fun signIn(user: String, password: String) {
        // The claims come from the account record's attributes, keyed as in the id token.
        val claims = BackendServer.record("accounts", user).getAsJsonObject("attributes")
        TestSession.signIn(user, password, claims.get("custom:mp_id").asString)
        AIDE.prefs!!.profId = claims.get("custom:prof_id").asString
        AIDE.prefs!!.mobileNumber = user
        // An account with no tier claim gets an empty tier id.
        AIDE.prefs!!.tierId = claims.get("custom:tier_id")?.asString ?: ""
    }

    /**
     * With no extras the main screen starts on its default tab.
     */
    private fun startMain(extras: Bundle = Bundle()): MainActivity =
        TestSession.start(Intent(app, MainActivity::class.java).putExtras(extras)) as MainActivity

    /**
     * The professional is parsed with Gson from the stored record, as ProfileInfoActivity expects
     * it in its extra.
     */
    private fun mp(id: String): MedicalProfessional =
        Gson().fromJson(BackendServer.record("mps", id), MedicalProfessional::class.java)

    /**
     * Reads the sign-in state from AWSMobileClient.initialize's callback.
     */
    private fun userState(): UserState {
        var state: UserState? = null
        AWSMobileClient.getInstance().initialize(app, object : Callback<UserStateDetails> {
            override fun onResult(result: UserStateDetails) { state = result.userState }
            // An initialize error is thrown, so it fails the test.
            override fun onError(e: Exception) = throw e
        })
        // The !! requires the callback to have run before initialize returned.
        return state!!
    }

    /**
     * Depth-first in child order; returns the first TextView whose whole text equals the given
     * string.
     */
    private fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * The last shown dialog that is still showing and holds a view with this id; the update and
     * terms prompts are told apart by their buttons.
     */
    private fun dialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** Whether a text view inside the view shows the text. */
    private fun shows(root: View, text: CharSequence): Boolean =
        if (root is TextView) root.isShown && root.text == text
        else root is ViewGroup && (0 until root.childCount).any { shows(root.getChildAt(it), text) }

    /** Each tab of the bar shows its label. */
    private fun assertLabelsShown(bar: BottomNavigationView) {
        // Each tab's view is found by its menu item id, and its title must be shown inside it, so
        // a bar that hides labels fails.
        for (item in (0 until bar.menu.size()).map { bar.menu.getItem(it) }) {
            assertTrue(item.title.toString(), shows(bar.findViewById(item.itemId), item.title!!))
        }
    }

    /** The installed app's versionCode, as an older or newer install would have it. */
    private fun installedVersion(code: Int) {
        // Sets the versionCode on Robolectric's package info; the update prompt compares it with
        // the server's build_no.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = code
    }

    @Test
    fun signUpChoosingAProfessionStoresTheProfessionalAndShowsThanks() {
        val signUp = TestSession.start(Intent(app, SignUpActivity::class.java))
        // An empty form shows the first-name error and starts nothing.
        signUp.findViewById<View>(R.id.ll_signUp).performClick()
        assertEquals(View.VISIBLE, signUp.findViewById<View>(R.id.tv_firstNameErr).visibility)
        assertNull(shadowOf(signUp).nextStartedActivity)

        signUp.findViewById<EditText>(R.id.et_firstName).setText("Rosa")
        signUp.findViewById<EditText>(R.id.et_lastName).setText("Santos")
        // Entered without the country code; the stored record below has it added.
        signUp.findViewById<EditText>(R.id.et_mobileNumber).setText("9171234567")
        signUp.findViewById<EditText>(R.id.et_email).setText("rosa.santos@aide.ph")
        // The profession field starts the chooser for a result.
        signUp.findViewById<View>(R.id.et_profession).performClick()
        val chooser = shadowOf(signUp).nextStartedActivityForResult
        // The chooser is started with the CHOOSE_PROFESSION request code, under which its result
        // returns.
        assertEquals(Constants.CHOOSE_PROFESSION, chooser.requestCode)
        // The same started intent is read again to check its target class.
        assertEquals(ProfessionsActivity::class.java.name, shadowOf(signUp).nextStartedActivity.component!!.className)

        // Built with the chooser intent, so it gets whatever extras sign-up passed.
        val professions = Robolectric.buildActivity(ProfessionsActivity::class.java, chooser.intent).setup().get()
        val rv = professions.findViewById<RecyclerView>(R.id.rv)
        assertTrue(TestSession.waitFor { rv.adapter != null })
        // The search filters the list to the one coach profession.
        professions.findViewById<EditText>(R.id.et_search).setText("coach")
        assertEquals(1, rv.adapter!!.itemCount)
        // Picking a row finishes the chooser with RESULT_OK.
        TestSession.row(rv, 0).findViewById<View>(R.id.tv_profession).performClick()
        assertTrue(professions.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(professions).resultCode)
        // Delivers the chooser's result under the request code it was started with.
        shadowOf(signUp).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(professions).resultIntent)
        // The field may hold padding, so it is trimmed before comparing.
        assertEquals("Fitness Coach", signUp.findViewById<EditText>(R.id.et_profession).text.toString().trim())

        // A complete form stores the professional and goes on to the thanks screen.
        signUp.findViewById<View>(R.id.ll_signUp).performClick()
        var next: Intent? = null
        assertTrue(TestSession.waitFor { next = shadowOf(signUp).nextStartedActivity; next != null })
        assertEquals(OnBoardingActivity::class.java.name, next!!.component!!.className)
        // single fails unless exactly one record has the number with the country code.
        val stored = BackendServer.records("mps").single { it.get("mobile_number").asString == "+639171234567" }
        assertEquals("Rosa", stored.get("first_name").asString)
        assertEquals("prof-coach", stored.get("profession_id").asString)
        assertEquals("Fitness Coach", stored.get("profession").asString)

        // The thanks screen is started from the intent sign-up built.
        val thanks = TestSession.start(next!!)
        // The SKIP view is found by its text, since no id is used for it here.
        findText(thanks.window.decorView, "SKIP")!!.performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(thanks).nextStartedActivity.component!!.className)
    }

    @Test
    fun forgottenPasswordIsResetWithTheTextedCode() {
        // With nobody signed in, the launch screen is sign-in.
        val signIn = TestSession.launch()
        signIn.findViewById<View>(R.id.tv_forgotPassword).performClick()
        val forgot = TestSession.next(signIn)!!
        val submit = forgot.findViewById<View>(R.id.ll_submit)
        // An empty number shows its error.
        submit.performClick()
        assertEquals(View.VISIBLE, forgot.findViewById<View>(R.id.tv_mobileNumberErr).visibility)

        forgot.findViewById<EditText>(R.id.et_mobileNumber).setText("9170000007")
        submit.performClick()
        // A known number reveals the code and new-password fields once the code has been sent.
        assertTrue(TestSession.waitFor { forgot.findViewById<View>(R.id.ll_forgotPwViews).visibility == View.VISIBLE })
        // The code that was sent is read from the account record.
        val code = BackendServer.record("accounts", "+639170000007").get("reset_code").asString

        // Picks whichever of the two values differs from the real code, so this attempt is always
        // wrong.
        forgot.findViewById<EditText>(R.id.et_code).setText(if (code == "000000") "111111" else "000000")
        forgot.findViewById<EditText>(R.id.et_newPw).setText("Fresh#2024")
        forgot.findViewById<EditText>(R.id.et_confirmNewPw).setText("Fresh#2024")
        submit.performClick()
        // The wrong code shows this toast, and the password stays as it was.
        assertTrue(TestSession.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid code, please try again." })

        forgot.findViewById<EditText>(R.id.et_code).setText(code)
        // With the real code the reset goes through and leads back to sign-in.
        submit.performClick()
        assertTrue(TestSession.waitFor { shadowOf(forgot).peekNextStartedActivity() != null })
        assertEquals(SignInActivity::class.java.name, shadowOf(forgot).nextStartedActivity.component!!.className)
        val account = BackendServer.record("accounts", "+639170000007")
        assertEquals("Fresh#2024", account.get("password").asString)
        // The reset also leaves the account CONFIRMED.
        assertEquals("CONFIRMED", account.get("status").asString)
    }

    @Test
    fun changingThePasswordSignsOut() {
        // Doctor account; the change starts from its profile screen.
        signIn("+639170000001", "Doctor#2024")
        // ProfileInfoActivity reads the professional from the MP extra.
        val info = TestSession.start(Intent(app, ProfileInfoActivity::class.java).putExtra(Constants.MP, mp("mp-doc")))
        info.findViewById<View>(R.id.cv_changePassword).performClick()
        val change = TestSession.next(info)!!
        assertTrue(change is ChangePasswordActivity)

        // A wrong current password leaves the screen open and shows the backend's message.
        change.findViewById<EditText>(R.id.et_oldPw).setText("Wrong#2024")
        change.findViewById<EditText>(R.id.et_newPw).setText("Better#2024")
        change.findViewById<EditText>(R.id.et_confirmNewPw).setText("Better#2024")
        change.findViewById<View>(R.id.ll_submit).performClick()
        assertTrue(TestSession.waitFor { change.findViewById<View>(R.id.tv_changePwErr).visibility == View.VISIBLE })
        assertEquals("Incorrect username or password.", change.findViewById<TextView>(R.id.tv_changePwErr).text.toString())

        change.findViewById<EditText>(R.id.et_oldPw).setText("Doctor#2024")
        // Only the current password is corrected; the new one set above is kept.
        change.findViewById<View>(R.id.ll_submit).performClick()
        // A successful change finishes the screen and opens sign-in.
        assertTrue(TestSession.waitFor { change.isFinishing })
        assertEquals(SignInActivity::class.java.name, shadowOf(change).nextStartedActivity.component!!.className)
        assertEquals("Better#2024", BackendServer.record("accounts", "+639170000001").get("password").asString)
        // The change signs the user out and clears the stored mpId.
        assertEquals(UserState.SIGNED_OUT, userState())
        assertEquals("", AIDE.prefs!!.mpId)
    }

    @Test
    fun sessionStartPicksTheBottomBarByProfession() {
        // The coach account is used first to check its separate bottom bar.
        signIn("+639170000003", "Coach#2024")
        // Built with Robolectric's controller, so the screen can be paused and resumed below.
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val coach = screen.get()
        assertTrue(TestSession.waitFor { coach.supportFragmentManager.findFragmentById(R.id.fl_container) is CoachAppointmentFragment })
        // Coming back to the screen reloads its tab in place: the back stack does not grow.
        val entries = coach.supportFragmentManager.backStackEntryCount
        // A pause and resume triggers the reload of the tab.
        screen.pause().resume()
        // Runs pending fragment transactions so the count below includes them.
        coach.supportFragmentManager.executePendingTransactions()
        assertEquals(entries, coach.supportFragmentManager.backStackEntryCount)
        // The profession is stored from the professional's record.
        assertEquals("Fitness Coach", AIDE.prefs!!.mpProfession)
        // A coach gets navigation_f, with its Chat tab, in place of the main bar.
        assertEquals(View.VISIBLE, coach.findViewById<View>(R.id.navigation_f).visibility)
        assertEquals(View.GONE, coach.findViewById<View>(R.id.navigation).visibility)
        assertEquals("Chat", coach.findViewById<BottomNavigationView>(R.id.navigation_f).menu.findItem(R.id.navigation_consult_f).title)
        assertLabelsShown(coach.findViewById(R.id.navigation_f))

        // Cleared so that none of the coach's values carry over to the doctor.
        prefs.clear()
        signIn("+639170000001", "Doctor#2024")
        // FRAGMENT_TO_LOAD set to APPTS makes the screen open on the appointments tab.
        val doctor = startMain(Bundle().apply { putString(MainActivity.FRAGMENT_TO_LOAD, Constants.APPTS) })
        assertTrue(TestSession.waitFor { AIDE.prefs!!.mpProfession == "Doctor" })
        assertEquals(View.VISIBLE, doctor.findViewById<View>(R.id.navigation).visibility)
        assertEquals(View.GONE, doctor.findViewById<View>(R.id.navigation_f).visibility)
        assertTrue(TestSession.waitFor { doctor.supportFragmentManager.findFragmentById(R.id.fl_container) is AppointmentsFragment })
        assertLabelsShown(doctor.findViewById(R.id.navigation))
        // The doctor's start turns chat on.
        assertTrue(AIDE.prefs!!.isChatEnabled)
        // The online heartbeat is queued as the service's work.
        val jobs = doctor.getSystemService(JobScheduler::class.java).allPendingJobs
        // The pending job is matched by its service class.
        assertTrue(jobs.any { it.service.className == AppService::class.java.name })
    }

    @Test
    fun sessionStartWithAnUnknownProfessionalSignsOut() {
        signIn("+639170000001", "Doctor#2024")
        // An mpId with no record behind it.
        AIDE.prefs!!.mpId = "mp-gone"
        val main = startMain()
        // The screen signs out and opens sign-in once the lookup fails.
        assertTrue(TestSession.waitFor { shadowOf(main).peekNextStartedActivity() != null })
        assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(UserState.SIGNED_OUT, userState())
    }

    @Test
    fun forcedUpdateAndNewTermsPromptsLeadToTheStoreAndTheTerms() {
        // An installed build older than the server's.
        installedVersion(114)
        signIn("+639170000002", "Nurse#2024")
        val main = startMain()
        // Both the update and the new-terms prompts show, over the home tab.
        assertTrue(TestSession.waitFor { dialogWith(R.id.btn_update) != null && dialogWith(R.id.btnAgree) != null })
        assertTrue(TestSession.waitFor { main.supportFragmentManager.findFragmentById(R.id.fl_container) is HomeFragment })

        // Learn more opens the terms screen in terms mode.
        dialogWith(R.id.btnAgree)!!.findViewById<View>(R.id.tvLearnMore).performClick()
        val terms = shadowOf(main).nextStartedActivity
        assertEquals(TermsAndPrivacy::class.java.name, terms.component!!.className)
        assertEquals("terms", terms.getStringExtra("mode"))
        // Agreeing stores the consent and closes that prompt.
        dialogWith(R.id.btnAgree)!!.findViewById<Button>(R.id.btnAgree).performClick()
        assertTrue(AIDE.prefs!!.isAgreeNewTermsAndCondition)
        assertNull(dialogWith(R.id.btnAgree))

        val update = dialogWith(R.id.btn_update)!!
        // The update button opens a view intent whose URI ends with this package's id.
        update.findViewById<Button>(R.id.btn_update).performClick()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("id=com.renronia.app.aideprofessionals"))
        // The update prompt stays shown after its button is clicked.
        assertTrue(update.isShowing)
    }

    @Test
    fun noUpdatePromptForAnUpToDateInstallOrWithoutAnAndroidVersionRecord() {
        signIn("+639170000002", "Nurse#2024")
        startMain()
        // The version lookup's log line shows it has run, so the missing update prompt is not just
        // a timing gap.
        assertTrue(TestSession.waitFor { ShadowLog.getLogsForTag("getVersionNo").isNotEmpty() && dialogWith(R.id.btnAgree) != null })
        assertNull(dialogWith(R.id.btn_update))
        // Dismissed so the next start's prompts can be told apart.
        dialogWith(R.id.btnAgree)!!.dismiss()

        // A newer build announced by the server asks for the update.
        Store.get().byId("versions", "ver-1").addProperty("build_no", "116")
        // With a higher build_no on the server, the update prompt shows again.
        startMain()
        assertTrue(TestSession.waitFor { dialogWith(R.id.btn_update) != null && dialogWith(R.id.btnAgree) != null })
        dialogWith(R.id.btn_update)!!.dismiss()
        dialogWith(R.id.btnAgree)!!.dismiss()

        Store.get().byId("versions", "ver-1").addProperty("platform", "ios")
        // The record now names another platform, so even an older install gets no update prompt.
        installedVersion(114)
        startMain()
        assertTrue(TestSession.waitFor { dialogWith(R.id.btnAgree) != null })
        assertNull(dialogWith(R.id.btn_update))
    }

    /**
     * The gcm.n. keys give the message a notification part with this title and body; the other
     * keys are its data.
     */
    private fun push(requestId: String, type: String): RemoteMessage = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", "New message")
        putString("gcm.n.body", "Your patient sent a message")
        putString("request_id", requestId)
        putString("conversation_id", "convo-1")
        putString("type", type)
    })

    @Test
    fun pushIsShownAndOpensTheMainScreenWithItsExtras() {
        signIn("+639170000001", "Doctor#2024")
        // The service is created with Robolectric and is called directly, with no Firebase
        // delivery.
        val service = Robolectric.buildService(AideProFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A push for a chat that is not open is shown as a notification.
        service.onMessageReceived(push("req-chat-1", "consultation"))
        assertEquals(1, notifications.allNotifications.size)
        // The notification is looked up under id 1.
        val shown = notifications.getNotification(1)
        assertEquals("New message", shown.extras.getString("android.title"))

        // savedIntent is the intent wrapped in the notification's PendingIntent.
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("req-chat-1", open.getStringExtra("request_id"))
        // The data key conversation_id is passed on as convo_id.
        assertEquals("convo-1", open.getStringExtra("convo_id"))
        assertEquals("consultation", open.getStringExtra("type"))
        // Opening the notification's intent lands on the home tab.
        val main = TestSession.start(open) as MainActivity
        assertTrue(TestSession.waitFor { main.supportFragmentManager.findFragmentById(R.id.fl_container) is HomeFragment })
        // Over it, the conversation the push is about.
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ConversationActivityV2::class.java.name, chat.component!!.className)
        assertEquals("convo-1", chat.getStringExtra("convo_id"))
        // The chat is marked as opened from a notification.
        assertTrue(chat.getBooleanExtra("from_notif", false))
    }

    @Test
    fun pushForTheOpenConversationIsNotShown() {
        signIn("+639170000001", "Doctor#2024")
        // Marks the conversation for this request as already open.
        AIDE.prefs!!.isConvoPresented = true
        AIDE.prefs!!.requestId = "req-chat-1"
        val service = Robolectric.buildService(AideProFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A push for the open conversation's request shows nothing.
        service.onMessageReceived(push("req-chat-1", "consultation"))
        assertEquals(0, notifications.allNotifications.size)

        // A push for another request is shown and becomes the stored request.
        service.onMessageReceived(push("req-vc-1", "consultation"))
        assertEquals(1, notifications.allNotifications.size)
        assertEquals("req-vc-1", AIDE.prefs!!.requestId)
    }

    @Test
    fun trayPushOpensTheLauncherWhichPassesItsExtrasOn() {
        signIn("+639170000001", "Doctor#2024")
        // The launcher receives the push data as intent extras.
        val splash = TestSession.start(Intent(app, SplashActivity::class.java)
            .putExtra("request_id", "req-chat-1").putExtra("conversation_id", "convo-1").putExtra("type", "request_chat"))
        // Advancing the main looper two seconds runs what the splash screen has posted to run
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val open = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("req-chat-1", open.getStringExtra("request_id"))
        // The type extra passes through unchanged, while conversation_id becomes convo_id.
        assertEquals("convo-1", open.getStringExtra("convo_id"))
        assertEquals("request_chat", open.getStringExtra("type"))
        // The splash screen finishes once it has handed over to the main screen.
        assertTrue(splash.isFinishing)
    }
}
