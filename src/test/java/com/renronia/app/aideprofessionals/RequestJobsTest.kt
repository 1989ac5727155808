/*
 * Robolectric tests that drive the request screens and then check both the views and the records
 * that BackendServer holds. TestSession.start runs before each test. Each test signs in as a
 * doctor or nurse account and fetches requests and offers through the app's own API clients. It
 * then opens RequestActivity with an intent built the way a list row builds it. Flows move between
 * screens by clicking views and taking the next started activity from TestSession.next, and
 * results for a caller are handed over with receiveResult. Dialogs are answered through yes, which
 * waits for the dialog to show before clicking.
 */
package com.renronia.app.aideprofessionals

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Store
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.RequestOffer
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.request.PostRequestOffer
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.OfferId
import com.renronia.app.aideprofessionals.features.consultation.conversation.ConversationActivity
import com.renronia.app.aideprofessionals.features.patient_profile.PatientProfileActivity
import com.renronia.app.aideprofessionals.features.rating.RatePatientActivity
import com.renronia.app.aideprofessionals.features.soap.SoapActivity
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.BreakdownFormActivity
import com.renronia.app.aideprofessionals.features.vaccine_breakdown.VaccinePriceBreakdownActivity
import com.renronia.app.aideprofessionals.ui.MainActivity
import com.renronia.app.aideprofessionals.ui.follow_ups.FollowUpsActivity
import com.renronia.app.aideprofessionals.ui.request.ConfirmOfferActivity
import com.renronia.app.aideprofessionals.ui.request.RequestActivity
import com.renronia.app.aideprofessionals.ui.requests.RequestsFragment
import com.renronia.app.aideprofessionals.ui.reschedule.ReschedulePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate

/**
 * Patient requests: browsing, reviewing, offering, rescheduling, cancelling, running the visit,
 * chatting about it and rating the patient.
 */
@RunWith(RobolectricTestRunner::class)
class RequestJobsTest {

    /**
     * A getter, not a stored value, so every use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each test starts from what TestSession.start sets up.
     */
    @Before
    fun backend() = TestSession.start()

    @Test
    fun requestsTabListsTheDayAndFollowUpsAndARowOpensTheRequest() {
        // Signs in as the doctor account, whose profession and tier the helper below writes into
        // prefs.
        signIn("+639170000001", "Doctor#2024", "mp-doc", "prof-doctor")
        val main = TestSession.launch() as MainActivity
        // The bottom bar is only switched once it is shown, so the tab change below reaches a
        // ready screen.
        assertTrue(TestSession.waitFor { main.findViewById<View>(R.id.navigation).visibility == View.VISIBLE })
        // Setting selectedItemId goes through the bar's selection listener, as a tap would.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_requests
        var requests: Fragment? = null
        // The lambda keeps the fragment it finds for later use, and only accepts it once its view
        // exists, because the calendar and lists are looked up in that view.
        assertTrue(TestSession.waitFor { requests = main.supportFragmentManager.findFragmentById(R.id.fl_container); requests is RequestsFragment && requests!!.view != null })

        // Tomorrow holds one open doctor visit (req-dv-1).
        TestSession.tapDay(requests!!.requireView().findViewById(R.id.mcv_calendar), LocalDate.now().plusDays(1))
        // The list is looked up after the day is tapped, and the wait below covers its
        // asynchronous load.
        val rv = requests!!.requireView().findViewById<RecyclerView>(R.id.rv)
        assertTrue(TestSession.waitFor { rv.visibility == View.VISIBLE && rv.childCount == 1 })
        assertTrue(TestSession.text(rv).contains("Juan Dela Cruz"))

        // The follow-up banner (req-dv-4) leads to the follow-ups, whose row opens the request.
        val banner = requests!!.requireView().findViewById<RecyclerView>(R.id.rv_notifs)
        // The follow-up banner is its own list and must hold exactly one row.
        assertTrue(TestSession.waitFor { banner.visibility == View.VISIBLE && banner.childCount == 1 })
        assertTrue(TestSession.text(banner).contains("1 follow up"))
        banner.getChildAt(0).findViewById<View>(R.id.rl_notif).performClick()
        // The !! fails the test when the banner click started nothing.
        val followUps = TestSession.next(main)!!
        assertTrue(followUps is FollowUpsActivity)
        val followRows = followUps.findViewById<RecyclerView>(R.id.rv)
        assertTrue(TestSession.waitFor { followRows.childCount == 1 })
        followRows.getChildAt(0).findViewById<View>(R.id.rl_item).performClick()
        val review = TestSession.next(followUps)!!
        assertTrue(review is RequestActivity)
        // The request reaches the review screen as a Parcelable extra under Constants.REQUEST.
        assertEquals("req-dv-4", review.intent.getParcelableExtra<Request>(Constants.REQUEST)!!.id)
        assertTrue(review.findViewById<TextView>(R.id.tv_patientName).text.startsWith("Maria"))
        // With no offer passed in, the review screen shows the fee input and the submit bar.
        assertEquals(View.VISIBLE, review.findViewById<View>(R.id.cet_fee).visibility)
        assertEquals(View.VISIBLE, review.findViewById<View>(R.id.ll_submit).visibility)
    }

