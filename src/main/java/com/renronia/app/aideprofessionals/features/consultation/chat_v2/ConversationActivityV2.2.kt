package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleRequest
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.rtmtutorial.ChatManager
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_conversation.*

class ConversationActivityV2 : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {

	lateinit var mContext: Context
	val cd = CompositeDisposable()
	var dialogbar: AlertDialog? = null

	var fromNotif = false
	var mpAccepted = false
	var status: String? = null
	var requestId: String? = null
	private var convo_id: String? = ""
	var userId: String? = null
	var username: String? = ""

	var recepientId: String? = null

	private val longClickDuration: Int = 0
	private var clickDuration: Long? = null
	private var from: String? = null

	lateinit var request: Request

	var isConnectedNet = false
	var isActiveNetwork = true
	var isMessageSent = false

	private var isStart = false
	private var isDone = false

	private var isAudio = false
	private var isText = false

	private var type: String? = null

	private lateinit var REQUEST_CHAT: String
	private lateinit var CONSULTATION_CHAT: String

	private var pageNo = 0

	private var mClientListener: RtmClientListener? = null

	companion object {
		/**
		 * This static reference points at the most recently created instance, so code outside the
		 * activity can reach it.
		 */
		var activity: Activity? = null

		var mPeerId: String? = null

		var mChannelMemberCount = 0

		private var enableOfflineMsg = false

		val REQUEST_ID_MULTIPLE_PERMISSIONS = 1

		private var mUid: String? = ""
	}

	lateinit var rtmClient: RtmClient
	private lateinit var chatManager: ChatManager

	lateinit var apiPro: AideProApi

