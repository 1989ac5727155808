/*
 * Drives the clinical-record screens end to end under Robolectric against the in-process test
 * backend, then checks both what each screen shows and the JSON the backend stored. Each test
 * starts a screen with the extras its calling screen would pass. It then works through the child
 * screens with answer, which takes the latest intent started for a result, runs that screen
 * through a lambda, and delivers its result back between a pause and a resume. Asynchronous loads
 * are awaited with until, which advances the main looper in 50 ms steps, or with settle, which is
 * a single fixed advance. doctor signs in before every test, and realSpinnerOff clears the spinner
 * property after each one.
 */
package com.renronia.app.aideprofessionals

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.Store
import com.google.gson.JsonObject
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapViewer
import com.renronia.app.aideprofessionals.data.request_bodies.ProfileId
import com.renronia.app.aideprofessionals.data.request_bodies.request_offers.OfferId
import com.renronia.app.aideprofessionals.features.chatsoap.ChatSoapActivity
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConversationActivityV2
import com.renronia.app.aideprofessionals.features.rating.RatePatientActivity
import com.renronia.app.aideprofessionals.features.soap.PatientCensusActivity
import com.renronia.app.aideprofessionals.features.soap.SoapActivity
import com.renronia.app.aideprofessionals.features.soap.plan.PrescriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

/**
 * Clinical records: the SOAP note of a home visit, the e-consult record after a chat, reading a
 * past record, and the patient census.
 */
@RunWith(RobolectricTestRunner::class)
class SoapJobsTest {

    /**
     * Runs before each test and signs in as the professional whose id mp-doc the e-consult test
     * later passes as mp_id.
     */
    @Before
    fun doctor() {
        TestSession.start()
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
    }

