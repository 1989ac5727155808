/*
 * Exercises the consult tab against the local backend, first as a doctor and then as a medical
 * coordinator. As a doctor it accepts video requests at a slot, declines and reschedules them,
 * marks one done, and holds a call and its chat. As a coordinator it accepts an inquiry, chats,
 * books a visit and marks the inquiry done. Screens are reached by launching the app and tapping
 * through tabs and rows, and new requests come from newVideoRequest or the seed. Live chat is
 * checked with a Patient kept in a field so @After can remove it. Most steps are awaited with
 * TestSession.waitFor and then checked in the backend records, with slots read from the
 * availability record mpa-1.
 */
package com.renronia.app.aideprofessionals

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renronia.app.aideprofessionals.features.consultation.VideoConsultRequestActivity
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.SimpleChatActivity
import com.renronia.app.aideprofessionals.features.consultation.medcor.ActiveMedcorInquiryFragment
import com.renronia.app.aideprofessionals.features.consultation.medcor.MedcorCreateRequestActivity
import com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util.MedcorConversationActivity
import com.renronia.app.aideprofessionals.features.consultation.video_chat.VideoChatViewActivity
import com.renronia.app.aideprofessionals.features.consultation.video_chat.VideoConsultReschedActivity
import com.renronia.app.aideprofessionals.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Video consultations (handling requests, the call and its chat) and the medical coordinator's
 * inquiries, from the consult tab of the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class VideoMedcorJobsTest {

    /**
     * Set only by the chat tests, so leaveChat has a patient to remove; it stays null elsewhere.
     */
    private var patient: Patient? = null

    @Before
    fun signIn() {
        TestSession.start()
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
    }

    /**
     * The patient leaves, and this test's app goes offline in the chat, so the next test's app
     * (another client with the same user id) does not sign this one out under its open screens.
     */
    @After
    fun leaveChat() {
        patient?.leave()
        // The !! assumes the launched app created its chat manager.
        AIDE.mChatManager!!.rtmClient.logout(null)
    }

    @Test
    fun newVideoRequestIsAcceptedAtAChosenSlot() {
        // Two AM slots are expected on the new request's day.
        val id = newVideoRequest()
        val screen = openFromVideoTab("Maria Santos", "New Request")
        val am = screen.findViewById<RecyclerView>(R.id.rv_amtime)
        assertTrue(TestSession.waitFor { am.adapter?.itemCount == 2 })

        screen.findViewById<View>(R.id.btn_accept).performClick()
        // Accepting with no slot chosen is refused with a toast, before any dialog.
        assertEquals("Please choose a time slot first.", ShadowToast.getTextOfLatestToast())

        // Position 1 is the second AM slot, checked below as slot-2.
        am.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rl_card).performClick()
        screen.findViewById<View>(R.id.btn_accept).performClick()
        TestSession.confirm()
        // The slot is marked taken only after the confirmation reaches the backend, so it is
        // polled.
        assertTrue(TestSession.waitFor { slot("slot-2").get("is_taken").asInt == 1 })
        val request = BackendServer.record("requests", id)
        assertEquals("OPEN", request.get("status").asString)
        // The request's schedule moves to the chosen slot's start.
        assertEquals(slot("slot-2").get("date_available_start").asString, request.get("schedule_from").asString)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_cancelRequest).visibility)
    }

    @Test
    fun videoRequestIsDeclinedOrRescheduled() {
        val declined = newVideoRequest()
        val first = openFromVideoTab("Maria Santos", "New Request")
        first.findViewById<View>(R.id.btn_decline).performClick()
        TestSession.confirm()
        // Declining closes the screen once the backend reports DECLINED.
        assertTrue(TestSession.waitFor { TestSession.status(declined) == "DECLINED" && first.isFinishing })

        val open = newVideoRequest()
        // The second request is set to OPEN so its row shows the waiting-for-confirmation status
        // used below.
        patch(open, "OPEN")
        val screen = openFromVideoTab("Maria Santos", "Waiting for Patient Confirmation")
        screen.findViewById<View>(R.id.tv_goToResched2).performClick()
        val resched = TestSession.next(screen) as VideoConsultReschedActivity
        val dates = resched.findViewById<Spinner>(R.id.sp_timeslotR)
        // Four dates are expected in the spinner; submitting before picking a slot is refused.
        assertTrue(TestSession.waitFor { dates.adapter.count == 4 })
        resched.findViewById<View>(R.id.submitResched).performClick()
        assertEquals("Please select a time slot to proceed.", ShadowToast.getTextOfLatestToast())
        // Index 3 is the date whose single PM slot is slot-4.
        dates.setSelection(3)
        val pm = resched.findViewById<RecyclerView>(R.id.rv_pmtime)
        // Waits for both the item and its holder, because clicking needs the bound row.
        assertTrue(TestSession.waitFor { pm.adapter?.itemCount == 1 && pm.findViewHolderForAdapterPosition(0) != null })
        pm.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl_card).performClick()
        resched.findViewById<View>(R.id.submitResched).performClick()
        TestSession.confirm()
        assertTrue(TestSession.waitFor { resched.isFinishing })
        val request = BackendServer.record("requests", open)
        // A reschedule writes reschedule_from and marks the new slot taken.
        assertEquals(slot("slot-4").get("date_available_start").asString, request.get("reschedule_from").asString)
        assertEquals(1, slot("slot-4").get("is_taken").asInt)
    }

    @Test
    fun confirmedVideoConsultIsMarkedDone() {
        val screen = openFromVideoTab("Juan Dela Cruz", "Confirmed Request")
        // The done action is visible for the seeded confirmed request req-vc-1.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_updateDone).visibility)
        screen.findViewById<View>(R.id.tv_updateDone).performClick()
        TestSession.confirm()
        assertTrue(TestSession.waitFor { TestSession.status("req-vc-1") == "COMPLETE" && screen.isFinishing })
        assertEquals("Consultation done.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoConsultAndItsChatTalkWithThePatient() {
        val screen = openFromVideoTab("Juan Dela Cruz", "Confirmed Request")
        screen.findViewById<View>(R.id.ll_vcProceed).performClick()
        val call = TestSession.next(screen) as VideoChatViewActivity
        assertEquals("Juan Dela Cruz", call.findViewById<TextView>(R.id.tv_remoteVideo).text.toString())
        // Starting the call leads to a push record for user-1, which is awaited before the patient
        // side joins.
        assertTrue(TestSession.waitFor { BackendServer.records("pushes").any { it.get("user_id")?.asString == "user-1" } })

        // Kept in the field so leaveChat removes it even if an assertion below fails.
        val patient = Patient("Juan Dela Cruz,user-1", "req-vc-1").also { this.patient = it }
        // Messages are sent only once two members are counted.
        assertTrue(TestSession.waitFor { patient.members() == 2 })
        patient.send("I can see you, doc.")
        assertTrue(TestSession.waitFor { call.messageList.firstOrNull()?.message?.text == "I can see you, doc." })
        chat(call, "Your results look normal.")
        assertTrue(TestSession.waitFor { patient.received.contains("Your results look normal.") })
        call.findViewById<View>(R.id.btn_endCall).performClick()
        // Ending the call finishes the screen at once, without any wait.
        assertTrue(call.isFinishing)

        screen.findViewById<View>(R.id.ll_chatProceed).performClick()
        val chat = TestSession.next(screen) as SimpleChatActivity
        // The chat screen shows both messages from the call, so the call's messages belong to the
        // request's chat.
        assertTrue(TestSession.waitFor {
            chat.messageList.map { it.message.text }.containsAll(listOf("I can see you, doc.", "Your results look normal."))
        })
    }

    @Test
    fun medcorAcceptsAnInquiryChatsBooksAVisitAndMarksItDone() {
        // Signs in again as the coordinator mp-medcor, replacing the doctor sign-in from @Before.
        TestSession.signIn("+639170000005", "Medcor#2024", "mp-medcor")
        val main = openConsultTab()
        val tabs = tabs(main)
        assertEquals("New Inquiries", tabs.getTabAt(0)!!.text)
        // The first row is the seeded new inquiry for req-chat-3.
        val rows = rows(main, R.id.rv, 1)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_consultItem).performClick()
        val inquiry = TestSession.next(main) as MedcorConversationActivity
        assertEquals(View.VISIBLE, inquiry.findViewById<View>(R.id.ll_acceptOrDecline).visibility)

        inquiry.findViewById<View>(R.id.btn_accept).performClick()
        // Accepting opens the request and afterwards shows the chat action bar; both steps are
        // polled.
        assertTrue(TestSession.waitFor { TestSession.status("req-chat-3") == "OPEN" })
        assertTrue(TestSession.waitFor { inquiry.findViewById<View>(R.id.rl_actionBar).visibility == View.VISIBLE })

        val patient = Patient("Maria Santos,user-2", "req-chat-3").also { this.patient = it }
        assertTrue(TestSession.waitFor { patient.members() == 2 })
        patient.send("Is a doctor available today?")
        assertTrue(TestSession.waitFor { inquiry.messageList.firstOrNull()?.message?.text == "Is a doctor available today?" })
        chat(inquiry, "Yes, I will book a doctor visit for you.")
        assertTrue(TestSession.waitFor { patient.received.contains("Yes, I will book a doctor visit for you.") })
        // The reply is also stored as a message of convo-3 with the coordinator as author.
        assertTrue(TestSession.waitFor {
            BackendServer.records("messages").any { it.get("author_id").asString == "mp-medcor" && it.get("conversation_id").asString == "convo-3" }
        })

        // An adult vaccination booked for the patient, first without an address.
        inquiry.findViewById<View>(R.id.btn_createRequest).performClick()
        val form = TestSession.next(inquiry) as MedcorCreateRequestActivity
        // Spinner index 2 is the type stored as ADULT_VACCINATION below.
        form.findViewById<Spinner>(R.id.sp_requestType).setSelection(2)
        val vaccine = form.findViewById<AutoCompleteTextView>(R.id.etVaccineA)
        // The vaccine suggestions load asynchronously; two are expected before typing.
        assertTrue(TestSession.waitFor { vaccine.adapter?.count == 2 })
        vaccine.setText("Influenza")
        form.findViewById<View>(R.id.btnAddVaccineA).performClick()
        form.findViewById<View>(R.id.btnMedcorSubmit).performClick()
        // The form is refused until the address fields are filled.
        assertEquals("Please complete all the fields for the address", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.etAddress).setText("45 Katipunan Ave.")
        form.findViewById<EditText>(R.id.etPxCity).setText("Quezon City")
        form.findViewById<EditText>(R.id.etPxProvince).setText("Metro Manila")
        form.findViewById<View>(R.id.btn_appointmentSched).performClick()
        // Both pickers are confirmed without changing their values, so the stored time is the time
        // picker's default; schedule_from must end in 12:00:00.
        pick(form, "initCalendarPicker", com.google.android.material.R.id.confirm_button)
        form.findViewById<View>(R.id.btn_appointmentTime).performClick()
        pick(form, "initTimePicker", com.google.android.material.R.id.material_timepicker_ok_button)
        form.findViewById<View>(R.id.btnMedcorSubmit).performClick()
        TestSession.confirm()
        assertTrue(TestSession.waitFor { form.isFinishing })
        assertEquals("Appointment has been created", ShadowToast.getTextOfLatestToast())
        // last() is the request just booked.
        val booked = BackendServer.records("requests").last()
        assertEquals(listOf("ADULT_VACCINATION", "NEW", "user-2", "pp-3"), listOf("type", "status", "user_id", "profile_id").map { booked.get(it).asString })
        assertEquals(listOf("Quezon City", "Metro Manila"), listOf("city", "province").map { booked.getAsJsonObject("address").get(it).asString })
        assertTrue(booked.get("schedule_from").asString.endsWith(" 12:00:00"))

        // Done ends the inquiry: the status becomes COMPLETE, the screen closes and the patient
        // side receives the completion message.
        inquiry.findViewById<View>(R.id.btn_done).performClick()
        TestSession.confirm()
        assertTrue(TestSession.waitFor { TestSession.status("req-chat-3") == "COMPLETE" && inquiry.isFinishing })
        assertTrue(TestSession.waitFor { patient.received.contains("User mark as complete") })

        // The inquiry is now among the coordinator's accepted ones.
        tabs.getTabAt(1)!!.select()
        // Tab 1 lists accepted inquiries; their fragment sits in a child fragment manager, so the
        // search flattens each fragment's children.
        assertTrue(TestSession.waitFor {
            val page = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is ActiveMedcorInquiryFragment }
            val accepted = page?.view?.findViewById<RecyclerView>(R.id.rv)
            // Only laid-out children count, so exactly one shown row with status Done is required.
            accepted?.childCount == 1 && accepted.getChildAt(0).findViewById<TextView>(R.id.tv_consultStatus).text == "Done"
        })
    }

    private fun chat(screen: Activity, text: String) {
        // Types the text and taps send, as a user would.
        screen.findViewById<EditText>(R.id.et_message).setText(text)
        screen.findViewById<View>(R.id.tv_send).performClick()
    }

    /** Opens the app and its consult tab. */
    private fun openConsultTab(): MainActivity {
        val main = TestSession.launch() as MainActivity
        val bar = main.findViewById<BottomNavigationView>(R.id.navigation)
        // The bottom bar may still be hidden while the main screen loads, so it is awaited before
        // the tab is chosen.
        assertTrue(TestSession.waitFor { bar.visibility == View.VISIBLE })
        bar.selectedItemId = R.id.navigation_consult
        return main
    }

    /** Consult tab → "Video Consult" → the row of the patient's request in the status shown. */
    private fun openFromVideoTab(patientName: String, status: String): VideoConsultRequestActivity {
        val main = openConsultTab()
        val tabs = tabs(main)
        // Tab 1 is the video consult list.
        tabs.getTabAt(1)!!.select()
        val rows = rows(main, R.id.rv, 1)
        // Only rows already laid out are searched; first throws if no row matches both the name
        // and the status text.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first {
            it.findViewById<TextView>(R.id.tv_patientName).text == patientName && it.findViewById<TextView>(R.id.tv_statuss).text == status
        }
        row.findViewById<View>(R.id.rl_itemView).performClick()
        return TestSession.next(main) as VideoConsultRequestActivity
    }

    private fun tabs(main: Activity): TabLayout {
        // Two tabs mean the consult page has loaded.
        assertTrue(TestSession.waitFor { main.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 })
        return main.findViewById(R.id.tab_layout)
    }

    private fun rows(main: Activity, id: Int, atLeast: Int): RecyclerView {
        var rows: RecyclerView? = null
        assertTrue(TestSession.waitFor {
            // The list is looked up again on every poll because it may not exist yet; a holder at
            // position 0 means its rows are laid out.
            rows = main.findViewById(id)
            (rows?.adapter?.itemCount ?: 0) >= atLeast && rows!!.findViewHolderForAdapterPosition(0) != null
        })
        return rows!!
    }

    /** Confirms the date or time picker the form showed under the tag. */
    private fun pick(form: FragmentActivity, tag: String, button: Int) {
        var picker: DialogFragment? = null
        // The picker's view exists only once its dialog fragment is shown.
        assertTrue(TestSession.waitFor { picker = form.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?; picker?.view != null })
        picker!!.requireView().findViewById<View>(button).performClick()
        // The wait result is ignored, so the test goes on even if the dialog has not closed.
        TestSession.waitFor { picker!!.isRemoving || !picker!!.isAdded }
    }

    /**
     * Reads the slot array of availability record mpa-1; first throws for an unknown id.
     */
    private fun slot(id: String): JsonObject = BackendServer.record("mp_availability", "mpa-1")
        .getAsJsonArray("mp_availability").map { it.asJsonObject }.first { it.get("id").asString == id }

    /** A video consultation Maria Santos's app asks of this doctor, on the day of slots 1 and 2. */
    private fun newVideoRequest(): String {
        // substring(0, 10) keeps the date part of the slot's start, so the request's 08:00 to
        // 08:30 times fall on that day.
        val day = slot("slot-1").get("date_available_start").asString.substring(0, 10)
        val body = JsonObject().apply {
            addProperty("type", "VIDEO_CONSULT")
            addProperty("user_id", "user-2")
            addProperty("profile_id", "pp-3")
            addProperty("mp_id", "mp-doc")
            addProperty("schedule_from", "$day 08:00:00")
            addProperty("schedule_to", "$day 08:30:00")
            add("video", JsonObject().apply {
                add("reason", JsonArray().apply { add("Headache") })
            })
        }
        // The response's payload field is returned as the new request's id.
        return asPatient("POST", "requests", body).get("payload").asString
    }
}