    @Test
    fun patientCardShowsTheProfileAndPastVisits() {
        // Same doctor account as the first test.
        signIn("+639170000001", "Doctor#2024", "mp-doc", "prof-doctor")
        // The patient books the doctor: the request is confirmed.
        AideRxService.commonApi!!.updateRequestStatus(UpdateRequestStatus("req-dv-1", "CONFIRMED")).blockingGet()
        // Opened without an offer, as an open request would be.
        val review = open(request("req-dv-1"))
        // The patient card is the way into the profile screen.
        review.findViewById<View>(R.id.cv_mpCard).performClick()
        val profile = TestSession.next(review)!!
        assertTrue(profile is PatientProfileActivity)
        assertTrue(profile.findViewById<TextView>(R.id.tv_patientName).text.contains("Juan"))
        assertTrue(profile.findViewById<TextView>(R.id.tv_allergies).text.contains("Penicillin"))
        val medications = profile.findViewById<TextView>(R.id.tv_medications).text
        // The text itself is the failure message, so a miss shows what was rendered.
        assertTrue(medications.toString(), medications.contains("Amlodipine") && medications.contains("Metformin"))
        val stays = profile.findViewById<TextView>(R.id.tv_hospitalHistory).text
        assertTrue(stays.toString(), stays.contains("Dengue fever") && stays.contains("Appendectomy"))
        // The earlier visit with a SOAP (req-dv-3) is listed.
        val census = profile.findViewById<RecyclerView>(R.id.rv_census)
        // The census list waits for its load and must hold one row.
        assertTrue(TestSession.waitFor { census.visibility == View.VISIBLE && census.childCount == 1 })
    }

    @Test
    fun doctorVisitOfferNeedsAFeeThenIsSentAndOpensTheRequest() {
        // Doctor account; the visit request is offered on with no prior offer.
        signIn("+639170000001", "Doctor#2024", "mp-doc", "prof-doctor")
        val review = open(request("req-dv-1"))
        // With the fee field empty, submitting only shows the input_fee_first toast.
        review.findViewById<View>(R.id.ll_submit).performClick()
        assertEquals(review.getString(R.string.input_fee_first), ShadowToast.getTextOfLatestToast())
        // Checks that no confirmation screen was started by that click.
        assertNoConfirmation(review)

        // Sets the text directly, so no keyboard or focus handling is involved.
        review.findViewById<TextView>(R.id.cet_fee).text = "800"
        // The helper fails the test unless submitting opens ConfirmOfferActivity.
        val confirm = submit(review)
        // The first click on the confirm bar sends the offer; the success view appears once the
        // post has finished.
        confirm.findViewById<View>(R.id.ll_confirm).performClick()
        val successful = confirm.findViewById<View>(R.id.ll_successfulBook)
        assertTrue(TestSession.waitFor { successful.visibility == View.VISIBLE })
        val offer = offerOf("req-dv-1", "mp-doc")
        // The fee is stored as typed: the text 800 becomes 800.0, with no markup, unlike the
        // vaccination case.
        assertEquals(800.0, offer.get("mp_fee").asDouble, 0.0)
        assertEquals("SENT", offer.get("status").asString)
        // The offer keeps the visit's own start.
        assertEquals(BackendServer.record("requests", "req-dv-1").get("schedule_from").asString, offer.get("request_schedule_from").asString)
        // Sending an offer leaves the request itself OPEN.
        assertEquals("OPEN", BackendServer.record("requests", "req-dv-1").get("status").asString)
        // After success the same confirm bar leads back to MainActivity.
        confirm.findViewById<View>(R.id.ll_confirm).performClick()
        assertTrue(TestSession.next(confirm) is MainActivity)
    }