	// The adapter is notified of each insert by index, so list changes must be followed by a
	// matching notifyItemInserted.
	var messageList = mutableListOf<MessageBean>()

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_conversation)

		mContext = this
		activity = this

		// This pref records that a conversation screen has been shown.
		AIDE.prefs?.convoPresented = true

		val builder = AlertDialog.Builder(mContext)
		builder.setCancelable(false)
		builder.setView(R.layout.dialog_please_wait)
		dialogbar = builder.create()

		// A missing request_id or type becomes an empty string. The other extras can stay null,
		// and a null extras bundle throws at the first !!.
		if (intent != null) {
			if (intent.extras!!.getString("request_id") != null) {
				requestId = intent.extras!!.getString("request_id")
			} else requestId = ""

			if (intent.extras!!.getString("type") != null) {
				type = intent.extras!!.getString("type")!!
			} else type = ""

			fromNotif = intent.extras!!.getBoolean("from_notif")

			convo_id = intent.extras!!.getString("convo_id")

			userId = intent.extras!!.getString("user_id")
			username = intent.extras!!.getString("username")

			recepientId = intent.extras!!.getString("recipient_id")

			mpAccepted = intent.extras!!.getBoolean("mp_accept")
			isDone = intent.extras!!.getBoolean("is_done")

			from = intent.extras!!.getString("from")
			isStart = intent.extras!!.getBoolean("isStart")

			status = intent.extras!!.getString("status")
		}
		// agora
		chatManager = AIDE.mChatManager!!
		// The RTM client comes from the app-wide chat manager, so AIDE.mChatManager must already
		// be set before this screen opens, or the !! throws here.
		rtmClient = chatManager.rtmClient

		chatManager.enableOfflineMessage(enableOfflineMsg)

		mClientListener = MyRtmClientListener()

		// The companion fields are shared by every instance, so the peer id is reset on each
		// creation.
		mPeerId = ""

		getMpDetails()

		initializeAnimations()

		setImageListeners()

		initializeUploadImage()


		updateUnreadMessages()
		updateOnlineTime()


		if (!fromNotif) {
			Log.e("notifs", "not from notifs")

			initializeViews()

			retrieveMessages(requestId, pageNo)

			checkInternetConnection()

			prepareConditionViews()
			profileViews()

			// Any value other than "request", including a missing extra, is treated as a
			// consultation and shows the wait dialog.
			if(from != "request"){
				Log.e("notifs", "consultation")
				dialogbar!!.show()

				type = CONSULTATION_CHAT
			}
			else {
				Log.e("notifs", "request")
				type = REQUEST_CHAT
			}

		} else if (fromNotif) {

			Log.e("notifs", "from notifs")

			if(from == "request"){
				Log.e("notifs", "requests")
				// In the request-from-notification path every view is set up only inside this
				// callback. If the call fails, the error is just printed and the messages,
				// conditions and connectivity check never start.
				cd.add(apiPro.getSingleRequest(RequestId(requestId)).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(Consumer<GetSingleRequest> { singleRequest ->

							username = singleRequest.payload.profile?.first_name + " " + singleRequest.payload.profile?.middle_name + " " + singleRequest.payload.profile?.last_name
							userId = singleRequest.payload.user_id
							// conversation_id and status are read from the request field, not from
							// the fetched payload, so request must already be initialised when the
							// response arrives.
							convo_id = request.conversation_id

							tv_name.text = "${singleRequest.payload.profile?.first_name} ${singleRequest.payload.profile?.last_name}"
							tv_gender.text = singleRequest.payload.profile?.gender
							tv_age.text = "${DateFormatter.getAgeInt(request.profile?.birthdate!!).toInt()} years old"

							v_line.visibility = View.VISIBLE
							iv_shortLine.visibility = View.VISIBLE

							el_reason.collapse()

							cv_patientProfile.cardElevation = 0f

							initializeViews()

							retrieveMessages(requestId, pageNo)

							status = request.status

							checkInternetConnection()

							prepareConditionViews()

						}, Consumer<Throwable> { it.printStackTrace() }))

			}
			else{
				Log.e("notifs", "consultation")
				dialogbar!!.show()
				profileViews()
				initializeViews()
				retrieveMessages(requestId, pageNo)
				checkInternetConnection()

			}
		}


		iv_attachment.setOnClickListener {
			if (isActiveNetwork && isConnectedNet) {
				if (isMessageSent) {
					showChooseUploadMethod()
				} else Toast.makeText(mContext, "Message on queue, please wait...", Toast.LENGTH_SHORT).show()

			} else Toast.makeText(mContext, "Can't send message because you don't have internet connection.", Toast.LENGTH_SHORT).show()

		}

		btn_accept.setOnClickListener{
			if (type == REQUEST_CHAT)
				showBottomAcceptConsultSheet()
			else
				showBottomAcceptSheet()
		}

		btn_decline.setOnClickListener{
			if (isActiveNetwork && isConnectedNet) showBottomDeclineSheet()
			else Toast.makeText(mContext, "Can't decline because you don't have internet connection.", Toast.LENGTH_SHORT).show()
		}

		ll_ping_consult.setOnClickListener {
			dialogbar?.show()
		}

		btn_done.setOnClickListener{
			if (isActiveNetwork && isConnectedNet) doneDialog()
			else Toast.makeText(mContext, "Can't done because you don't have internet connection.", Toast.LENGTH_SHORT).show()
		}

		// Returning true consumes the whole gesture, so ACTION_UP reaches this listener and
		// recording can be stopped when the press ends.
		iv_record.setOnTouchListener { v, event ->

			when(event?.action) {

				MotionEvent.ACTION_DOWN -> {
					if (isActiveNetwork && isConnectedNet) {

						if (isMessageSent) {

							clickDuration = System.currentTimeMillis()

							if (clickDuration!! > longClickDuration) {
								// Recording starts only when the permissions are already granted.
								// Otherwise checkAndRequestPermissions asks for them and this
								// press does nothing.
								if (checkAndRequestPermissions()) startRecording()
							}
							else Toast.makeText(mContext, "Press and hold to record.", Toast.LENGTH_SHORT).show()

						} else Toast.makeText(mContext, "Message on queue, please wait...", Toast.LENGTH_SHORT).show()

					} else Toast.makeText(mContext, "Can't send message because you are offline.", Toast.LENGTH_SHORT).show()
				}

				MotionEvent.ACTION_UP -> {

					// performClick keeps the view's click and accessibility handling working,
					// because the touch listener takes the event first.
					v?.performClick()

					// Recording stops on release only under the same network and queue conditions
					// that allowed it to start.
					if (isActiveNetwork && isConnectedNet) {

						if (isMessageSent) {
							stopRecording()
						}
					}
				}

			}

			true
		}

		tv_send.setOnClickListener {
			if (isActiveNetwork && isConnectedNet) {

				if (et_message.text.isNotEmpty()) {

					if (isMessageSent) {

						if (from == "consultation") {
							Log.e("firstMessage", "yes")

							if (request.status?.equals(ConsultationStatus.NEW.toString())!!) Log.e("firstMessage", "new")
						}

						updateCurrIndex(-1)

						// While this flag is false, further text sends, attachments and recordings
						// are refused with the "on queue" toast.
						isMessageSent = false
						tv_send.setTextColor(ContextCompat.getColor(mContext, R.color.rate_unfilled))


						val localMessage = rtmClient.createMessage()
						isAudio = false
						isText = true

						localMessage.text = et_message.text.toString().trim()
						val messageBean = MessageBean(mUid, localMessage, true, false, false, getCurrentTimeAndDate())
						// The message is marked read straight away when someone besides this user
						// is in the channel.
						messageBean.isRead = mChannelMemberCount > 1

						// messageList is ordered newest first, so index 0 is the bottom of the
						// reversed conversation and the list scrolls to position 0.
						if(messageList.size > 0) {
							val messages = messageList[0].message
							val msg = messages.text

							// keep the other user's typing indicator at the top
							if (msg == "User is typing" && !messageList[0].isBeSelf) {

								messageList.add(1, messageBean)
								ra.notifyItemInserted(1)
							}
							else{
						messageList.add(0, messageBean)
						ra.notifyItemInserted(0)
							}
					}
						else{
							messageList.add(0, messageBean)
							ra.notifyItemInserted(0)
						}

						// The input text is read and trimmed twice before it is cleared below, so
						// the saved copy and the sent copy match.
						saveMessage(et_message.text.toString().trim())
						sendChannelMessage(localMessage)

						rv_conversation.scrollToPosition(0)

						et_message.setText("")

					} else Toast.makeText(mContext, "Message on queue, please wait...", Toast.LENGTH_SHORT).show()

				} else Toast.makeText(mContext, "Please input message.", Toast.LENGTH_SHORT).show()

			} else Toast.makeText(mContext, "Can't send message because you are offline.", Toast.LENGTH_SHORT).show()

		}

	}
}
