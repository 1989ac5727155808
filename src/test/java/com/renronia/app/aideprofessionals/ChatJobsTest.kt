/*
 * Drives the doctor's app under Robolectric against the local backend. Each test signs in as the
 * doctor in @Before, opens screens through TestSession and polls with TestSession.waitFor until
 * asynchronous answers reach the views. A Patient object logs a second RTM client into the channel
 * named after the request, collects the channel's texts in a list, and posts its own texts to the
 * backend so the doctor's screen can load them from there. The helpers asPatient and patch call
 * the backend's patient routes with the token stored at sign-in, so they only work after signIn
 * has run. @After logs both RTM clients out again.
 */
package com.renronia.app.aideprofessionals

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.renronia.app.aideprofessionals.features.chatsoap.ChatSoapActivity
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ConversationActivityV2
import com.renronia.app.aideprofessionals.ui.MainActivity
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.junit.After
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
import java.text.SimpleDateFormat
import java.io.File
import java.util.Collections
import java.util.Date
import java.time.Duration

/**
 * Chat consultations: the list, accepting or declining a request, chatting with the patient (whose
 * app is another client of the same RTM and backend stand-ins) and marking the chat done.
 */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {

    /**
     * The Patient of the running test, kept so leaveChat can log it out; it stays null in tests
     * that never create one, and the ?. call then skips the logout.
     */
    private var patient: Patient? = null

    @Before
    fun signIn() {
        TestSession.start()
        // The third argument is the mp id that the backend records carry as mp_id and author_id,
        // the value newChatRequest and the message checks in this class expect.
        TestSession.signIn("+639170000001", "Doctor#2024", "mp-doc")
    }

    /**
     * The patient leaves, and this test's app goes offline in the chat, so the next test's app
     * (another client with the same user id) does not sign this one out under its open screens.
     */
    @After
    fun leaveChat() {
        patient?.leave()
        // The logout passes a null callback, so its result is not awaited.
        AIDE.mChatManager!!.rtmClient.logout(null)
    }

    @Test
    fun consultTabListsChatRequestsAndOpensOne() {
        val main = TestSession.launch() as MainActivity
        val bar = main.findViewById<BottomNavigationView>(R.id.navigation)
        // The tab is chosen only once the bottom bar is shown; waitFor returns whether the
        // condition came true, and assertTrue turns a timeout into a failure.
        assertTrue(TestSession.waitFor { bar.visibility == View.VISIBLE })
        bar.selectedItemId = R.id.navigation_consult

        var rows: RecyclerView? = null
        // rows is looked up again on every poll because the list only exists once the consult
        // tab's fragment has its view; the condition holds only at exactly two rows.
        assertTrue(TestSession.waitFor {
            rows = main.findViewById(R.id.rv_messages)
            (rows?.adapter?.itemCount ?: 0) == 2
        })
        // The click's started intent is read from the shadow rather than launched, so the chat
        // screen is never created in this test.
        rows!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_consultItem).performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ConversationActivityV2::class.java.name, chat.component!!.className)
        assertEquals("req-chat-1", chat.getStringExtra("request_id"))
        // mp_accept true for the first row matches openChat's rule that only a request with status
        // NEW is opened with mp_accept false.
        assertEquals(true, chat.getBooleanExtra("mp_accept", false))

        // The online switch is sent to the server, and the stored state follows its answer.
        val online = main.findViewById<CompoundButton>(R.id.sw_isOnline)
        // Flipping whatever state the switch has lets the check pass from either starting value.
        online.isChecked = !online.isChecked
        assertTrue(TestSession.waitFor { AIDE.prefs!!.isOnline == online.isChecked })
    }

    @Test
    fun newChatRequestIsAcceptedOrDeclined() {
        // newChatRequest returns the new request's id; opening it as NEW makes openChat pass
        // mp_accept false, which is what shows the accept/decline bar.
        val first = newChatRequest()
        val chat = openChat(first, "NEW")
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.ll_acceptOrDecline).visibility)
        chat.findViewById<View>(R.id.btn_accept).performClick()
        // The accept only reaches the server after TestSession.confirm; success is then read from
        // the backend record, not from the screen.
        TestSession.confirm()
        assertTrue(TestSession.waitFor { TestSession.status(first) == "OPEN" })
        assertTrue(TestSession.waitFor { chat.findViewById<Toolbar>(R.id.app_bar).title == "Pending Appointment" })
        // Accepted, the chat opens its message bar as the list would open it.
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.rl_actionBar).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.ll_acceptOrDecline).visibility)

        // A second, separate request is used so the decline does not act on the one just accepted;
        // the wait needs both the DECLINED status and the screen finishing.
        val second = newChatRequest()
        val other = openChat(second, "NEW")
        other.findViewById<View>(R.id.btn_decline).performClick()
        TestSession.confirm()
        assertTrue(TestSession.waitFor { TestSession.status(second) == "DECLINED" && other.isFinishing })
    }

    @Test
    fun chatTextsReachThePatientAndTheirRepliesShow() {
        val chat = openChat("req-chat-1", "OPEN") as ConversationActivityV2
        // Two messages must have loaded from the stored history before the patient joins, so later
        // indexes into messageList are predictable.
        assertTrue(TestSession.waitFor { chat.messageList.size == 2 })
        // The uid has the form "name,user-1"; Patient.send stores only the part after the comma as
        // author_id, and the channel is the request id.
        val patient = Patient("Juan Dela Cruz,user-1", "req-chat-1").also { this.patient = it }
        // Both clients must be in the channel before sending, otherwise the patient's listener
        // could miss the text.
        assertTrue(TestSession.waitFor { patient.members() == 2 })

        // With the field empty, the send only shows a toast.
        chat.findViewById<View>(R.id.tv_send).performClick()
        assertEquals("Please input message.", ShadowToast.getTextOfLatestToast())
        chat.findViewById<EditText>(R.id.et_message).setText("Drink warm water and rest.")
        chat.findViewById<View>(R.id.tv_send).performClick()
        // Delivery over RTM and the stored record are checked separately, since the app does both
        // for one send.
        assertTrue(TestSession.waitFor { patient.received.contains("Drink warm water and rest.") })
        assertTrue(TestSession.waitFor {
            BackendServer.records("messages").any { it.get("author_id").asString == "mp-doc" && it.get("content").asString == "Drink warm water and rest." }
        })

        patient.send("Thank you, doc.")
        // Index 0 holds the newest message, so the patient's reply is there; isBeSelf false marks
        // it as not the doctor's.
        assertTrue(TestSession.waitFor { chat.messageList[0].message.text == "Thank you, doc." && !chat.messageList[0].isBeSelf })
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.btn_done).visibility)
        // The history keeps the text once and no read receipt.
        val history = BackendServer.records("messages").map { it.get("content").asString }
        assertEquals(1, history.count { it == "Drink warm water and rest." })
        assertTrue(history.none { it == "User seen" })
    }

    @Test
    fun photoFromTheGalleryIsUploadedAndSentToThePatient() {
        val chat = openChat("req-chat-1", "OPEN") as ConversationActivityV2
        val patient = Patient("Juan Dela Cruz,user-1", "req-chat-1").also { this.patient = it }
        assertTrue(TestSession.waitFor { patient.members() == 2 })
        // Granting read access up front lets the gallery choice go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        chat.findViewById<View>(R.id.iv_attachment).performClick()
        // The latest dialog is the attachment chooser opened by the click above; llGallery picks
        // the gallery.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llGallery).performClick()
        val picker = shadowOf(chat).nextStartedActivityForResult
        // A three-byte file is handed back with its file Uri as the picker's result, which starts
        // the upload.
        val photo = File(chat.cacheDir, "rash.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // An image goes over RTM as the text "image>>" followed by the uploaded file's URL, so
        // stripping the prefix gives the download link.
        assertTrue(TestSession.waitFor { patient.received.any { it.startsWith("image>>") } })
        val link = patient.received.first { it.startsWith("image>>") }.removePrefix("image>>")
        // Downloading the link and comparing bytes checks that the upload stored the file's
        // content; use closes the response.
        OkHttpClient().newCall(okhttp3.Request.Builder().url(link).build()).execute().use {
            assertTrue(it.body()!!.bytes().contentEquals(byteArrayOf(1, 2, 3)))
        }
        // The stored message carries the same prefixed text as the RTM message.
        assertTrue(TestSession.waitFor { BackendServer.records("messages").any { it.get("content").asString == "image>>$link" } })
    }

    @Test
    fun markingAConfirmedChatDoneTellsThePatientAndOpensTheRecord() {
        // The patient's app confirms the request first, so the screen opens in the CONFIRMED state
        // that offers the done button.
        patch("req-chat-1", "CONFIRMED")
        val chat = openChat("req-chat-1", "CONFIRMED")
        val patient = Patient("Juan Dela Cruz,user-1", "req-chat-1").also { this.patient = it }
        assertTrue(TestSession.waitFor { patient.members() == 2 })
        assertTrue(TestSession.waitFor { chat.findViewById<View>(R.id.btn_done).visibility == View.VISIBLE })

        chat.findViewById<View>(R.id.btn_done).performClick()
        TestSession.confirm()
        // Marking done sends the text "User mark as complete" over the channel.
        assertTrue(TestSession.waitFor { patient.received.contains("User mark as complete") })
        // Advances the main looper's clock by three seconds so work posted with a delay runs
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val soap = shadowOf(chat).nextStartedActivity
        assertEquals(ChatSoapActivity::class.java.name, soap.component!!.className)
        assertEquals("req-chat-1", soap.getStringExtra("request_id"))
        // convo-1 is the conversation_id stored on the req-chat-1 record.
        assertEquals("convo-1", soap.getStringExtra("convo_id"))
        assertTrue(chat.isFinishing)
    }

    /** Opens the chat screen with the extras ConsultationAdapterV2 passes for a row. */
    private fun openChat(requestId: String, status: String): Activity {
        // The extras are built from the stored request; user_id is passed as both user_id and
        // recipient_id.
        val request = BackendServer.record("requests", requestId)
        val intent = Intent(RuntimeEnvironment.getApplication(), ConversationActivityV2::class.java)
            .putExtra("request_id", requestId)
            .putExtra("convo_id", request.get("conversation_id")?.asString)
            .putExtra("user_id", request.get("user_id").asString)
            .putExtra("recipient_id", request.get("user_id").asString)
            .putExtra("username", "Juan Dela Cruz")
            .putExtra("status", status)
            .putExtra("from", "consultation")
            .putExtra("mp_accept", status != "NEW")
        val chat = TestSession.start(intent)
        // A non-empty name field is taken as the sign that the screen has loaded the request.
        assertTrue(TestSession.waitFor { (chat as ConversationActivityV2).isRequestLoaded() })
        return chat
    }

    private fun ConversationActivityV2.isRequestLoaded() =
        findViewById<android.widget.TextView>(R.id.tv_name).text.isNotEmpty()

    /** A chat consultation the patient's app sends to this doctor. */
    private fun newChatRequest(): String {
        // Both schedule bounds are the current local time, in the format the backend's records
        // use.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val body = JsonObject().apply {
            addProperty("type", "CHAT_DOCTOR")
            addProperty("user_id", "user-1")
            addProperty("profile_id", "pp-1")
            addProperty("mp_id", "mp-doc")
            addProperty("schedule_from", now)
            addProperty("schedule_to", now)
            addProperty("payment_method", "CASH")
            // nanoTime keeps the conversation id distinct on each call, so two requests made in
            // one test do not share a conversation.
            addProperty("conversation_id", "convo-new-" + System.nanoTime())
            add("chat", JsonObject().apply {
                add("reason", com.google.gson.JsonArray().apply { add("Cough") })
                addProperty("request_consult", "1")
            })
        }
        // The backend's payload field is the new request's id.
        return asPatient("POST", "requests", body).get("payload").asString
    }
}

