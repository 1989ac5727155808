/*
 * Runs one inquiry chat from start to end. onCreate reads the extras, builds the list and
 * controls, starts the connection check and the first history page, and fetches this
 * professional's name. Only after the name arrives does it log in to the shared RTM client and
 * join the channel named by request_id, and sending becomes possible from then on. Channel and
 * peer events are handed to runnables on the UI thread, which change messageList and notify ra.
 * Texts that reach the channel are saved to the backend. onDestroy stops the player and the timer,
 * leaves the channel, logs out and unregisters.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.MessageHistory
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.UpdateUnreads
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.SaveMessage
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.ImageFileViewPagerAdapter
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.rtmtutorial.ChatManager
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.features.consultation.medcor.MedcorCreateRequestActivity
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Timer

/**
 * The medical coordinator's chat with a patient about an inquiry, also the fitness coach's chat
 * with a client. Messages go over the Agora RTM channel named after the request; the history and
 * every sent text are kept by the backend's chat endpoints. The helpers beside it handle the RTM
 * events, the dialogs and the message rows.
 *
 * Extras: request_id, convo_id, status, user_id, username, recipient_id, mp_accept (accepted by
 * this professional), is_done (read only), fitness (a coach's chat).
 */
class MedcorConversationActivity : AppCompatActivity(),
    ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Each of these is assigned in onCreate before anything reads it; ra wraps messageList itself,
     * not a copy.
     */
    lateinit var mContext: Context
    lateinit var rtmClient: RtmClient
    lateinit var ra: ConversationAdapterMedcor

    /**
     * Newest first: index 0 is the bottom row of the reversed list.
     */
    var messageList = mutableListOf<MessageBean>()
    /**
     * The shared wait dialog: shown before a status change, and dismissed on both its success and
     * its failure.
     */
    var dialogbar: AlertDialog? = null
    /**
     * sendTextMessage refuses to send unless both are true; onNetworkConnectionChanged sets the
     * first and clears the second on every reconnect.
     */
    var isActiveNetwork = true
    var isConnectedNet = true
    /**
     * Taken from the fitness extra; it changes the toolbar title and keeps the create-request
     * button hidden.
     */
    var isFitnessCoach = false
    var mpAccepted = false
    var fromNotif = false
    /**
     * These come from the extras and may be replaced by the single-conversation query's answer.
     */
    var recepientId: String? = null
    var status: String? = null
    var userId: String? = null
    var username: String? = null
    var requestId: String? = null
    private var convoId: String? = null
    /**
     * isDone forces the ended view whatever the status is; isImageOpen makes Back close the viewer
     * first.
     */
    private var isDone = false
    private var isImageOpen = false

    /**
     * The one player the message rows share, so only one voice note plays at a time.
     */
    @JvmField var mPlayer: MediaPlayer? = null
    /**
     * Set through updateIsPlaying and updateLastProgress; kept on the activity so any row can read
     * it.
     */
    var isPlaying = false
    @JvmField var lastProgress = 0

    /**
     * The row whose voice note is playing; -1 for none.
     */
    private var lastIndex = -1

    /**
     * The app's single manager lends its client here. clientListener must be unregistered in
     * onDestroy, or the manager keeps forwarding events to a destroyed screen.
     */
    private lateinit var chatManager: ChatManager
    private val clientListener = MyRtmClientListener()
    /**
     * Null until the join step creates it; sending is refused while it is null.
     */
    private var mRtmChannel: RtmChannel? = null
    /**
     * Empty until the professional's details arrive; login uses it as the RTM user id.
     */
    private var uid = ""
    private var timer: Timer? = null
    /**
     * The last history page requested; each load-more call increments it before fetching.
     */
    private var pageNo = 1
    /**
     * Collects every backend call so that onDestroy can dispose of them together.
     */
    private val cd = CompositeDisposable()
    private val apiPro = AideRxService.proApi

    /**
     * Now, in the form the message rows and the backend use.
     */
    val currentTimeAndDate: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    /**
     * Static, so helpers can reach the open screen and its peer without a reference; opening
     * another chat screen overwrites these values.
     */
    companion object {
        // Set in onCreate to the most recently created screen.
        lateinit var activity: Activity

        /**
         * Members in the channel, this user included; a sent message counts as read when the
         * other side is there too.
         */
        var mChannelMemberCount: Int = 1

        /**
         * The peer whose direct messages this screen shows; others are kept by MessageUtil.
         */
        var mPeerId: String = ""
    }

    /**
     * Order matters: the wait dialog and the extras come before initializeViews and
     * prepareConditionViews, which read them, and the client listener is registered before login,
     * so no client event after login is missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        mContext = this
        activity = this

        // Not cancelable, so only code can dismiss it.
        dialogbar = AlertDialog.Builder(mContext)
            .setCancelable(false)
            .setView(R.layout.dialog_please_wait)
            .create()

        requestId = intent.getStringExtra("request_id")
        convoId = intent.getStringExtra("convo_id")
        status = intent.getStringExtra("status")
        userId = intent.getStringExtra("user_id")
        username = intent.getStringExtra("username")
        recepientId = intent.getStringExtra("recipient_id")
        mpAccepted = intent.getBooleanExtra("mp_accept", false)
        isDone = intent.getBooleanExtra("is_done", false)
        isFitnessCoach = intent.getBooleanExtra("fitness", false)
        fromNotif = intent.getBooleanExtra("from_notif", false)
        // Reset on every open, so a peer id left behind by an earlier screen does not carry over.
        mPeerId = ""

        // Throws if the app has not created the manager; reading rtmClient also throws if the
        // manager's init has not run.
        chatManager = AIDE.mChatManager!!
        rtmClient = chatManager.rtmClient
        chatManager.registerListener(clientListener)

        initializeViews()
        prepareConditionViews()
        checkInternetConnection()
        // The history load and the name fetch that leads to login run at the same time and may
        // finish in either order.
        retrieveMessages(pageNo)
        getMpDetails()

        findViewById<Button>(R.id.btn_accept).setOnClickListener {
            dialogbar!!.show()
            // Accepting moves the request to OPEN; the success path then shows the message bar.
            updateRequestChatStatus(requestId!!, ConsultationStatus.OPEN.toString())
        }
        findViewById<Button>(R.id.btn_decline).setOnClickListener(DeclineChatClickListener(this))
        findViewById<Button>(R.id.btn_done).setOnClickListener(FinishChatClickListener(this))
        findViewById<Button>(R.id.btn_createRequest).setOnClickListener {
            // The new request is for this chat's user; profile_id is read from the starting intent
            // at click time.
            startActivity(Intent(mContext, MedcorCreateRequestActivity::class.java)
                .putExtra("user_id", userId).putExtra("profile_id", intent.getStringExtra("profile_id")))
        }
        findViewById<TextView>(R.id.tv_send).setOnClickListener { sendTextMessage() }
        // Closes the image viewer the same way onBackPressed does.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_viewImages).visibility = View.GONE
            isImageOpen = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, so this screen takes back the receiver's callback from any
        // screen that claimed it in between.
        ConnectivityReceiver.connectivityReceiverListener = this
    }

    /**
     * Once shown, the status bar stays visible, as offline in one colour or connecting in another;
     * nothing in this method hides it again.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        val tvConnectionStatus = findViewById<TextView>(R.id.tv_connectionStatus)
        tvConnectionStatus.visibility = View.VISIBLE
        isActiveNetwork = isConnected
        if (!isConnected) {
            tvConnectionStatus.text = "Offline"
            tvConnectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.offline))
        } else {
            // Counts as connecting until the connection check sees the link working again.
            isConnectedNet = false
            tvConnectionStatus.text = "Connecting ..."
            tvConnectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.connecting))
        }
    }

    /**
     * Reads isFitnessCoach and username, so it must run after the extras are read.
     */
    fun initializeViews() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.title = if (isFitnessCoach) "Chat" else "Patient Inquiry"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // "First Last, id" from the starters; only the name is shown.
        findViewById<TextView>(R.id.tv_name).text = username?.substringBefore(",")

        // Text only here: no attachment or voice note is sent from this screen.
        findViewById<ImageView>(R.id.iv_attachment).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_record).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_ping_consult).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_seniorPwdMessageCD).visibility = View.GONE

        ra = ConversationAdapterMedcor(mContext, messageList)
        val layoutManager = LinearLayoutManager(mContext)
        // reverseLayout together with stackFromEnd puts index 0 at the bottom and anchors the list
        // there, so newest-first data reads from oldest at the top to newest at the bottom.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        val rvConversation = findViewById<RecyclerView>(R.id.rv_conversation)
        rvConversation.layoutManager = layoutManager
        rvConversation.adapter = ra
        // In the reversed layout the end of the list is the top, the oldest rows, so scrolling up
        // toward them triggers the next older page.
        rvConversation.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Uses the activity's own counter rather than the page the listener passes; each
                // call asks for the following page.
                retrieveMessages(++pageNo)
            }

            // No toolbar or input reacts to scroll direction on this screen.
            override fun onHide() {}

            override fun onShow() {}
        })
    }

    /**
     * Shows the controls that fit the request's state: accept or decline while not accepted, the
     * message bar once accepted, and the closed notice once it is over.
     */
    fun prepareConditionViews() {
        // Ended states win over acceptance: a done, declined or cancelled request shows the end
        // notice even when mp_accept is true.
        if (isDone || status == ConsultationStatus.COMPLETE.toString()
            || status == ConsultationStatus.DECLINED.toString()
            || status == ConsultationStatus.CANCELLED.toString()
        ) {
            showConvoEnded()
            return
        }
        // A live request hides the end notices; the branch below chooses between the message bar
        // and the accept and decline buttons.
        findViewById<TextView>(R.id.tv_consultComplete).visibility = View.GONE
        findViewById<TextView>(R.id.tv_cantReply).visibility = View.GONE
        if (mpAccepted) {
            findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.VISIBLE
            findViewById<View>(R.id.v_actionLine).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
            findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
            // Coaches never get the create-request button.
            if (!isFitnessCoach) findViewById<Button>(R.id.btn_createRequest).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the bar's space in the layout, while the GONE views collapse.
            findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.INVISIBLE
            findViewById<View>(R.id.v_actionLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
        }
    }

    /**
     * The chat is over (done here or by the other side): nothing more can be sent.
     */
    fun showConvoEnded() {
        // Hides every control that could act on the request and shows the fixed end text.
        findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.INVISIBLE
        findViewById<View>(R.id.v_actionLine).visibility = View.GONE
        findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_createRequest).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
        findViewById<TextView>(R.id.tv_consultComplete).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_cantReply).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_cantReply).text = "This conversation has ended"
    }

    fun checkInternetConnection() {
        timer = Timer()
        // Runs once at once, then every 6000 ms (six seconds) on the timer's own thread, until
        // onDestroy cancels it.
        timer?.schedule(CheckInternetConnectionTask(this), 0, 6000)
    }

    /**
     * Accepting opens the message bar; declining or completing closes the screen. Completing tells
     * the other side first, so its chat shows the end too.
     */
    fun updateRequestChatStatus(id: String, status: String) {
        // The call runs on an IO thread and its result is handled on the main thread, so the views
        // can be changed directly.
        cd.add(apiPro.updateRequestStatus(UpdateRequestStatus(id, status))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialogbar?.dismiss()
                // The outcome depends on the status that was requested, not on anything in the
                // answer.
                when (status) {
                    ConsultationStatus.DECLINED.toString() -> {
                        showToast("You declined this inquiry")
                        finish()
                    }
                    ConsultationStatus.COMPLETE.toString() -> {
                        // The end notice goes to the channel so the other side's chat ends too;
                        // sendChannelMessage keeps it out of the saved history.
                        sendChannelMessage(rtmClient.createMessage("User mark as complete"))
                        showToast("You completed this inquiry")
                        finish()
                    }
                    else -> {
                        // Any other status, which is OPEN when coming from accept, is stored,
                        // marks this professional as accepted and redraws the controls.
                        this.status = status
                        mpAccepted = true
                        prepareConditionViews()
                    }
                }
            }, {
                // The dialog closes but the screen stays, so the user can try again.
                Log.e("updateRequestChatStatus", "failed " + it.message)
                dialogbar?.dismiss()
                showToast("Failed to update request. Please ensure you are connected with stable internet.")
            }))
    }

    private fun retrieveMessages(page: Int) {
        // Shown for every page; the error branch below hides it again.
        findViewById<ProgressBar>(R.id.pb_load).visibility = View.VISIBLE
        // Failures pass through RetrieveMessagesRetryHandler before the error branch can run.
        cd.add(apiPro.getMessageHistory(page, RequestId(requestId!!))
            .retryWhen(RetrieveMessagesRetryHandler)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RetrieveMessagesConsumer(this, page), Consumer {
                findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
                showToast("Failed to retrieve messages. Please ensure you are connected with stable internet.")
            }))
    }

    /**
     * Builds beans from history rows in server order, wrapping each text in a new RTM message. A
     * row counts as outgoing when its author is this professional's mpId. For example, an own row
     * with is_read false stays unread, while any other author's row is marked read.
     */
    fun convertList(arrayList: ArrayList<MessageHistory>): ArrayList<MessageBean> {
        val temp = ArrayList<MessageBean>()
        for (x in arrayList) {
            val messageBean = MessageBean(
                x.author_id, rtmClient.createMessage(x.content),
                x.author_id == AIDE.prefs?.mpId, false, false, x.created_at
            )
            // The other side's messages count as read once loaded; own ones keep the server's flag.
            messageBean.isRead = if (messageBean.isBeSelf) x.is_read else true
            temp.add(messageBean)
        }
        return temp
    }

    private fun saveMessage(content: String) {
        // Saved as TEXT under the conversation id; convoId and the stored prefs must be present,
        // or the !! throws. Up to Constants.MAX_TRIES failures are retried, each passed through
        // SaveMessageRetryFunction.
        cd.add(apiPro.sendMessage(SaveMessage(content, convoId!!, AIDE.prefs!!.mpId, "TEXT"))
            .retryWhen { errors -> errors.take(Constants.MAX_TRIES).flatMap(SaveMessageRetryFunction) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { Log.e("saveMessage", "success") },
                { Log.e("saveMessage", "failed " + it.message) }
            ))
    }

    /**
     * Tells the backend that this professional has read the conversation; the outcome is only
     * logged.
     */
    fun updateUnreadMessages() {
        cd.add(apiPro.updateUnreads(UpdateUnreads(convoId!!, AIDE.prefs!!.mpId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { Log.e("updateUnreads", "success") },
                { Log.e("updateUnreads", "failed " + it.message) }
            ))
    }

    /**
     * The other side has seen everything: every own message still unread is shown as seen.
     */
    fun updateUnreadsList() {
        // Each changed row is notified on its own, so unchanged rows are not rebound.
        for (x in messageList.indices) {
            if (!messageList[x].isRead && messageList[x].isBeSelf) {
                messageList[x].isRead = true
                ra.notifyItemChanged(x)
            }
        }
    }

    /**
     * The checks run in order (network, empty text, channel); the first one that fails shows its
     * toast, and nothing is sent and the field is not cleared.
     */
    private fun sendTextMessage() {
        val etMessage = findViewById<EditText>(R.id.et_message)
        // Trimmed, so a message of only spaces counts as empty.
        val text = etMessage.text.toString().trim()
        if (!isActiveNetwork || !isConnectedNet) {
            showToast("Can't send message because you are offline.")
            return
        }
        if (text.isEmpty()) {
            showToast("Please input message.")
            return
        }
        if (mRtmChannel == null) {
            showToast("Can't send message yet. Please wait while the chat connects.")
            return
        }
        // The same RtmMessage object goes into the row and to the channel; the failure path in
        // sendChannelMessage finds the row by that identity.
        val localMessage = rtmClient.createMessage(text)
        val messageBean = MessageBean(uid, localMessage, true, false, false, currentTimeAndDate)
        // Shown as read at once when someone else is in the channel, for example at count 2; alone
        // at count 1 it stays unread until updateUnreadsList marks it.
        messageBean.isRead = mChannelMemberCount > 1
        // The other side's typing notice stays the newest row.
        val index = if (messageList.isNotEmpty() && messageList[0].message.text == "User is typing"
            && !messageList[0].isBeSelf) 1 else 0
        // Example: with the other side's typing notice at 0, the new text goes to index 1 and the
        // notice keeps the bottom row; otherwise the text goes to index 0.
        messageList.add(index, messageBean)
        ra.notifyItemInserted(index)
        findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
        sendChannelMessage(localMessage)
        // Cleared once the row is added, before the channel answers.
        etMessage.setText("")
    }

    /**
     * Sends to the channel; a chat text is saved to the history once the channel has taken it,
     * while typing notices, read receipts and the end notice are not.
     */
    fun sendChannelMessage(message: RtmMessage) {
        // With no channel the call does nothing, and neither callback runs.
        mRtmChannel?.sendMessage(message, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                // The three control texts are matched exactly, so a user text identical to one of
                // them is handled as a control text too.
                if (message.text != "User is typing" && message.text != "User seen"
                    && message.text != "User mark as complete"
                ) {
                    // Moved to the UI thread before the save starts.
                    runOnUiThread { saveMessage(message.text) }
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("MedcorConversation", "send message failed: " + errorInfo.errorCode)
                if (message.text != "User is typing" && message.text != "User seen"
                    && message.text != "User mark as complete"
                ) {
                    runOnUiThread {
                        // Matched by identity, so only this exact message's row is removed, even
                        // when another row has equal text.
                        val index = messageList.indexOfFirst { it.message === message }
                        if (index >= 0) {
                            messageList.removeAt(index)
                            ra.notifyItemRemoved(index)
                        }
                        showToast("Failed to send message. Please try again.")
                    }
                }
            }
        })
    }

    /**
     * Drops the other side's typing notice when a real message follows it.
     */
    fun checkForTyping() {
        // Only a notice from the other side at index 0 is removed; an older notice further down
        // stays.
        if (messageList.isNotEmpty() && messageList[0].message.text == "User is typing"
            && !messageList[0].isBeSelf
        ) {
            messageList.removeAt(0)
            ra.notifyItemRemoved(0)
        }
    }

    fun getChannelMemberList() {
        // The result is posted to the UI thread for ChannelMemberCountRunnable; a failure only
        // logs and leaves the count unchanged.
        mRtmChannel?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>) {
                runOnUiThread(ChannelMemberCountRunnable(responseInfo))
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("MedcorConversation", "failed to get channel members: " + errorInfo.errorCode)
            }
        })
    }

    fun showToast(message: String) {
        // Uses the application context, so a toast shown just before finish still appears.
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The RTM user id is "First Last,mpId", as in the other chat screens.
     */
    private fun getMpDetails() {
        // The mpId must be stored, or the !! throws. Login waits for this answer because the RTM
        // id is built from the name.
        cd.add(apiPro.getMp(Id(AIDE.prefs?.mpId!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                uid = "${data.payload!!.first_name} ${data.payload.last_name},${AIDE.prefs!!.mpId}"
                // Login starts only after uid is set, so it never uses the empty default.
                doLogin()
            }, GetMpDetailsErrorConsumer))
    }

    private fun doLogin() {
        // No token is passed. On success the member count is reset to 1, since this user is the
        // only member known until the members are counted.
        rtmClient.login(null, uid, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                mChannelMemberCount = 1
                // The join runs on the UI thread because its failure path shows a toast and
                // finishes the screen.
                runOnUiThread { createAndJoinChannel() }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("MedcorConversation", "login failed: " + errorInfo.errorCode)
                runOnUiThread { showToast("Failed to connect to the chat. Please try again later.") }
            }
        })
    }

    private fun createAndJoinChannel() {
        // The channel is named by the request id, so both sides of the same request meet in it; a
        // null channel ends the screen.
        mRtmChannel = rtmClient.createChannel(requestId, MyChannelListener())
        if (mRtmChannel == null) {
            showToast(getString(R.string.join_channel_failed))
            finish()
            return
        }
        mRtmChannel?.join(CreateAndJoinChannelCallback(this))
    }

    /**
     * Local files and remote links use different pager adapters but share the same viewer and open
     * flag.
     */
    fun viewImages(images: List<File>) {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        findViewById<RelativeLayout>(R.id.rl_viewImages).visibility = View.VISIBLE
        viewPager.adapter = ImageFileViewPagerAdapter(mContext, images, viewPager)
        isImageOpen = true
    }

    fun viewUrlImages(images: List<String>) {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        findViewById<RelativeLayout>(R.id.rl_viewImages).visibility = View.VISIBLE
        viewPager.adapter = ImageViewPagerAdapter(mContext, images, viewPager)
        isImageOpen = true
    }

    /**
     * Stores the signed link of the media message whose text holds [folderName].
     */
    fun updateMessageList(url: String, folderName: String) {
        // Finds the first row whose text contains the folder name; when no row matches, nothing
        // changes. No row is notified here, so the caller redraws.
        messageList.firstOrNull { it.message.text.contains(folderName) }?.let {
            it.imageList = android.net.Uri.parse(url)
            it.folderName = folderName
        }
    }

    fun updateDurationList(duration: String, folderName: String) {
        // Same lookup as updateMessageList; only the first match gets the duration.
        messageList.firstOrNull { it.message.text.contains(folderName) }?.audioDuration = duration
    }

    fun updateMessageAudioList(isplay: Boolean, folderName: String, pos: Int) {
        // Unlike the two lookups above, every matching row is changed, not only the first.
        messageList.filter { it.message.text.contains(folderName) }.forEach { it.isPlaying = isplay }
    }

    fun updateIsPaused(isplay: Boolean, folderName: String, pos: Int) {
        messageList.filter { it.message.text.contains(folderName) }.forEach { it.isPaused = isplay }
    }

    /**
     * Sets both flags on every row to the same value and redraws everything; passing false, for
     * example, shows every voice note as stopped.
     */
    fun markallAudioStop(isplay: Boolean) {
        for (message in messageList) {
            message.isPlaying = isplay
            message.isPaused = isplay
        }
        ra.notifyDataSetChanged()
    }

    /**
     * Rebinds only the row at pos.
     */
    fun updateIndex(pos: Int) {
        ra.notifyItemChanged(pos)
    }

    fun updateCurrIndex(index: Int) {
        lastIndex = index
    }

    fun currIndex(): Int {
        return lastIndex
    }

    fun updateLastProgress(progress: Int) {
        lastProgress = progress
    }

    /**
     * Replaces the reference only; the old player is neither stopped nor released here.
     */
    fun updateMPlayer(player: MediaPlayer?) {
        mPlayer = player
    }

    fun updateIsPlaying(isPlay: Boolean) {
        isPlaying = isPlay
    }

    fun getIsPlaying(): Boolean {
        return isPlaying
    }

    override fun onBackPressed() {
        // Back first closes an open image viewer; only the next Back leaves the screen.
        if (isImageOpen) {
            findViewById<RelativeLayout>(R.id.rl_viewImages).visibility = View.GONE
            isImageOpen = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The player and the timer stop first, so no playback or connection check outlives the
        // screen.
        mPlayer?.stop()
        mPlayer?.release()
        mPlayer = null
        timer?.cancel()
        timer = null
        // Leave, release and logout run only when a channel was created; if none was, the client
        // is not logged out here.
        if (mRtmChannel != null) {
            mRtmChannel?.leave(null)
            mRtmChannel?.release()
            mRtmChannel = null
            rtmClient.logout(null)
        }
        // Unregistering stops the manager from forwarding events to this destroyed screen.
        chatManager.unregisterListener(clientListener)
        // Disposes every pending backend call, so their callbacks no longer run.
        cd.clear()
        super.onDestroy()
    }

    /**
     * Connection changes and direct messages of the shared RTM client, while this screen is open.
     */
    inner class MyRtmClientListener : RtmClientListener {
        /**
         * Exposed so the runnables, which receive this listener, can reach the screen.
         */
        val activity = this@MedcorConversationActivity

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Each event is handed to the UI thread, because the runnables change views and
            // messageList.
            runOnUiThread(OnConnectionStateChangedRunnable(this, state))
        }

        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            runOnUiThread(PeerMessageReceivedRunnable(this, peerId, message))
        }

        /**
         * Media, progress, token and presence events are ignored on this screen.
         */
        override fun onImageMessageReceivedFromPeer(message: RtmImageMessage, peerId: String) {}

        override fun onFileMessageReceivedFromPeer(message: RtmFileMessage, peerId: String) {}

        override fun onMediaUploadingProgress(progress: RtmMediaOperationProgress, requestId: Long) {}

        override fun onMediaDownloadingProgress(progress: RtmMediaOperationProgress, requestId: Long) {}

        override fun onTokenExpired() {}

        override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>) {}
    }

    /**
     * Events of the request's channel: messages, images and members coming and going.
     */
    inner class MyChannelListener : RtmChannelListener {
        val activity = this@MedcorConversationActivity

        /**
         * Member changes are handled through the join and leave callbacks instead.
         */
        override fun onMemberCountUpdated(count: Int) {}

        override fun onAttributesUpdated(attributeList: List<RtmChannelAttribute>) {}

        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            // Same pattern as the client listener: the work happens on the UI thread.
            runOnUiThread(ChannelMessageReceivedRunnable(this, message, fromMember))
        }

        override fun onImageMessageReceived(message: RtmImageMessage, member: RtmChannelMember) {
            runOnUiThread(OnImageMessageReceivedRunnable(this, member, message))
        }

        override fun onFileMessageReceived(message: RtmFileMessage, member: RtmChannelMember) {}

        override fun onMemberJoined(member: RtmChannelMember) {
            // Join and leave pass no member to their runnables, so who came or went is not used.
            runOnUiThread(OnMemberJoinedRunnable)
        }

        override fun onMemberLeft(member: RtmChannelMember) {
            runOnUiThread(OnMemberLeftRunnable)
        }
    }

    /**
     * The answer of the single-conversation query: who the chat is with and where it stands.
     */
    inner class SingleConvoGraphqlCallback : GraphQLCall.Callback<GetSingleConvoQuery.Data>() {
        val activity = this@MedcorConversationActivity

        override fun onResponse(response: Response<GetSingleConvoQuery.Data>) {
            // An answer without a conversation changes nothing.
            val convo = response.data()?.convo ?: return
            // Anything but true, including null, counts as not accepted.
            mpAccepted = convo.acceptedByMp() == true
            username = convo.user()?.username()
            recepientId = convo.userId()
            userId = convo.user()?.userId()
            status = convo.request()?.status()
            // The fields above are written on the callback's thread; views change only inside the
            // runnable on the UI thread.
            runOnUiThread(SingleConvoResponseRunnable(this))
        }

        override fun onFailure(e: ApolloException) {
            // On failure the values from the extras stay in place.
            Log.e("MedcorConversation", "convo failed", e)
        }
    }
}