    @Test
    fun diagnosticAndCovidOffersAreSentButNursingCareIsRefused() {
        // Nurse account, which handles the lab, COVID, nursing and vaccination requests below.
        signIn("+639170000002", "Nurse#2024", "mp-nurse", "prof-nurse")
        // Each pair is a request id and the fee typed for it; both pass through the same submit
        // and confirm steps.
        for ((id, fee) in listOf("req-dx-1" to "1500", "req-ct-1" to "900")) {
            val review = open(request(id))
            review.findViewById<TextView>(R.id.cet_fee).text = fee
            val confirm = submit(review)
            confirm.findViewById<View>(R.id.ll_confirm).performClick()
            // Waiting on the request's status gives the offer post time to finish before its
            // record is read.
            assertTrue(TestSession.waitFor { BackendServer.record("requests", id).get("status").asString == "OPEN" })
            val offer = offerOf(id, "mp-nurse")
            // The typed text is compared as a number, so 1500 is checked as 1500.0.
            assertEquals(fee.toDouble(), offer.get("mp_fee").asDouble, 0.0)
            // Neither lab tests nor COVID tests carry the additional fee.
            assertEquals(0.0, offer.get("booking_fee").asDouble, 0.0)
        }

        // A lab request of the patient's newer app: its package's fee (the partners' lowest price)
        // joins the breakdown.
        val revamped = BackendServer.record("requests", "req-dx-1").apply { remove("id"); getAsJsonObject("diagnostic").addProperty("revamp", "Yes") }
        // The record with its id removed is inserted as a new request, and the id read back from
        // the inserted record is the one opened.
        val lab = open(request(Store.str(Store.get().insert("requests", revamped), "id")))
        // The amount is matched as the screen formats it, with a thousands separator.
        assertTrue(TestSession.waitFor {
            TestSession.text(lab.findViewById(R.id.ll_promoCode)).let { it.contains("Additional Services") && it.contains("1,050") }
        })

        // This nursing request is refused even though a fee is typed below.
        val nursing = open(request("req-nc-1"))
        nursing.findViewById<TextView>(R.id.cet_fee).text = "500"
        nursing.findViewById<View>(R.id.ll_submit).performClick()
        // The refusal shows as the warning_more_than_zero toast, and no confirmation opens.
        assertEquals(nursing.getString(R.string.warning_more_than_zero), ShadowToast.getTextOfLatestToast())
        assertNoConfirmation(nursing)

        // Nursing care with a tier is priced by its service fee.
        val tiered = submit(open(request("req-nc-2")))
        // No fee was typed, yet the confirmation receives 500.0 as PRO_FEE, taken from the tier's
        // service fee.
        assertEquals(500.0, tiered.intent.getDoubleExtra(Constants.PRO_FEE, 0.0), 0.0)

        // Days over two months list the months in date order.
        Store.get().byId("requests", "req-nc-2").getAsJsonObject("nursing_care").add("schedule_multiple",
            JsonParser.parseString("[\"Jun 28, 2027\", \"Jul 01, 2027\"]"))
        // The request is fetched again after the store change, so the new schedule_multiple is
        // what the screen lists.
        val months = open(request("req-nc-2")).findViewById<RecyclerView>(R.id.rv_scheduleChunk)
        // With one day in June and one in July, the first month row reads June.
        assertEquals("June", TestSession.row(months, 0).findViewById<TextView>(R.id.tv_month).text.toString())
    }