/** The patient's app changes the request's status (e.g. confirms it). */
internal fun patch(requestId: String, status: String) {
    // Uses the requests-v2 route; the answer is ignored.
    asPatient("PATCH", "requests-v2", JsonObject().apply {
        addProperty("id", requestId)
        addProperty("status", status)
    })
}

/** Calls the backend as a patient's app would, with the session's token. */
internal fun asPatient(method: String, path: String, body: JsonObject): JsonObject {
    // The port comes from BackendServer.start(), and the path is placed under /patient/.
    val url = "http://127.0.0.1:${BackendServer.start()}/patient/$path"
    // The Authorization header is the doctor's awsToken from prefs, so a sign-in must have stored
    // it first.
    val request = okhttp3.Request.Builder().url(url)
        .header("Authorization", AIDE.prefs!!.awsToken)
        .method(method, RequestBody.create(MediaType.parse("application/json"), body.toString()))
        .build()
    // use closes the response even if parsing throws; the body must be a JSON object or
    // asJsonObject throws.
    OkHttpClient().newCall(request).execute().use { response ->
        return com.google.gson.JsonParser.parseString(response.body()!!.string()).asJsonObject
    }
}

/**
 * The patient's chat: another RTM client logged in as the patient in the channel named after
 * the request; what it sends it also stores through the backend's chat endpoint.
 */