    /**
     * The offer is fetched through the app's own API, so the extras carry the same parcelable
     * objects the app would hand over, and the test fails at once if off-1 has no request.
     */
    @Test
    fun soapNoteAfterHomeVisitIsStoredAndCompletesTheVisit() {
        // RequestActivity's "Appointment done" passes the offer (with its request) and the patient.
        val offer = AideRxService.proApi.getRequestOffer(OfferId("off-1")).blockingGet().payload!!
        // The casts to Parcelable? make putExtra pick its Parcelable overload rather than any
        // other.
        val soap = TestSession.start(Intent(app(), SoapActivity::class.java)
            .putExtra(Constants.PATIENT_PROFILE, offer.request!!.profile as Parcelable?)
            .putExtra(Constants.REQUEST_OFFER, offer as Parcelable?)
            .putExtra("mode", "create"))
        assertEquals("Maria Santos", text(soap, R.id.tv_patientName))

        // Submitting an empty note flags the missing parts; vitals wait for the subjective.
        soap.click(R.id.ll_signUp)
        assertEquals("Please fill up the required fields.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, soap.findViewById<View>(R.id.tv_vitalsErr).visibility)
        soap.click(R.id.cv_vitals)
        assertEquals("Please fill the subjective first.", ShadowToast.getTextOfLatestToast())
        // A null here proves the refused vitals click started no screen, so the toast was its only
        // effect.
        assertNull(shadowOf(soap).nextStartedActivityForResult)

        soap.click(R.id.cv_s)
        // The subjective is filled before the vitals, because the vitals card was refused just
        // above while it was empty.
        answer(soap) { it.type(R.id.et_s, "Dizzy on standing since this morning."); it.click(R.id.ll_submit) }
        soap.click(R.id.cv_vitals)
        answer(soap) {
            it.type(R.id.et_heartRate, "92")
            it.type(R.id.et_respRate, "18")
            it.type(R.id.et_bp, "100/60")
            it.type(R.id.et_temperature, "36.9")
            it.click(R.id.ll_submit)
        }
        // The typed pressure shows on the parent only because answer delivered the vitals screen's
        // result back to it.
        assertEquals("100/60", text(soap, R.id.tv_bp))
        soap.click(R.id.cv_o)
        answer(soap) { it.type(R.id.et_o, "Orthostatic drop of 20 mmHg."); it.click(R.id.ll_submit) }
        soap.click(R.id.cv_a)
        answer(soap) {
            it.type(R.id.edtAssessmentDiagnosis, "Orthostatic hypotension")
            // This click sets the assessment type that is stored below as "To Consider".
            it.click(R.id.layoutClickToConsider)
            it.type(R.id.edtAssessmentNote, "Check hydration")
            it.click(R.id.btnSubmitAssessment)
        }
        soap.click(R.id.cv_p)
        // The plan screen starts screens of its own, so the answer calls nest. Each inner answer
        // must finish before the next card is clicked, because every answer consumes the latest
        // started intent.
        answer(soap) { plan ->
            plan.click(R.id.cv_medsPrescription)
            answer(plan) {
                it.type(R.id.et_medicineName, "Paracetamol")
                it.type(R.id.et_butAmount, "10")
                it.type(R.id.et_instructions, "500 mg")
                it.type(R.id.et_amount, "1")
                it.type(R.id.et_formulation, "Tablet")
                it.type(R.id.et_frequency1, "Every 6 hours")
                it.type(R.id.et_frequency2, "3 days")
                it.click(R.id.btnSubmitMed)
            }
            plan.click(R.id.cv_labRequest)
            answer(plan) { lab ->
                row(lab, R.id.rv_labPackages, 0).findViewById<View>(R.id.cv_labPackageItem).performClick()
                answer(lab) { it.click(R.id.btn_select) }
                lab.click(R.id.cv_individualTest)
                // The individual test at position 2 supplies the second entry expected in
                // laboratory_request below.
                answer(lab) { row(it, R.id.rv_individualTests, 2).findViewById<View>(R.id.tv_profession).performClick() }
                lab.click(R.id.btn_save)
            }
            plan.click(R.id.cv_imaging)
            answer(plan) { row(it, R.id.rv_imaging, 0).findViewById<View>(R.id.tv_profession).performClick() }
            plan.type(R.id.edtAdditionalAdvice, "Drink plenty of fluids.")
            plan.click(R.id.btn_save)
        }

        soap.click(R.id.ll_signUp)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var rate: Intent? = null
        // nextStartedActivity is consumed when read, so each poll keeps its result in rate instead
        // of reading it a second time.
        until { rate = shadowOf(soap).nextStartedActivity; rate != null }
        assertEquals(RatePatientActivity::class.java.name, rate!!.component!!.className)
        assertEquals("SOAP created", ShadowToast.getTextOfLatestToast())

        // last() picks the record this test just added to the soaps collection.
        val stored = BackendServer.records("soaps").last()
        assertEquals("req-dv-2", stored["request_id"].asString)
        assertEquals("100/60", stored.getAsJsonObject("vital_signs")["blood_pressure"].asString)
        assertEquals("To Consider", stored.getAsJsonArray("new_assessment")[0].asJsonObject["type"].asString)
        val plan = stored.getAsJsonObject("plan")
        assertEquals("Paracetamol", plan.getAsJsonArray("medications_prescriptions")[0].asJsonObject["generic_name"].asString)
        // Comparing the JSON text checks the order, spelling and count of the entries all at once.
        assertEquals("[\"Basic Health Package\",\"Lipid Profile\"]", plan["laboratory_request"].toString())
        assertEquals("[\"Chest X-ray (PA view)\"]", plan["imaging_studies"].toString())
        assertEquals("Drink plenty of fluids.", stored["advice"].asString)
        // The one submit leaves both the request and its offer COMPLETE.
        assertEquals("COMPLETE", BackendServer.record("requests", "req-dv-2")!!["status"].asString)
        assertEquals("COMPLETE", BackendServer.record("offers", "off-1")!!["status"].asString)

        // The older prescription screen stops its spinner when the medicines fail to load.
        Store.get().insert("medicines", JsonObject().apply { add("generic_name", JsonObject()) })
        // All four list extras are given as empty lists.
        val meds = TestSession.start(Intent(app(), PrescriptionActivity::class.java).apply {
            listOf("generic_name_list", "dosage_list", "frequency_list", "duration_list").forEach { putStringArrayListExtra(it, arrayListOf()) }
        })
        // Passes only once the progress bar is hidden even though loading failed; a timeout in
        // until fails the test.
        until { meds.findViewById<View>(R.id.progressBar).visibility == View.GONE }
    }

    /**
     * Fills every part of the e-consult record, including the certificate the patient asked for
     * and a follow-up date, then checks the stored record and that the conversation was closed.
     */
    @Test
    fun econsultRecordAfterChatIsSavedAndEndsTheConversation() {
        // The extras "Mark as done" passes from the chat; this patient asked for a certificate.
        val request = BackendServer.record("requests", "req-chat-1")!!
        // date_created is copied from the seeded request's created_at rather than invented.
        val record = TestSession.start(Intent(app(), ChatSoapActivity::class.java)
            .putExtra("request_id", "req-chat-1")
            .putExtra("convo_id", "convo-1")
            .putExtra("user_id", "user-1")
            .putExtra("profile_id", "pp-1")
            .putExtra("avatar_id", "av-1")
            .putExtra("mp_id", "mp-doc")
            .putStringArrayListExtra("reason", arrayListOf("Sore throat"))
            .putExtra("need_med_cert", "Yes")
            .putExtra("date_created", request["created_at"].asString)
            .putExtra("profile_name", "Juan Dela Cruz"))
        assertEquals("Sore throat", text(record, R.id.lblReason))

        record.click(R.id.layoutPatientInformation)
        answer(record) {
            it.type(R.id.edtPatientName, "Juan Dela Cruz")
            it.type(R.id.edtPatientAge, "44")
            it.click(R.id.btnSubmitPatient)
        }
        record.click(R.id.layoutAssessment)
        answer(record) { it.type(R.id.edtAssessmentDiagnosis, "Acute pharyngitis"); it.click(R.id.btnSubmitAssessment) }
        record.click(R.id.layoutPlan)
        answer(record) { plan ->
            plan.click(R.id.btnAddMeds)
            answer(plan) {
                it.type(R.id.et_medicineName, "Amoxicillin")
                it.type(R.id.et_butAmount, "21")
                it.type(R.id.et_instructions, "500 mg")
                it.type(R.id.et_amount, "1")
                it.type(R.id.et_formulation, "Capsule")
                it.type(R.id.et_frequency1, "Three times a day")
                it.type(R.id.et_frequency2, "7 days")
                it.click(R.id.btnSubmitMed)
            }
            // The lab and imaging screens both use edtLabRequest and btnSubmitTest; only the card
            // clicked decides which list receives the text.
            plan.click(R.id.btnAddLabs)
            answer(plan) { it.type(R.id.edtLabRequest, "ASO Titer"); it.click(R.id.btnSubmitTest) }
            plan.click(R.id.btnAddImaging)
            answer(plan) { it.type(R.id.edtLabRequest, "Neck"); it.click(R.id.btnSubmitTest) }
            plan.type(R.id.edtAdditionalAdvice, "Warm saline gargles.")
            plan.click(R.id.btnSubmitPlan)
        }

        // The certificate the patient asked for is still missing, so Submit stays hidden.
        settle()
        assertEquals(View.GONE, record.findViewById<View>(R.id.btnSubmit).visibility)
        record.click(R.id.layoutMedicalCertificate)
        answer(record) {
            it.type(R.id.edtReason, "Sore throat")
            it.type(R.id.edtFindings, "Inflamed tonsils")
            it.type(R.id.edtRemarks, "Rest for two days")
            it.click(R.id.btnSubmit)
        }

        // Submit with no day tapped keeps the screen and the follow-up label as they were.
        val unset = record.findViewById<TextView>(R.id.rb_followUp).text.toString()
        record.click(R.id.rb_followUp)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(unset, record.findViewById<TextView>(R.id.rb_followUp).text.toString())

        // Follow-up: the 15th of next month on the dialog's calendar.
        record.click(R.id.rb_followUp)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val calendar = dialog.findViewById<ViewGroup>(R.id.mcv_followUp)!!
        // labelled matches only enabled views, so day 15 must be selectable in the month reached.
        // These two taps must agree with the date computed below: one month ahead, day 15.
        labelled(calendar, "\u203A").performClick()
        labelled(calendar, "15").performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // LocalDate.toString gives yyyy-MM-dd, so the stored value matches through startsWith even
        // if it carries a time part.
        val followUp = LocalDate.now().plusMonths(1).withDayOfMonth(15).toString()

        settle()
        assertEquals(View.VISIBLE, record.findViewById<View>(R.id.btnSubmit).visibility)
        record.click(R.id.btnSubmit)
        // The record completes the request, and its notice closes the screen.
        until { TestSession.status("req-chat-1") == "COMPLETE" && (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        TestSession.confirm()
        // Once the notice is confirmed, the screen itself is expected to finish.
        until { record.isFinishing }

        val stored = BackendServer.records("soaps").last()
        assertEquals("req-chat-1", stored["request_id"].asString)
        assertEquals("Acute pharyngitis", stored.getAsJsonArray("new_assessment")[0].asJsonObject["diagnosis"].asString)
        assertEquals("[\"ASO Titer\"]", stored.getAsJsonObject("plan")["laboratory_request"].toString())
        assertEquals("[\"Neck\"]", stored.getAsJsonObject("plan")["imaging_studies"].toString())
        assertEquals("Inflamed tonsils", stored.getAsJsonObject("medcert")["findings"].asString)
        // Compares only the date prefix, so the stored time of day does not matter.
        assertTrue(stored["follow_up_date"].asString.startsWith(followUp))
        // The conversation is polled separately, because it may be closed after the record is
        // stored.
        until { !BackendServer.record("conversations", "convo-1")!!["active"].asBoolean }
    }

    /**
     * Opens a stored home-visit SOAP and a stored e-consult record read-only and checks that no
     * editing path is open.
     */
    @Test
    fun pastRecordsOpenReadOnly() {
        // The requests with their SOAP, as the census and the patient's history receive them.
        val visit = soapRequest("pp-1", "req-dv-3")
        val soap = TestSession.start(Intent(app(), SoapActivity::class.java)
            .putExtra(Constants.REQUEST, visit as Parcelable)
            .putExtra("mode", "view"))
        assertEquals("Headache for three days, worse in the afternoon.", text(soap, R.id.tv_s))
        assertEquals("140/90", text(soap, R.id.tv_bp))
        // In view mode the submit button is hidden and the section cards start nothing.
        assertEquals(View.GONE, soap.findViewById<View>(R.id.ll_signUp).visibility)
        soap.click(R.id.cv_s)
        assertNull(shadowOf(soap).nextStartedActivityForResult)

        // Clearing the first prescription's dosage checks that the viewer still lists that
        // medication, with itemCount staying 1.
        val chat = soapRequest("pp-3", "req-chat-2").apply { this.soap!!.plan!!.new_prescriptions!![0].dosage = null }
        val viewer = TestSession.start(Intent(app(), ChatSoapViewer::class.java).putExtra(Constants.REQUEST, chat as Parcelable))
        assertEquals("Maria Santos", text(viewer, R.id.txtPatientName))
        assertEquals(1, viewer.findViewById<RecyclerView>(R.id.recyclerMedications).adapter!!.itemCount)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.layoutLaboratory).visibility)
        viewer.click(R.id.layoutConversation)
        val conversation = shadowOf(viewer).nextStartedActivity
        assertEquals(ConversationActivityV2::class.java.name, conversation.component!!.className)
        // The conversation is opened with is_done set to true.
        assertTrue(conversation.getBooleanExtra("is_done", false))
    }

    /**
     * Steps the census through its month, day and year filters and checks the list or the empty
     * message shown for each.
     */
    @Test
    fun patientCensusByDayMonthAndYear() {
        // Robolectric's spinner otherwise reports a selection twice (at once and again on layout).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val census = TestSession.start(Intent(app(), PatientCensusActivity::class.java))
        val filter = census.findViewById<Spinner>(R.id.s_filter)
        val list = census.findViewById<RecyclerView>(R.id.rv_census)
        // The seed's two records were written five and three days ago.
        val today = LocalDate.now()
        // The expectations are computed from today, so the test holds on any run date. For
        // example, on the 4th both records fall in the previous month, thisMonth is 0, and the
        // empty-month message is expected.
        val written = listOf(today.minusDays(5), today.minusDays(3))

        // It opens on the month; each filter waits for its own answer before the next.
        val thisMonth = written.count { it.year == today.year && it.month == today.month }
        if (thisMonth == 0) {
            until { text(census, R.id.tv_noRequests) == "No request for this month." }
        } else {
            until { list.adapter?.itemCount == thisMonth && list.visibility == View.VISIBLE }
        }
        // Position 0 is the day filter. Neither record was written today, so the list must hide
        // and show the empty-day message.
        filter.setSelection(0)
        until { text(census, R.id.tv_noRequests) == "No request for this day." && list.visibility == View.GONE }

        filter.setSelection(2)
        val thisYear = written.count { it.year == today.year }
        if (thisYear == 0) {
            until { text(census, R.id.tv_noRequests) == "No request for this year." }
        } else {
            until { list.adapter?.itemCount == thisYear && list.visibility == View.VISIBLE }
            // Opens the first row. The screen chosen depends on the kind of record, so either SOAP
            // screen is accepted, but the request passed must carry its SOAP.
            row(census, R.id.rv_census, 0).findViewById<View>(R.id.rl_item).performClick()
            val opened = shadowOf(census).nextStartedActivity
            assertNotNull(opened.getParcelableExtra<Request>(Constants.REQUEST)!!.soap)
            assertTrue(opened.component!!.className in listOf(SoapActivity::class.java.name, ChatSoapViewer::class.java.name))
        }
    }

    @After
    fun realSpinnerOff() {
        // Clears the property after each test so it does not stay set for other test classes run
        // afterwards.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    private fun app() = RuntimeEnvironment.getApplication()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Runs the main looper (and its clock) until the condition holds. */
    private fun until(condition: () -> Boolean) = assertTrue(TestSession.waitFor {
        // Each poll advances the main looper's clock by 50 ms, so posted work and delayed
        // callbacks run between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    })

    /**
     * An unconditional 500 ms advance, used where there is no single state to poll for.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Shows the screen [from] started last for a result, lets [fill] work it until it finishes,
     * and hands its result back to [from] as Android would: [from] is paused while the screen is
     * on top, gets the result, then resumes.
     */
    private fun answer(from: Activity, fill: (Activity) -> Unit) {
        // Takes, and so consumes, the latest intent started for a result; a second answer would
        // see the one started before it.
        val started = shadowOf(from).nextStartedActivityForResult
        assertNotNull("nothing started for a result", started)
        // The same intent also sits in the plain started queue. Consuming it here keeps later
        // nextStartedActivity reads, such as the rating check, from returning this child screen.
        assertEquals(started.intent, shadowOf(from).nextStartedActivity)
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        // from is paused before the child starts, in the same order Android uses.
        instrumentation.callActivityOnPause(from)
        val screen = TestSession.start(started.intent)
        fill(screen)
        // fill must finish the screen itself, otherwise its result code would not be final.
        assertTrue(screen.javaClass.simpleName + " did not finish", screen.isFinishing)
        // Passing the original intent lets Robolectric match the request code that from used when
        // it started the screen.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        instrumentation.callActivityOnResume(from)
    }

    /** The row at [position] of a list once its adapter has loaded, laid out as on screen. */
    private fun row(activity: Activity, listId: Int, position: Int): View {
        val list = activity.findViewById<RecyclerView>(listId)
        // Waits until the adapter has at least position plus one items.
        until { (list.adapter?.itemCount ?: 0) > position }
        // Without a measure and layout, the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null. Rows outside this fixed 1080 by 1920 area
        // would be null too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The enabled view inside [root] showing exactly [label]. */
    private fun labelled(root: ViewGroup, label: String): View {
        // Searches depth first in child order and returns the first match.
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child is TextView && child.isEnabled && child.text.toString() == label) return child
            // runCatching swallows the AssertionError from a subtree that lacks the label, so the
            // loop moves on to the next child. The return inside it leaves labelled itself.
            if (child is ViewGroup) runCatching { return labelled(child, label) }
        }
        // Reached only when neither this group nor any group below it has a match.
        throw AssertionError("no view labelled $label")
    }

    /** The request [requestId] with its SOAP, from the patient's SOAP history. */
    private fun soapRequest(profileId: String, requestId: String): Request =
        AideRxService.proApi.getSoapByProfile(1, ProfileId(profileId)).blockingGet()
            .payload.data!!.first { it.id == requestId }
}