    @Test
    fun vaccinationOfferIsPricedThroughItsBreakdown() {
        // Nurse account again; the fee comes from the breakdown, not from cet_fee.
        signIn("+639170000002", "Nurse#2024", "mp-nurse", "prof-nurse")
        val review = open(request("req-va-1"))
        // The price breakdown link starts BreakdownFormActivity from the review.
        review.findViewById<View>(R.id.ll_priceBreakdown).performClick()
        val form = TestSession.next(review) as BreakdownFormActivity
        // Submitting before any row is filled shows the fill-all-fields toast.
        form.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Please make sure all the fields are filled out.", ShadowToast.getTextOfLatestToast())
        val rows = form.findViewById<RecyclerView>(R.id.rv_vaccineBreakdown)
        // The form lists one vaccine row, whose professional fee is filled next.
        assertTrue(TestSession.waitFor { rows.childCount == 1 })
        rows.getChildAt(0).findViewById<EditText>(R.id.cet_profFee).setText("500")
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // A complete form moves on to the summary screen.
        val summary = TestSession.next(form) as VaccinePriceBreakdownActivity
        // The summary's submit sets its result, which is then carried back by hand.
        summary.findViewById<View>(R.id.btnSubmit).performClick()
        // The breakdown goes back through the form to the request.
        shadowOf(form).receiveResult(summary.intent, shadowOf(summary).resultCode, shadowOf(summary).resultIntent)
        // The form's own result is read only after it has received the summary's, so these two
        // deliveries run in this order.
        shadowOf(review).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        // The dropBreakdown section shows once the review holds a breakdown.
        assertEquals(View.VISIBLE, review.findViewById<View>(R.id.dropBreakdown).visibility)

        val confirm = submit(review)
        confirm.findViewById<View>(R.id.ll_confirm).performClick()
        // Waiting on the request's status gives the offer time to be stored; the 500 typed in the
        // row plus 20% gives the stored 600.
        assertTrue(TestSession.waitFor { BackendServer.record("requests", "req-va-1").get("status").asString == "OPEN" })
        // The professional fee carries the 20% maintenance fee.
        assertEquals(600.0, offerOf("req-va-1", "mp-nurse").get("mp_fee").asDouble, 0.0)
    }

    @Test
    fun rescheduleProposedWithTheOfferNeedsAnHourAtLeast() {
        // Doctor account; the reschedule is proposed together with the offer.
        signIn("+639170000001", "Doctor#2024", "mp-doc", "prof-doctor")
        val review = open(request("req-dv-1"))
        // The reschedule card starts the picker for a result.
        review.findViewById<View>(R.id.cv_resched).performClick()
        // Captures the picker's intent and request code so the result can be delivered to the
        // review later.
        val started = shadowOf(review).nextStartedActivityForResult
        // The picker is started from that same intent, so it gets the extras the review put in it.
        val picker = TestSession.start(started.intent)
        assertTrue(picker is ReschedulePickerActivity)
        // Two days ahead; the same day builds the expected strings at the end.
        val day = LocalDate.now().plusDays(2)
        TestSession.tapDay(picker.findViewById(R.id.calendarView), day)
        // From 9:00 to 9:00 is a zero-length slot.
        setTime(picker.findViewById(R.id.tp_from), 9)
        setTime(picker.findViewById(R.id.tp_to), 9)
        picker.findViewById<View>(R.id.ll_submit).performClick()
        // The picker asks for confirmation first; only after the positive button is the length
        // checked, giving the time_min_max toast.
        yes(DialogInterface.BUTTON_POSITIVE)
        assertEquals(picker.getString(R.string.time_min_max), ShadowToast.getTextOfLatestToast())

        // From 9:00 to 11:00 is two hours and is accepted: the picker finishes with RESULT_OK.
        setTime(picker.findViewById(R.id.tp_to), 11)
        picker.findViewById<View>(R.id.ll_submit).performClick()
        yes(DialogInterface.BUTTON_POSITIVE)
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The picker's result is handed to the review under the intent it was started with.
        shadowOf(review).receiveResult(started.intent, result.resultCode, result.resultIntent)
        // The second reschedule card shows the accepted proposal.
        assertEquals(View.VISIBLE, review.findViewById<View>(R.id.cv_resched2).visibility)

        review.findViewById<TextView>(R.id.cet_fee).text = "800"
        val confirm = submit(review)
        confirm.findViewById<View>(R.id.ll_confirm).performClick()
        // Waits until any offer for the request exists before its fields are read.
        assertTrue(TestSession.waitFor { BackendServer.records("offers").any { it.get("request_id").asString == "req-dv-1" } })
        val reschedule = offerOf("req-dv-1", "mp-doc").getAsJsonObject("reschedule")
        // Beside the proposal, the offer keeps the visit's own start and end.
        val visit = BackendServer.record("requests", "req-dv-1")
        assertEquals(visit.get("schedule_from").asString, offerOf("req-dv-1", "mp-doc").get("request_schedule_from").asString)
        assertEquals(visit.get("schedule_to").asString, offerOf("req-dv-1", "mp-doc").get("request_schedule_to").asString)
        // LocalDate prints as yyyy-MM-dd, so the stored value is that date, a space, and the hour
        // with zero minutes and seconds.
        assertEquals("$day 09:00:00", reschedule.get("reschedule_from").asString)
        assertEquals("$day 11:00:00", reschedule.get("reschedule_to").asString)
    }