internal class Patient(private val uid: String, private val requestId: String) {
    /**
     * The RTM listener adds to this list from its own callback while tests read it on the test
     * thread, hence the synchronized wrapper.
     */
    val received: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Every client-level callback is empty: only channel texts are recorded.
     */
    private val client = RtmClient.createInstance(object : RtmClientListener {
        override fun onConnectionStateChanged(state: Int, reason: Int) {}
        override fun onMessageReceived(message: RtmMessage, peerId: String) {}
        override fun onImageMessageReceivedFromPeer(message: RtmImageMessage, peerId: String) {}
        override fun onFileMessageReceivedFromPeer(message: RtmFileMessage, peerId: String) {}
        override fun onMediaUploadingProgress(progress: RtmMediaOperationProgress, transferred: Long) {}
        override fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress, transferred: Long) {}
        override fun onTokenExpired() {}
        override fun onPeersOnlineStatusChanged(status: MutableMap<String, Int>) {}
    })
    private val channel: RtmChannel
    /**
     * Volatile because the getMembers callback writes it and members() reads it, possibly on
     * different threads.
     */
    @Volatile private var memberCount = 0

    init {
        // login, createChannel and join are issued in order without waiting for results, so
        // membership is only known later through members().
        client.login(null, uid, Ignore())
        channel = client.createChannel(requestId, object : RtmChannelListener {
            override fun onMemberCountUpdated(count: Int) {}
            override fun onAttributesUpdated(attributes: List<RtmChannelAttribute>) {}
            override fun onMessageReceived(message: RtmMessage, member: RtmChannelMember) {
                received.add(message.text)
            }
            override fun onImageMessageReceived(message: RtmImageMessage, member: RtmChannelMember) {}
            override fun onFileMessageReceived(message: RtmFileMessage, member: RtmChannelMember) {}
            override fun onMemberJoined(member: RtmChannelMember) {}
            override fun onMemberLeft(member: RtmChannelMember) {}
        })
        channel.join(Ignore())
    }

    /**
     * Returns the count stored by an earlier query and starts a new one, since getMembers answers
     * asynchronously: the first poll usually returns 0, a later one 2; it is meant to be called
     * repeatedly inside waitFor.
     */
    fun members(): Int {
        channel.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(members: List<RtmChannelMember>) { memberCount = members.size }
            override fun onFailure(error: ErrorInfo) {}
        })
        return memberCount
    }

    fun send(text: String) {
        // The text goes out over RTM first and is then stored through the backend's chat route, as
        // the doctor's history expects.
        channel.sendMessage(client.createMessage(text), Ignore())
        // The conversation id is read from the request record on each send.
        val conversation = BackendServer.record("requests", requestId).get("conversation_id").asString
        asPatient("POST", "chat", JsonObject().apply {
            addProperty("content", text)
            addProperty("conversation_id", conversation)
            // For a uid "Name,user-1" this stores "user-1".
            addProperty("author_id", uid.substringAfter(","))
            addProperty("message_type", "TEXT")
        })
    }

    /**
     * Logs the client out with a null callback.
     */
    fun leave() = client.logout(null)
}

/**
 * A callback that drops both outcomes, for calls whose effect the tests observe by other means.
 */
internal class Ignore : ResultCallback<Void> {
    override fun onSuccess(response: Void?) {}
    override fun onFailure(error: ErrorInfo) {}
}