    @Test
    fun sentOfferIsCancelled() {
        // Nurse account, which owns the sent offer read next.
        signIn("+639170000002", "Nurse#2024", "mp-nurse", "prof-nurse")
        // The offer carries its request, so the screen opens as an appointment.
        val offer = offer("off-2")
        // Passing the offer turns the submit bar into cancel_appt.
        val review = open(offer.request!!, offer)
        assertEquals(review.getString(R.string.cancel_appt), review.findViewById<TextView>(R.id.tv_submit).text.toString())
        review.findViewById<View>(R.id.ll_submit).performClick()
        // In this confirmation dialog, the negative button is the one that carries out the
        // cancellation.
        yes(DialogInterface.BUTTON_NEGATIVE)
        var main: Activity? = null
        // The lambda keeps whatever the review started, and the wait ends once something has been
        // started.
        assertTrue(TestSession.waitFor { main = TestSession.next(review); main != null })
        assertTrue(main is MainActivity)
        // MainActivity is told to load the appointments tab.
        assertEquals(Constants.APPTS, main!!.intent.getStringExtra(MainActivity.FRAGMENT_TO_LOAD))
        // Cancelling marks the offer record CANCELLED.
        assertEquals("CANCELLED", BackendServer.record("offers", "off-2").get("status").asString)
    }

    @Test
    fun visitGoesOnMyWayThenArrivedThenToTheSoapNote() {
        // Doctor account, owner of the confirmed visit.
        signIn("+639170000001", "Doctor#2024", "mp-doc", "prof-doctor")
        // Today's confirmed doctor visit (off-1, req-dv-2).
        for ((label, state, next) in listOf(Triple(R.string.on_my_way, "ON_THE_WAY", R.string.at_the_location),
                Triple(R.string.at_the_location, "AIDE_ARRIVED", R.string.appointment_done))) {
            // The offer is fetched again on every pass, so the screen opened reflects the status
            // the previous pass wrote.
            val offer = offer("off-1")
            val review = open(offer.request!!, offer)
            // The first pass expects on_my_way, the second at_the_location.
            assertEquals(review.getString(label), review.findViewById<TextView>(R.id.tv_submit).text.toString())
            review.findViewById<View>(R.id.ll_submit).performClick()
            yes(DialogInterface.BUTTON_NEGATIVE)
            // Each step writes its state to the request: first ON_THE_WAY, then AIDE_ARRIVED.
            assertTrue(TestSession.waitFor { BackendServer.record("requests", "req-dv-2").get("status").asString == state })
            // A dialog shows after the status change, and the label is read only then.
            assertTrue(TestSession.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
            // The same screen moves on to the next step.
            assertEquals(review.getString(next), review.findViewById<TextView>(R.id.tv_submit).text.toString())
        }
        // Fetched after both steps, so the request is AIDE_ARRIVED and the label reads
        // appointment_done.
        val offer = offer("off-1")
        val review = open(offer.request!!, offer)
        // The patient's number heads the contact dialog, whose Call dials it.
        val contact = review.findViewById<View>(R.id.rl_contactDetails)
        // The contact area appears once the visit screen has loaded it.
        assertTrue(TestSession.waitFor { contact.visibility == View.VISIBLE })
        contact.performClick()
        // The number expected is the one on the patient's user record.
        val number = BackendServer.record("users", "user-2").get("mobile_number").asString
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The number is read from the AlertDialog's title view, found by the AppCompat alertTitle
        // id.
        assertEquals(number, dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The call permission is granted before Call is clicked, so the click goes on to the dial.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Call is the dialog's negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(TestSession.waitFor { shadowOf(review).peekNextStartedActivity() != null })
        // The dial intent carries a tel: URI built from that number.
        assertEquals("tel:$number", shadowOf(review).nextStartedActivity.dataString)
        assertEquals(review.getString(R.string.appointment_done), review.findViewById<TextView>(R.id.tv_submit).text.toString())
        review.findViewById<View>(R.id.ll_submit).performClick()
        yes(DialogInterface.BUTTON_NEGATIVE)
        // Finishing the visit starts the SOAP screen; the intent is taken from the review's
        // started activities.
        val next = shadowOf(review).nextStartedActivity
        assertEquals(SoapActivity::class.java.name, next.component!!.className)
        // The SOAP screen is opened in create mode.
        assertEquals("create", next.getStringExtra("mode"))
    }

    @Test
    fun finishedCovidTestRatesThePatientAndCompletesTheAppointment() {
        // Nurse account; the offer is made and confirmed through the helper.
        signIn("+639170000002", "Nurse#2024", "mp-nurse", "prof-nurse")
        val offerId = confirmedOffer("req-ct-1", "mp-nurse")
        val offer = offer(offerId)
        val review = open(offer.request!!, offer)
        // This confirmed COVID test offers appointment_done at once, with no on-the-way or arrived
        // steps.
        assertEquals(review.getString(R.string.appointment_done), review.findViewById<TextView>(R.id.tv_submit).text.toString())
        review.findViewById<View>(R.id.ll_submit).performClick()
        yes(DialogInterface.BUTTON_NEGATIVE)
        // Finishing the test opens the patient rating screen.
        val rate = TestSession.next(review)!!
        assertTrue(rate is RatePatientActivity)

        // Submitting with no stars shows the empty rating toast.
        rate.findViewById<View>(R.id.ll_submit).performClick()
        assertEquals("empty rating", ShadowToast.getTextOfLatestToast())
        rate.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        // A courtesy tag is picked along with the four stars.
        rate.findViewById<View>(R.id.btn_courtesy).performClick()
        rate.findViewById<TextView>(R.id.et_review).text = "Ready on time."
        rate.findViewById<View>(R.id.ll_submit).performClick()
        var main: Activity? = null
        // The lambda keeps whatever the rating screen started, and the wait ends once something
        // has been started.
        assertTrue(TestSession.waitFor { main = TestSession.next(rate); main != null })
        assertTrue(main is MainActivity)
        // The rating read is the newest record in ratings.
        val rating = BackendServer.records("ratings").last()
        assertEquals("req-ct-1", rating.get("request_id").asString)
        assertEquals(4.0, rating.get("rating").asDouble, 0.0)
        assertEquals("Ready on time.", rating.get("reviews").asString)
        // A submitted rating completes both the request and the offer.
        assertEquals("COMPLETE", BackendServer.record("requests", "req-ct-1").get("status").asString)
        assertEquals("COMPLETE", BackendServer.record("offers", offerId).get("status").asString)
    }

    @Test
    fun confirmedDiagnosticStartsAConversationWithThePatient() {
        // Nurse account; the chat identity must be stored before the conversation starts.
        signIn("+639170000002", "Nurse#2024", "mp-nurse", "prof-nurse")
        // The main screen keeps the professional's chat identity.
        TestSession.launch()
        // Launching the main screen stores the professional's chat id in prefs, and the test waits
        // for it.
        assertTrue(TestSession.waitFor { AIDE.prefs!!.cognitoId == "sub-0002" })
        // The diagnostic request is confirmed with an offer, so the conversation card is shown.
        val offer = offer(confirmedOffer("req-dx-1", "mp-nurse"))
        val review = open(offer.request!!, offer)
        // With no conversation yet, the card offers to start one.
        assertEquals("Start a conversation", review.findViewById<TextView>(R.id.tv_conversation).text.toString())
        review.findViewById<View>(R.id.cv_conversation).performClick()
        var chat: Activity? = null
        // The lambda keeps whatever the card started, and the wait ends once something has been
        // started.
        assertTrue(TestSession.waitFor { chat = TestSession.next(review); chat != null })
        assertTrue(chat is ConversationActivity)
        // Starting the chat writes its id to the request, and the same id reaches the chat screen
        // as convo_id.
        val convoId = chat!!.intent.getStringExtra("convo_id")
        assertEquals(convoId, BackendServer.record("requests", "req-dx-1").get("conversation_id").asString)

        chat!!.findViewById<EditText>(R.id.et_message).setText("I will bring the test kit.")
        chat!!.findViewById<View>(R.id.tv_send).performClick()
        // The message is stored against that conversation id.
        assertTrue(TestSession.waitFor {
            BackendServer.records("messages").any { it.get("conversation_id").asString == convoId && it.get("content").asString == "I will bring the test kit." }
        })
        // The sent message appears as the list's only row.
        assertTrue(TestSession.waitFor { chat!!.findViewById<RecyclerView>(R.id.rv_conversation).childCount == 1 })
        // The same text sent again is a second message.
        assertTrue(TestSession.waitFor { (chat as ConversationActivity).isMessageSent })
        // Sending the same text again makes a second message, not a replacement.
        chat!!.findViewById<EditText>(R.id.et_message).setText("I will bring the test kit.")
        chat!!.findViewById<View>(R.id.tv_send).performClick()
        assertTrue(TestSession.waitFor { (chat as ConversationActivity).messageList.size == 2 })
        // Going back sets the chat's result, which the next line hands to the review.
        chat!!.onBackPressed()
        shadowOf(review).receiveResult(chat!!.intent, shadowOf(chat).resultCode, shadowOf(chat).resultIntent)
        // Once a conversation exists, the card changes to View conversation.
        assertEquals("View conversation", review.findViewById<TextView>(R.id.tv_conversation).text.toString())
    }

    /** The professional's offer on the request, confirmed by the patient; returns the offer's id. */
    private fun confirmedOffer(requestId: String, mpId: String): String {
        // The request's schedule_from is required: the !! fails here when it is missing.
        val request = request(requestId)
        // The offer is posted already CONFIRMED with a 900 fee; the response payload is the new
        // offer's id.
        val offerId = AideRxService.proApi!!.postRequestOffer(PostRequestOffer(mpId, requestId, 0.0, 900.0,
            "CONFIRMED", request.schedule_from!!, "", emptyList(), emptyList(), false)).blockingGet().payload!!
        // The request is confirmed as the patient would confirm it.
        AideRxService.commonApi!!.updateRequestStatus(UpdateRequestStatus(requestId, "CONFIRMED")).blockingGet()
        return offerId
    }

    /** Signs in and keeps the profession and tier as sign-in does. */
    private fun signIn(user: String, password: String, mpId: String, profId: String) {
        // TestSession does the sign-in; the prefs below are those the screens read.
        TestSession.signIn(user, password, mpId)
        AIDE.prefs!!.profId = profId
        // The tier is left empty for every account used in these tests.
        AIDE.prefs!!.tierId = ""
    }

    /**
     * Fetched through the app's own API and waited on, so the Request is what a list would pass.
     */
    private fun request(id: String): Request =
        AideRxService.proApi!!.getSingleRequest(RequestId(id)).blockingGet().payload!!

    /**
     * The offer comes with its request embedded, which open reads through offer.request.
     */
    private fun offer(id: String): RequestOffer =
        AideRxService.proApi!!.getRequestOffer(OfferId(id)).blockingGet().payload!!

    /** Opens the request as a list row does: the request, and the offer for appointments. */
    private fun open(request: Request, offer: RequestOffer? = null): Activity {
        // The request goes as a Parcelable extra under Constants.REQUEST, where the review screen
        // reads it.
        val intent = Intent(app, RequestActivity::class.java).putExtra(Constants.REQUEST, request)
        // Only appointments carry REQUEST_OFFER; without it the screen is a review for offering.
        if (offer != null) intent.putExtra(Constants.REQUEST_OFFER, offer)
        // TestSession.start runs the activity from this intent.
        return TestSession.start(intent)
    }

    /** Taps submit on the request and shows the confirmation it opens. */
    private fun submit(review: Activity): Activity {
        // Clicks submit and expects the next started activity to be the confirmation screen.
        review.findViewById<View>(R.id.ll_submit).performClick()
        val confirm = TestSession.next(review)!!
        assertTrue(confirm is ConfirmOfferActivity)
        return confirm
    }

    /** The last screen the request started (at most the location permission prompt) is no confirmation. */
    private fun assertNoConfirmation(review: Activity) =
        assertTrue(shadowOf(review).nextStartedActivity?.component?.className != ConfirmOfferActivity::class.java.name)

    /**
     * When several offers match the request and professional, the newest wins; with none, last
     * throws and the test fails.
     */
    private fun offerOf(requestId: String, mpId: String) = BackendServer.records("offers")
        .last { it.get("request_id").asString == requestId && it.get("mp_id").asString == mpId }

    /** Answers the dialog on show with the given button. */
    private fun yes(button: Int) {
        // Waits until the latest dialog is showing before clicking one of its buttons.
        TestSession.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        TestSession.waitFor { true }
    }

    /** Sets a picker to the full hour; its minute spinner counts quarters. */
    private fun setTime(picker: TimePicker, hour: Int) {
        picker.hour = hour
        // Minute zero is a whole hour, which is a valid value for the quarter-hour spinner.
        picker.minute = 0
    }
}
