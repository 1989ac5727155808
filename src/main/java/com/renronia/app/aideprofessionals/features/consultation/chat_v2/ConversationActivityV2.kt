/*
 * Runs the chat screen for one request between the signed-in account (prefs mpId) and a patient.
 * It loads the request and its message history over the REST API, joins a real-time messaging
 * channel named after the request id, and shows messages newest-first in a reversed RecyclerView.
 * onCreate reads the launch extras and starts getMpDetails, which fills mUid and mChannelName and
 * then runs doLogin, createAndJoinChannel and getChannelMemberList in that order. Typed text is
 * added to messageList, stored with saveMessage and broadcast with sendChannelMessage; images,
 * PDFs and voice notes are first uploaded to S3 by uploadImage and then sent the same way as a
 * prefixed text that carries the object URL. The isMessageSent flag allows only one send at a
 * time, and prepareConditionViews chooses the visible controls from status, mpAccepted, isDone and
 * from.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.CreateMessageMutation
import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.renronia.app.aideprofessionals.GetUserCognitoQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.SubscribeToNewMessageSubscription
import com.renronia.app.aideprofessionals.UpdateReadMessageMutation
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.consultation.Notification
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.MessageHistory
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.OnlineTime
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.UpdateUnreads
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.SaveMessage
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleRequest
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.rtmtutorial.ChatManager
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.utils.MessageUtil
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.helper.PicassoEngine
import com.renronia.app.aideprofessionals.helper.StringFormatter
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.renronia.app.aideprofessionals.type.MessageType
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.renronia.app.aideprofessionals.ui.request.ThumbnailAdapter
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.util.IOUtils
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.codesgood.views.JustifiedTextView
import com.google.gson.Gson
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickClick
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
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
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_conversation.*
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Implements ConnectivityReceiver.ConnectivityReceiverListener so that onNetworkConnectionChanged
 * is called once onResume registers this instance as the receiver's listener.
 */
class ConversationActivityV2 : AppCompatActivity(),
    ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * onCreate creates and registers this listener, and onDestroy unregisters the same instance,
     * so the field must not be replaced between those two calls.
     */
    private var mClientListener: RtmClientListener? = null

    private lateinit var chatManager: ChatManager
    /**
     * Stays null until createAndJoinChannel succeeds in creating a channel, and
     * leaveAndReleaseChannel sets it back to null; every send and member query goes through ?. and
     * does nothing while it is null.
     */
    private var mRtmChannel: RtmChannel? = null
    lateinit var rtmClient: RtmClient
    /**
     * This lateinit field is filled only by profileViews or by the notification fetch in onCreate.
     * Any code that reads it earlier throws UninitializedPropertyAccessException, for example the
     * consultation status check in the send handler and the conversation_id in saveMessage.
     */
    lateinit var request: Request
    lateinit var ra: ConversationAdapterV2
    private var s3Client: AmazonS3Client? = null
    /**
     * initializeUploadImage assigns this field, and onCreate calls initializeUploadImage before
     * any listener that can start an upload is attached.
     */
    lateinit var transferUtility: TransferUtility
    private var subscriptionWatcher: AppSyncSubscriptionCall<SubscribeToNewMessageSubscription.Data>? = null
    private var fileName: String? = null
    private var imageFileName: String? = null
    /**
     * photoFile is the file the camera writes its next capture into, and temporaryFile holds the
     * last capture that finished with RESULT_OK, so a cancelled capture can put it back.
     */
    private var photoFile: File? = null
    private var temporaryFile: File? = null
    private var imageUrlViewPagerAdapter: ImageViewPagerAdapter? = null
    private var imageViewPagerAdapter: ImageFileViewPagerAdapter? = null

    /**
     * The request codes passed to startActivityForResult (PDF, gallery choose, camera capture) are
     * matched in onActivityResult. The permission codes are matched in onRequestPermissionsResult,
     * so each pair of caller and handler must use the same constant.
     */
    private val REQUEST_CODE_PDF = 666
    private val REQUEST_CODE_CHOOSE = 23
    private val PERMISSION_EXTERNAL_STORAGE = 101
    private val PERMISSION_REQUEST_CAMERA = 102
    private val PERMISSION_REQUEST_READ_EXTERNAL = 55
    private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 105
    private val PERMISSION_REQUEST_AUDIO = 100
    private val l_uri = ArrayList<Uri>()
    /**
     * Each gallery pick in onActivityResult appends its Uri here, and nothing in the code shown
     * removes entries.
     */
    private var imageList: MutableList<Uri> = mutableListOf()

    private val RECORD_AUDIO_REQUEST_CODE = 123
    private val mHandler : Handler = Handler()
    private val longClickDuration :Int = 500
    private var clickDuration: Long? = 0
    lateinit var mContext: Context
    private lateinit var mLayoutManager: LinearLayoutManager
    private var convo_id: String? = ""
    var username: String? = ""
    var fromNotif = false
    /**
     * Holds the messages with the newest at index 0. initializeViews passes this same list object
     * to the adapter, so every change to it must be followed by a notify call on that adapter.
     */
    var messageList = mutableListOf<MessageBean>()
    private var isText: Boolean = false
    private var isAudio: Boolean = false
    private var audioFile: String = ""
    private var mRecorder: MediaRecorder? = null
    private var totalItemCount: Int = 0
    private var loading = true
    private var visibleItemCount: Int = 0
    private var isStart: Boolean = false
    private var nextToken: String = ""
    @JvmField var lastProgress = 0
    private var isDone = false
    /**
     * -1 means no row is marked; the send handler resets it to -1 before it inserts a new row at
     * the front.
     */
    private var lastIndex = -1
    var isPlaying = false
    @JvmField var mPlayer: MediaPlayer? = null
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    private var audioKey: String = ""
    private var from: String? = null
    var recepientId: String? = null
    private var pastVisiblesItems: Int = 0
    private var al_uri: ArrayList<String>? = null
    private lateinit var mAdapter: UriAdapter
    var requestId: String? = null
    private lateinit var anim_slideDown: Animation
    private lateinit var anim_slideUp: Animation
    /**
     * The !! on these service lookups runs when the activity object is constructed, so
     * AideRxService must already hold proApi and utilApi by then, or the activity fails to
     * instantiate with a NullPointerException.
     */
    val apiPro = AideRxService.proApi!!

    private val apiUtil = AideRxService.utilApi!!

    var titleMpName: String = ""
    private var isImageOpen: Boolean = false
    var mpAccepted = false
    var userId: String? = null
    /**
     * This is the single-send gate. Sending text, picking media, capturing a photo and stopping a
     * valid recording set it to false. Both outcomes of sendChannelMessage and an upload error set
     * it back to true, and while it is false the attach, record and send controls show a "please
     * wait" toast instead of acting.
     */
    var isMessageSent: Boolean = true
    /**
     * The send, attach, record, decline and done actions all require both flags to be true.
     * isActiveNetwork follows the connectivity callback, and isConnectedNet starts true.
     */
    var isConnectedNet: Boolean = true
    var isActiveNetwork = true
    var dialogbar: AlertDialog? = null
    /**
     * Limits "User is typing" to one channel message per typing burst. onTextChanged sets it, and
     * sendChannelMessage clears it when any other message goes out.
     */
    private var isTyping = false
    private var timer: Timer? = null
    var status: String? = null
    /**
     * This is the history page to fetch next. It starts at 1, and the endless scroll listener
     * pre-increments it before each load of older messages.
     */
    private var pageNo: Int = 1
    /**
     * Holds CONSULTATION_CHAT or REQUEST_CHAT after startup, and the accept button uses it to
     * choose which confirmation to show.
     */
    private var type = ""
    private val CONSULTATION_CHAT = "consultation_chat"
    private val REQUEST_CHAT = "request_chat"

    /**
     * Every change makes the banner visible. Offline shows the offline text and color, and back
     * online shows "Connecting ..." in the connecting color. isActiveNetwork stores the latest
     * state for the send gates.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        val tv_connectionStatus = findViewById<TextView>(R.id.tv_connectionStatus)
        tv_connectionStatus.visibility = View.VISIBLE
        isActiveNetwork = isConnected
        if (!isActiveNetwork) {

            tv_connectionStatus.text = "Offline"
            tv_connectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.offline))
        } else if (isActiveNetwork) {
            isConnectedNet = false
            tv_connectionStatus.text = "Connecting ..."
            tv_connectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.connecting))
        } else {
            tv_connectionStatus.text = "Connecting ..."
            tv_connectionStatus.setBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.connecting
                )
            )
        }
    }

    /**
     * Collects every Rx subscription started by this screen (loads, saves, status updates and
     * notifications) in one container.
     */
    val cd = CompositeDisposable()

    private val apiProv2 = AideRxService.proV2Api!!

    /**
     * These fields are static and shared by every instance of the activity. Each onCreate points
     * activity at the newest instance, getMpDetails overwrites mUid and mChannelName, and
     * showToast reads activity instead of the current this.
     */
    companion object {
        val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
        lateinit var activity: Activity
        var mPeerId: String = ""
        private var mChannelName: String = ""
        private var mUid: String = ""
        /**
         * Starts at 1 (only this user) and is reset to 1 on login. getChannelMemberList then sets
         * it to the real count, and a value above 1 marks each newly sent message as read at once.
         */
        var mChannelMemberCount: Int = 1
        private var enableOfflineMsg: Boolean = true
        private var mIsInChat: Boolean = true
        private var mIsPeerToPeerMode: Boolean = true
    }

	/**
	 * Setup order matters here. The views and extras are read first, then the chat manager
	 * listener is registered, then the asynchronous login chain starts in getMpDetails, and only
	 * then does the code branch on whether the screen was opened from a notification.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_conversation)

		mContext = this
		activity = this

		// The prefs flag reports that a conversation is on screen. onPause clears it, and so does
		// every call to isDestroyed.
		AIDE.prefs?.isConvoPresented = true

		// This is one non-cancelable "please wait" dialog reused across the screen. It is shown
		// during profile and status loads, and profileViews and the status update callbacks
		// dismiss it.
		val builder = AlertDialog.Builder(mContext)
		builder.setCancelable(false)
		builder.setView(R.layout.dialog_please_wait)
		dialogbar = builder.create()

		// Every read below uses intent.extras!!, so the launching intent must carry an extras
		// bundle even when some keys are missing. Missing strings become null, except request_id
		// and type, which default to "".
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
		// AIDE.mChatManager must already exist, because the !! throws otherwise. The RTM client
		// from it is used to create every message and channel on this screen.
		rtmClient = chatManager.rtmClient

		// Passes the companion's enableOfflineMsg flag, which starts true, to the chat manager
		// before any login.
		chatManager.enableOfflineMessage(enableOfflineMsg)

		mClientListener = MyRtmClientListener()
		chatManager.registerListener(mClientListener!!)

		mPeerId = ""

		// This only starts the chain. The name fetch, RTM login and channel join all finish later
		// on callbacks, so the channel can still be null when the first messages are typed.
		getMpDetails()

		initializeAnimations()

		setImageListeners()

		// Must run before any upload can begin, because uploadImage uses the lateinit
		// transferUtility that this call builds.
		initializeUploadImage()


		// Both server calls fire on every onCreate. updateUnreadMessages needs a non-null convo_id
		// at this point, because it applies !! to that field.
		updateUnreadMessages()
		updateOnlineTime()


		// When the screen is not opened from a notification, the extras already carry the data, so
		// the views, history, status layout and profile load can start right away.
		if (!fromNotif) {
			Log.e("notifs", "not from notifs")

			initializeViews()

			retrieveMessages(requestId, pageNo)

			checkInternetConnection()

			prepareConditionViews()
			profileViews()

			// Any value other than "request", null included, is treated as a consultation, which
			// shows the wait dialog until profileViews dismisses it.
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
				// In this notification path, username, userId and convo_id are not trusted from
				// the extras. The request is fetched first, and the views, history and status
				// layout are only set up once it arrives.
				cd.add(apiPro.getSingleRequest(RequestId(requestId)).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(Consumer<GetSingleRequest> { singleRequest ->

							username = singleRequest.payload.profile?.first_name + " " + singleRequest.payload.profile?.middle_name + " " + singleRequest.payload.profile?.last_name
							// The full name built above uses string templates, so a missing middle
							// name shows as the text "null" between the first and last names.
							userId = singleRequest.payload.user_id
							// conversation_id and status are read from the request field, which is
							// set from the fetched payload here.
							request = singleRequest.payload
							convo_id = request.conversation_id

							tv_name.text = "${singleRequest.payload.profile?.first_name} ${singleRequest.payload.profile?.last_name}"
							tv_gender.text = singleRequest.payload.profile?.gender
							// The patient profile must include a birthdate, because the !! throws
							// inside the success callback otherwise.
							tv_age.text = "${DateFormatter.getAgeInt(request.profile?.birthdate!!).toInt()} years old"

							v_line.visibility = View.VISIBLE
							iv_shortLine.visibility = View.VISIBLE

							el_reason.collapse()

							cv_patientProfile.cardElevation = 0f

							// In this path the RecyclerView adapter and the typing watcher exist
							// only after the response arrives, so list updates that come earlier
							// have no adapter to notify.
							initializeViews()

							retrieveMessages(requestId, pageNo)

							status = request.status

							checkInternetConnection()

							prepareConditionViews()

						}, Consumer<Throwable> { it.printStackTrace() }))

			}
			else{
				// A consultation opened from a notification relies on profileViews to set request
				// and status and to call prepareConditionViews once the fetch returns.
				Log.e("notifs", "consultation")
				dialogbar!!.show()
				profileViews()
				initializeViews()
				retrieveMessages(requestId, pageNo)
				checkInternetConnection()

			}
		}


		// Opening the attachment chooser requires both network flags and an empty send queue.
		iv_attachment.setOnClickListener {
			if (isActiveNetwork && isConnectedNet) {
				if (isMessageSent) {
					showChooseUploadMethod()
				} else Toast.makeText(mContext, "Message on queue, please wait...", Toast.LENGTH_SHORT).show()

			} else Toast.makeText(mContext, "Can't send message because you don't have internet connection.", Toast.LENGTH_SHORT).show()

		}

		// type was set during onCreate to REQUEST_CHAT or CONSULTATION_CHAT, which decides the
		// confirmation used here.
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

		// The handler returns true for every event, which consumes the whole gesture so that
		// ACTION_UP is delivered to this same listener and can stop the recording.
		iv_record.setOnTouchListener { v, event ->

			when(event?.action) {

				MotionEvent.ACTION_DOWN -> {
					if (isActiveNetwork && isConnectedNet) {

						if (isMessageSent) {

							clickDuration = System.currentTimeMillis()

							if (clickDuration!! > longClickDuration) {
								// If any of the storage or audio permissions is missing, this
								// press only triggers the permission prompt and nothing is
								// recorded. The result handler then asks the user to hold the
								// button again.
								if (checkAndRequestPermissions()) startRecording()
							}
							else Toast.makeText(mContext, "Press and hold to record.", Toast.LENGTH_SHORT).show()

						} else Toast.makeText(mContext, "Message on queue, please wait...", Toast.LENGTH_SHORT).show()

					} else Toast.makeText(mContext, "Can't send message because you are offline.", Toast.LENGTH_SHORT).show()
				}

				MotionEvent.ACTION_UP -> {

					// performClick is called on release so that accessibility services see the
					// touch gesture as a click.
					v?.performClick()

					if (isActiveNetwork && isConnectedNet) {

						if (isMessageSent) {
							stopRecording()
						}
					}
				}

			}

			true
		}

		// Sending needs both network flags, non-empty input and an open send gate, and each failed
		// check shows its own toast.
		tv_send.setOnClickListener {
			if (isActiveNetwork && isConnectedNet) {

				if (et_message.text.isNotEmpty()) {

					if (isMessageSent) {

						if (from == "consultation") {
							Log.e("firstMessage", "yes")

							if (request.status?.equals(ConsultationStatus.NEW.toString())!!) Log.e("firstMessage", "new")
						}

						// The new row goes in at the front and shifts every position by one, so
						// the stored row index is cleared rather than left pointing at the wrong
						// row.
						updateCurrIndex(-1)

						// Closes the send gate until the channel send reports back, and greys out
						// the send label.
						isMessageSent = false
						tv_send.setTextColor(ContextCompat.getColor(mContext, R.color.rate_unfilled))


						val localMessage = rtmClient.createMessage()
						isAudio = false
						isText = true

						localMessage.text = et_message.text.toString().trim()
						// A message counts as read as soon as it is sent when more than one member
						// was in the channel at the last count.
						val messageBean = MessageBean(mUid, localMessage, true, false, false, getCurrentTimeAndDate())
						messageBean.isRead = mChannelMemberCount > 1

						// With reverseLayout, index 0 is drawn next to the input. When index 0
						// holds the peer's typing placeholder, the new message goes to index 1 and
						// the placeholder stays where it is.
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

						// The list is updated before either network call, so the message appears
						// even if saving or sending fails. The trimmed text is stored on the
						// server first and then broadcast to the channel.
						saveMessage(et_message.text.toString().trim())
						sendChannelMessage(localMessage)

						rv_conversation.scrollToPosition(0)

						// Clearing the field calls onTextChanged with empty text, which the typing
						// watcher ignores, so no extra typing signal is sent.
						et_message.setText("")

					} else Toast.makeText(mContext, "Message on queue, please wait...", Toast.LENGTH_SHORT).show()

				} else Toast.makeText(mContext, "Please input message.", Toast.LENGTH_SHORT).show()

			} else Toast.makeText(mContext, "Can't send message because you are offline.", Toast.LENGTH_SHORT).show()

		}

	}

    /**
     * Marks the loaded request as OPEN on the server. On success it closes the wait dialog and
     * calls profileViews, which fetches the request again and redraws the header and the status
     * layout.
     */
    fun openChatRequest(){

        cd.add(apiPro.updateRequestStatus(
            UpdateRequestStatus(request.id!!,
                ConsultationStatus.OPEN.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    dialogbar!!.dismiss()
                    profileViews()
                },
                { e ->
                    Log.e("updateDecline", "failed")
                    dialogbar!!.dismiss()
                    Toast.makeText(mContext, "Failed to update request.",
                        Toast.LENGTH_SHORT).show()
                }
            ))
    }

    /**
     * The status sent to the server decides the toast: DECLINED gives the decline message and any
     * other value gives the completed message. Both success paths finish the activity, and a
     * failure leaves the screen open with an error toast.
     */
    fun updateRequestChatStatus(status: String, is_discount_granted: Boolean? = null){

        cd.add(
            apiPro.updateRequestStatus(
                UpdateRequestStatus(request.id!!, status, is_discount_granted))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    dialogbar!!.dismiss()
                    Log.e("updateDecline", "success")
                    if (status.equals(ConsultationStatus.DECLINED.toString())) {
                        Toast.makeText(this.mContext, "You declined this chat request",
                            Toast.LENGTH_SHORT).show()
                        finish()
                    } else { // Completed
                        Toast.makeText(this.mContext, "You completed this chat request",
                            Toast.LENGTH_SHORT).show()
                        finish()
                    }


                },
                { e ->
                    Log.e("updateDecline", "failed" + e.message)
                    dialogbar!!.dismiss()
                    Toast.makeText(mContext, "Failed to update request. Please ensure you are connected with stable internet.",
                        Toast.LENGTH_SHORT).show()
                }
            ))
    }


    /**
     * Builds the S3 client from cached Cognito credentials for the configured identity pool in the
     * AP_SOUTHEAST_1 region, then wraps it in a TransferUtility.
     */
    fun initializeUploadImage() {
        val credentialsProvider = CognitoCachingCredentialsProvider(
            applicationContext,
            Constants.IDENTITY_POOL_ID,
            Regions.AP_SOUTHEAST_1)
        s3Client = AmazonS3Client(credentialsProvider)
        setTransferUtility()
    }

    /**
     * The TransferUtility takes its configuration from the AWSMobileClient singleton and sends
     * uploads through the s3Client built just before this call.
     */
    private fun setTransferUtility() {
        transferUtility =
            TransferUtility.builder()
                .context(applicationContext)
                .awsConfiguration(AWSMobileClient.getInstance().configuration)
                .s3Client(s3Client)
                .build()
    }

    /**
     * Finds the first message whose text contains folderName and attaches the parsed URL and the
     * folder to it. Later matches are left unchanged because of the break.
     */
    fun updateMessageList(url:String, folderName: String) {
        for (index in messageList) {
            if (index.message.text.contains(folderName)) {
                Log.e("audioOnat", "updateMessageList in if")
                index.imageList = Uri.parse(url)
                index.folderName = folderName
                Log.e("audioOnat",
                    "updateDurationList imageList = ${index.imageList.toString()}\nfoldername= ${folderName}")
                break
            }
        }
    }

    /**
     * Stores a duration string on the first message whose text contains folderName only.
     */
    fun updateDurationList(duration:String, folderName: String) {
        for (index in messageList) {
            if (index.message.text.contains(folderName)) {
                Log.e("audioOnat", "updateDurationList in if")
                index.audioDuration = duration
                Log.e("audioOnat", "updateDurationList duration = ${index.audioDuration}")
                break
            }
        }
    }

    /**
     * Unlike the two methods above, this has no break, so every message whose text contains
     * folderName gets the new isPlaying value. pos is not read.
     */
    fun updateMessageAudioList(isplay:Boolean, folderName: String, pos:Int) {
        for (index in messageList) {
            if (index.message.text.contains(folderName)) {
                Log.e("audioOnat", "updateMessageAudioList in if")
                index.isPlaying = isplay
                Log.e("audioOnat", "updateDurationList isplay = ${index.isPlaying}")
            }
        }
    }

    /**
     * Sets isPaused on every matching message, the same way updateMessageAudioList sets isPlaying.
     */
    fun updateIsPaused(isplay:Boolean, folderName: String, pos:Int) {
        for (index in messageList) {
            if (index.message.text.contains(folderName)) {
                Log.e("audioOnat", "updateIsPaused in if")
                index.isPaused = isplay
                Log.e("audioOnat", "updateDurationList isplay = ${index.isPaused}")
            }
        }
    }

    fun updateIndex(pos: Int) {
        ra.notifyItemChanged(pos)
    }

    /**
     * Sets both isPlaying and isPaused on every message to the one value passed in, then redraws
     * the whole list with notifyDataSetChanged.
     */
    fun markallAudioStop(isplay: Boolean) {
        for (index in messageList) {
            index.isPlaying = isplay
            index.isPaused = isplay
        }
        ra.notifyDataSetChanged()
    }

    fun refreshAdapter() {
        ra.notifyDataSetChanged()
    }

    fun updateCurrIndex(index: Int) {
        lastIndex = index
    }

    fun updateLastProgress(progress: Int) {
        lastProgress = progress
    }

    fun updateMPlayer(player: MediaPlayer?) {
        mPlayer = player
    }

    fun updateIsPlaying(isPlay: Boolean) {
        isPlaying = isPlay
    }

    /**
     * These getters and the update methods above read and write the shared playback state: the
     * current row, the last progress, the player and the playing flag.
     */
    fun getMPlayer(): MediaPlayer? {
        return mPlayer
    }

    fun currIndex(): Int {
        return lastIndex
    }

    fun getIsPlaying(): Boolean {
        return isPlaying
    }

    fun getLastProgress(): Int {
        return lastProgress
    }

    /**
     * Uploads one local file and, once the upload completes, turns it into a chat message.
     * Example: requestId "r1", fileName "1700" and ext ".jpg" give the object key "r1/1700.jpg".
     */
    private fun uploadImage(fileName: String, ext: String, file: File ,isAudio: Boolean, isFile: Boolean,displayName:String,fileSize:String
    ) {

        val key = "$requestId/$fileName$ext"
        var objectMetadata: ObjectMetadata? = null

        Log.e("upload",key + " " + file)

        // Audio is tagged audio/mp3 and PDFs application/pdf. Images get no metadata object, so
        // the next step uses the upload overload without metadata.
        if (isAudio) {
            objectMetadata = ObjectMetadata()
            objectMetadata.setHeader("Content-Type", "audio/mp3")
        }

        if (isFile) {
            objectMetadata = ObjectMetadata()
            objectMetadata.setHeader("Content-Type", "application/pdf")
        }

        val transferObserver: TransferObserver =
            if(isAudio || isFile)
                transferUtility.upload(
                    "aide-chat",
                    key,
                    file,
                    objectMetadata
                )
            else
                transferUtility.upload(
                    "aide-chat",
                    key,
                    file
                )


    // Sending the message to remote users
    transferObserver.setTransferListener(object: TransferListener {
        // The listener can fire for several transfer states, and only COMPLETED builds and sends
        // the message; the other states are ignored.
        override fun onStateChanged(id: Int, state: TransferState) {
            if(TransferState.COMPLETED == state){
                Log.e("upload", "completed!")
                // The object URL comes from the same bucket and key that were uploaded.
                val s3Url = s3Client!!.getUrl("aide-chat", key).toString()
                val loadingMessage = rtmClient.createMessage()
                // The message text starts with a marker that tells the kind of attachment. Audio
                // uses "recording>>url", a file uses "size>>… | file>>url | filename>>…" and an
                // image uses "image>>url".
                if(isAudio)
                    loadingMessage.text = "recording>>$s3Url"
                else if(isFile)
                    loadingMessage.text = "size>>${fileSize} | file>>$s3Url | filename>>$displayName"
                else
                    loadingMessage.text = "image>>$s3Url"

                var messageBean =
                    MessageBean(mUid,
                        loadingMessage,
                        true,
                        false,
                        false,
                        getCurrentTimeAndDate()
                    )
                messageBean.setRead(mChannelMemberCount > 1)
                // Inserted with the same rule as typed text, so a peer typing placeholder at index
                // 0 stays next to the input.
                if(messageList.size > 0){
                    if(messageList[0].message.text == "User is typing" && !messageList[0].isBeSelf) {
                        messageList.add(1, messageBean)
                        ra.notifyItemInserted(1)
                    }
                    else {
                        messageList.add(0, messageBean)
                        ra.notifyItemInserted(0)
                    }
                }
                else {
                    messageList.add(0, messageBean)
                    ra.notifyItemInserted(0)
                }
                findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
                // The prefixed text is stored on the server and then broadcast. The broadcast
                // callback is what reopens the send gate.
                saveMessage(loadingMessage.text)

                sendChannelMessage(loadingMessage)

                // Only recordings are deleted after upload. Camera photos and picked files stay
                // where they are.
                if(isAudio) {
                    if(file.exists()) {
                        if(file.delete())
                            Log.e("upload", "file deleted")
                        else
                            Log.e("upload", "file not deleted")
                    }
                }
            }
        }
        override fun onProgressChanged(id: Int, current: Long, total: Long) { }
        // A failed upload never reaches sendChannelMessage, so the gate is reopened here so the
        // user can try again.
        override fun onError(id: Int, ex: Exception) {
            Log.e("upload", "failed " + ex.message)
            isMessageSent = true
            Toast.makeText(mContext, "Failed to send the attachment. Please try again.", Toast.LENGTH_SHORT).show()
        }
    })
}

     fun updateUnreadCount(messageId:String,createdAt: String) {
        val mutationCall = UpdateReadMessageMutation.builder()
            .messageId(messageId).conversationId(convo_id).createdAt(createdAt).build()
        val appsyncCallback = object : GraphQLCall.Callback<UpdateReadMessageMutation.Data>() {
            override fun onResponse(response: Response<UpdateReadMessageMutation.Data>) {
            }

            override fun onFailure(e: ApolloException) {
            }
        }

    }


    fun sendMessage(message : String, folderName: String,fileName: String){
        // The notification text depends on the mode flags. isText sends the typed message, isAudio
        // sends "Sent an audio", and anything else is treated as an image.
        var notifText = ""

        if(isText){
            notifText = message
            CreateMessageMutation.builder().conversationId(convo_id!!)
                .content(notifText).authorId(AIDE.prefs?.cognitoId!!)
                .recepientId(recepientId).requestId(requestId!!).build()
        }
        else if(isAudio) {
             notifText = "Sent an audio"
             CreateMessageMutation.builder().conversationId(convo_id!!)
                   .content("Sent an audio").messageType(MessageType.AUDIO)
                   .fileName(fileName).folderName(folderName)
                   .authorId(AIDE.prefs?.cognitoId!!)
                   .recepientId(recepientId).requestId(requestId!!).build()
        }
        else{
            notifText = "Sent an image"
            CreateMessageMutation.builder().conversationId(convo_id!!)
                .content("Sent an image").messageType(MessageType.IMAGE)
                .fileName(fileName).folderName(folderName)
                .authorId(AIDE.prefs?.cognitoId!!)
                .recepientId(recepientId).requestId(requestId!!).build()
        }
        // The notification goes to Constants.AIDE with the account's full name as the title, along
        // with the user, request, conversation ids and the chat type.
        postChatNotif(Constants.AIDE, titleMpName, notifText, userId.toString(),
            requestId.toString(), convo_id.toString(), type )
    }

    /**
     * Logs the notification as JSON, then posts the same values to the util API, where the outcome
     * is only logged.
     */
    fun postChatNotif(to: String, title: String, message: String, userId: String, requestId: String, convoId: String, type: String){
        Log.e("chatnotif", Gson().toJson(Notification(to, title, message, userId, requestId, convoId, type)).toString())
        cd.add(apiUtil.postChatNotifs(Notification(to, title, message, userId, requestId, convoId, type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { Log.e("chatnotif", "sent") },
                { e -> Log.e("chatnotif", "failed " + e.message) }
            ))
    }

    /**
     * Starts the login chain. mUid joins the first and last name and the mpId with a comma, for
     * example "First Last,42", and the channel name is the request id, so requestId must already
     * be set from the extras.
     */
    private fun getMpDetails(){
        cd.add(
            apiPro.getMp(
                Id(AIDE.prefs?.mpId!!)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->

                titleMpName = "${data.payload!!.first_name} ${data.payload.middle_name} ${data.payload.last_name}"
                mUid = "${data.payload.first_name} ${data.payload.last_name},${AIDE.prefs!!.mpId}"
                mChannelName = requestId!!

                // Login can only start after this response, because doLogin uses the mUid built
                // just above.
                doLogin()

            },
            { e -> Log.e("getMpDetails", "failed " + e.message) }
        )
        )
    }

    /**
     * Sets up the toolbar, the message list, paging and the typing signal. handleStatus later
     * replaces the toolbar title chosen here whenever prepareConditionViews runs.
     */
    fun initializeViews(){
        val myToolbar = findViewById<Toolbar>(R.id.app_bar)
        if(from.equals("consultation")) myToolbar.title = "E-Consultation" else myToolbar.title = "Chat"
        setSupportActionBar(myToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        myToolbar.setNavigationOnClickListener { onBackPressed() }

        // The adapter receives messageList itself, not a copy, which is why the rest of the code
        // changes that list and then calls notify.
        ra = ConversationAdapterV2(mContext,messageList)

        mLayoutManager = LinearLayoutManager(mContext)
        // reverseLayout draws index 0 at the bottom next to the input, so inserting at 0 adds the
        // newest message and appending older pages extends the list upward.
        mLayoutManager.reverseLayout = true

        mLayoutManager.stackFromEnd = true

        //attach layout manager and adapter to recycler view
        rv_conversation.layoutManager = mLayoutManager
        rv_conversation.adapter = ra

        //uri adapter initialization
        mAdapter = UriAdapter(mContext)

        // Each time the user scrolls toward the oldest loaded message, the next history page is
        // requested. Pages after the first are added to the end of messageList.
        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                retrieveMessages(requestId,++pageNo)
            }

            override fun onHide() { }

            override fun onShow() {
            }
        }

        rv_conversation.addOnScrollListener(scrollListener)

        // The first non-empty change after a send broadcasts a single "User is typing" message.
        // isTyping blocks any more until a real message is sent.
        et_message.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(!isTyping && s.toString().isNotEmpty()){
                    isTyping = true

                    rtmClient.createMessage().apply {
                        text = "User is typing"
                    }.also { sendChannelMessage(it) }
                }
            }

        })
    }

    private fun initializeAnimations(){
        anim_slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        anim_slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }

    /**
     * Sets up the full-screen image viewer and the ID panel. The close icon hides the viewer and
     * clears isImageOpen, and onBackPressed checks isImageOpen before leaving.
     */
    private fun setImageListeners(){
        rv_thumbnails.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        iv_close.setOnClickListener {
            rl_viewImages.visibility = View.GONE
            isImageOpen = false
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        iv_closeSeniorCD.setOnClickListener {
            rl_idsForDiscountCD.startAnimation(anim_slideDown)
            rl_idsForDiscountCD.visibility = View.GONE
        }
        // The "view identification" link stays disabled until getSignedImagesIds has loaded the
        // signed ID images into the pager.
        tv_viewIdentificationCD.isEnabled = false
        tv_viewIdentificationCD.setOnClickListener(View.OnClickListener{
            rl_idsForDiscountCD.visibility = RelativeLayout.VISIBLE
            rl_idsForDiscountCD.startAnimation(anim_slideUp)

        })
        viewPagerSeniorcD.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }
    /**
     * Shows local files in the full-screen pager and sets isImageOpen, so the back button is
     * ignored until the viewer is closed.
     */
    fun viewImages(images:List<File>){
        rl_viewImages.visibility = RelativeLayout.VISIBLE
        imageViewPagerAdapter = ImageFileViewPagerAdapter(mContext, images,viewPager)
        viewPager.adapter = imageViewPagerAdapter
        isImageOpen = true
    }
    /**
     * Does the same as viewImages for remote image URLs, using the URL-based pager adapter.
     */
    fun viewUrlImages(images:List<String>){
        rl_viewImages.visibility = RelativeLayout.VISIBLE
        imageUrlViewPagerAdapter= ImageViewPagerAdapter(mContext, images,viewPager)
        viewPager.adapter = imageUrlViewPagerAdapter
        isImageOpen = true
    }


    /*
    image picker dialog
     */

    fun chooseMode(){
        // A separate picker dialog with camera and gallery choices. The gallery choice needs read
        // permission first, and the camera choice goes through the camera and storage permission
        // chain.
        val dialog = PickImageDialog.build(PickSetup()
            .setTitle("Upload Photo.")
            .setTitleColor(ContextCompat.getColor(mContext, android.R.color.black))
            .setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
            .setCancelText("Cancel")
            .setCancelTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .setButtonTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .setDimAmount(.7f).setFlip(true).setMaxSize(500).setCameraButtonText("Take a Photo")
            .setGalleryButtonText("Photo library").setButtonOrientation(LinearLayoutCompat.VERTICAL)
            .setSystemDialog(false)).apply {
                setOnClick(object : IPickClick {
                    override fun onGalleryClick() {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            launchMatisse()
                        } else {
                            ActivityCompat.requestPermissions(
                                mContext as Activity,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                PERMISSION_REQUEST_READ_EXTERNAL
                            )
                        }
                        dismiss()
                    }

                    override fun onCameraClick() {
                        requestForCamera()
                        dismiss()
                    }
                })
            }.show(this)
    }

    /**
     * Lets the user pick exactly one JPEG, PNG or GIF. The GIF filter limits size to 320 by 320
     * and 5 * K * K bytes, and the result comes back with REQUEST_CODE_CHOOSE.
     */
    fun launchMatisse(){
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
            .countable(true)
            .maxSelectable(1)
            .addFilter(GifSizeFilter( 320, 320, 5* Filter.K * Filter.K))
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.matisse_resolution))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(PicassoEngine())
            .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Each request code continues its own flow. Camera leads to storage and then the capture,
     * storage leads to the capture, read access opens the gallery, and the combined request
     * re-checks all three recording permissions.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestForWriteStorage()
            } else {
                Toast.makeText(
                    mContext,
                    "Sorry, you must enable the permissions in order to proceed",
                    Toast.LENGTH_SHORT).show()

                // A denied camera, storage or audio request closes the whole chat screen. A denied
                // read request only shows a toast.
                finish()
            }
        } else if (requestCode == PERMISSION_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                Toast.makeText(
                    mContext,
                    "Sorry, you must enable the permissions in order to proceed",
                    Toast.LENGTH_SHORT).show()

                finish()
            }
        }
        else if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchMatisse()
            } else {
                Toast.makeText(
                    mContext,
                    "cant access",
                    Toast.LENGTH_SHORT).show()
                  }
        }

        else if (requestCode == PERMISSION_REQUEST_AUDIO) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestAudioPermissions()
            } else {
                Toast.makeText(
                    mContext,
                    "Sorry, you must enable the permissions in order to proceed",
                    Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        else if(requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS){
            // Every permission starts as granted, so permissions that were not part of this prompt
            // pass the check. Example: if only RECORD_AUDIO was requested and granted, the two
            // storage entries keep their default and the check succeeds.
            val perms = HashMap<String, Int>()
            // Initial
            perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[android.Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED

            if (grantResults.isNotEmpty()) {
                // The real results overwrite the defaults in the map by matching each permission
                // to its grant result.
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]
                // Check for storage and audio recording permissions
                if (perms[android.Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[android.Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED
                ) {
                    // All Permissions Granted
                    Log.d("permission", "sms & location services permission granted")
                    Toast.makeText(mContext, "Please Hold again to record.",Toast.LENGTH_SHORT).show()
                } else {
                    // Permission Denied
                    Log.d("permission", "Some permissions are not granted ask again ")
                    // proceed again to check permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.RECORD_AUDIO)) {
                        // OK runs checkAndRequestPermissions again, which prompts once more.
                        // Cancel closes the activity.
                        showDialogOK("Service Permissions are required for this app",
                            DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                    DialogInterface.BUTTON_NEGATIVE -> finish()
                                }
                            })
                    }
                    else {
                        // After a denial, no rationale usually means the system will not show the
                        // prompt again, so the user is offered the app settings page instead.
                        explain("You need to give some mandatory permissions to continue. Do you want to go to app settings?")
                    }
                }
            }
        }

    }



    /*
   taking a  picture from camera
    */

    private fun takePicture() {
        // Creates the output file first and passes its content URI as EXTRA_OUTPUT, so the camera
        // writes the full image there. The capture result then only has to signal success.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            photoFile = createImageFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The FileProvider authority is the package name followed by the picker library's
            // provider suffix, so it must match a provider declared with that authority.
            val photoURI = FileProvider.getUriForFile(mContext,
                "${applicationContext.packageName}.com.vansuita.pickimage.provider",
                photoFile!!)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }


    @Throws(IOException::class)
    fun createImageFile(): File {
        imageFileName =
            "AIDE_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // check exists and create the pictures folder in the external storage
        val storageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) {
            storageDir.mkdirs()
            Log.d("MSG", "Created Directory")
        }
        else
            Log.d("MSG", "Directory Exists")
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * Asks the media scanner to index the new photo so it appears in the device gallery.
     */
    private fun galleryAddPic(mCurrentPhotoPath: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(File(mCurrentPhotoPath))
        mediaScanIntent.data = contentUri
        this.sendBroadcast(mediaScanIntent)
    }

    /**
     * Handles the three pickers. Each successful branch closes the send gate, clears the text and
     * audio flags so the message is treated as media, and calls uploadImage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            if (from.equals("consultation")) {
                Log.e("firstMessage", "yes")
                if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                    Log.e("firstMessage", "new")
                }
            }
            isMessageSent = false
            isText = false
            isAudio = false
            // maxSelectable is 1, so index 0 is the single picked item.
            imageList.add(Matisse.obtainResult(data)[0])

            val currentTime = System.currentTimeMillis()
            // getRealPathFromUri returns the string "false" when it can't resolve a file path, and
            // in that case the Uri's own path is used for the File.
            val realPath = UriAdapter.getRealPathFromUri(mContext, Matisse.obtainResult(data)[0])
            val file = if (realPath == "false") {
                File(Matisse.obtainResult(data)[0].path!!)
            } else {
                Matisse.obtainResult(data).set(0, Uri.parse(realPath))
                File(realPath)
            }
            // The extension is whatever follows the last dot in the Uri path. For example
            // "/x/pic.png" gives ".png", and the upload name is the current time in milliseconds.
            uploadImage(
                "$currentTime",
                "." + Matisse.obtainResult(
                    data
                )[0].path.toString().substring(
                    Matisse.obtainResult(data)[0].path.toString().lastIndexOf(".") + 1
                ),
                file,
                false,
                false,
                "", "")
        }
        else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                if (from.equals("consultation")) {
                    Log.e("firstMessage", "yes")
                    if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                        Log.e("firstMessage", "new")
                    }
                }
                isMessageSent = false
                isText = false
                isAudio = false
                // Keeps this successful capture so that a later cancelled capture can put it back
                // in photoFile.
                temporaryFile = photoFile
                galleryAddPic(photoFile!!.absolutePath)
                // The captured path is also added to the UriAdapter before the upload starts.
                mAdapter.addData(photoFile!!.absolutePath)

                val currentTime = System.currentTimeMillis()
                val file = if (UriAdapter.getRealPathFromUri(mContext, Uri.parse(photoFile!!.absolutePath)) == "false") {
                    File(photoFile!!.absolutePath)
                } else {
                    File(photoFile!!.absolutePath)
                }
                uploadImage("$currentTime",
                    "." + photoFile!!.absolutePath.toString().substring(photoFile!!.absolutePath.toString().lastIndexOf(".") + 1),
                    file,
                    false,
                    false,
                    "", "")

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled capture returns photoFile to the last successful photo instead of
                // the empty file prepared for this attempt.
                if (temporaryFile != null)
                    photoFile = temporaryFile
            }
        }
        else if (requestCode == REQUEST_CODE_PDF && resultCode == RESULT_OK) {
            // Copies the chosen PDF into the cache, reads its size and display name, and uploads
            // it as a file message. Any exception in this block is logged and the upload does not
            // happen.
            try {
                val pdfUri = data!!.data
                val uri = pdfUri.toString()
                val file = setDocumentUri(pdfUri)

                var displayName: String? = null
                var fileSize = 0L
                try {
                    val fileDescriptor: AssetFileDescriptor? =
                        contentResolver.openAssetFileDescriptor(pdfUri!!, "r")
                    // The size comes from the provider's asset descriptor length. When the file is
                    // not found it stays 0, and 0 is what gets formatted.
                    fileSize = fileDescriptor!!.length
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                val fileSizeFormat = StringFormatter.formatFileSize(fileSize)
                if (uri.startsWith("content://")) {
                    var cursor: Cursor? = null
                    try {
                        cursor = contentResolver.query(pdfUri!!, null, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName =
                                cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                        }
                    } finally {
                        cursor!!.close()
                    }
                } else if (uri.startsWith("file://")) {
                    displayName = file?.name
                }

                // The current time in milliseconds plus the copied file's extension, for example
                // "1700.pdf", becomes the upload's display file name.
                val time = "${System.currentTimeMillis()}"
                val ext = "." + file.toString().substring(file.toString().lastIndexOf(".") + 1)

                val displayFile = time + ext
                Log.e("Time Class ", time + ext)
                Log.e("Path", "Path: " + "${request.id}/$time$ext")
                Log.e("Path", "$file")
                val link = "${request.id}/$displayFile"
                Log.d("REQUEST_CODE_PDF", "displayName: $displayName" + "size: $fileSizeFormat")
                // isFile true makes uploadImage tag the upload as application/pdf and send the
                // size and filename message format.
                uploadImage(link,
                    displayFile,
                    file!!,
                    false,
                    true,
                    displayName?:"",
                    fileSizeFormat?:"")
            } catch (e: Exception) {
                Log.e("pdfUpload", "error" + e.message)
            }
        }
    }

    /**
     * Before API 23, or when the camera is already granted, this goes straight to the storage
     * check. Otherwise it requests CAMERA, first showing an explanation dialog whose dismissal
     * triggers the request when a rationale is due.
     */
    private fun requestForCamera() {
        // Check whether this app has access to the camera
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext!!,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            ) {
                // If do not have then request permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext!! as Activity,
                        Manifest.permission.CAMERA
                    )
                ) {
                    // If we should give explanation of requesting permission
                    // Show an alert dialog here with request explanation

                    val alertBuilder =
                        AlertDialog.Builder(mContext!!,
                            R.style.AideAlertDialogStyle)
                    alertBuilder.setTitle(getString(R.string.request_for_camera))
                    alertBuilder.setPositiveButton(android.R.string.ok, null)
                    alertBuilder.setMessage(getString(R.string.camera_note))
                    alertBuilder.setOnDismissListener {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                PERMISSION_REQUEST_CAMERA
                            )
                    }
                    alertBuilder.show()
                } else {
                    ActivityCompat.requestPermissions(
                        mContext!! as Activity, arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_REQUEST_CAMERA
                    )
                }
            } else {
                requestForWriteStorage()
            }
        } else {
            requestForWriteStorage()
        }
    }

    /**
     * This is the second link in the camera chain. Once write access is present it captures right
     * away. Otherwise it asks for it, with an explanation dialog first when a rationale is due,
     * and the result handler then calls takePicture.
     */
    private fun requestForWriteStorage() {
// Check whether this app has access to write external storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    mContext!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // If do not have then request permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext!! as Activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )) {
                    // If we should give explanation of requesting permission
                    // Show an alert dialog here with request explanation

                    val alertBuilder =
                        AlertDialog.Builder(mContext!!,
                            R.style.AideAlertDialogStyle)
                    alertBuilder.setTitle("Storage access needed")
                    alertBuilder.setPositiveButton(android.R.string.ok, null)
                    alertBuilder.setMessage("AIDE needs to access your storage to " +
                            "temporarily save the image you need to take.")
                    alertBuilder.setOnDismissListener {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                PERMISSION_EXTERNAL_STORAGE
                            )
                        }
                    }
                    alertBuilder.show()

                } else {
                    // Request permission
                    ActivityCompat.requestPermissions(
                        mContext!! as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_EXTERNAL_STORAGE
                    )
                }
            } else {
                takePicture()
            }
        } else {
            takePicture()
        }
    }


    /**
     * Records AAC in an ADTS container at 44100 Hz into a file named after the current time in
     * milliseconds. audioKey is reused later as the upload name, so the S3 key matches the local
     * file name.
     */
    private fun startRecording() {
        Toast.makeText(mContext, "Audio recording started.", Toast.LENGTH_SHORT).show()
        mRecorder = MediaRecorder()
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mRecorder!!.setAudioSamplingRate(44100)
        mRecorder!!.setAudioEncodingBitRate(256)
        // On Android 10 and above the recording goes to the app's own Downloads folder. Older
        // versions use the shared public Downloads folder, and both use an Aide/Audios subfolder.
        val root = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()
        else
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
        val myDir = File("$root/Aide/Audios")
        if (!myDir.exists()) { myDir.mkdirs() }

        audioKey = System.currentTimeMillis().toString()
        audioFile = "$audioKey.MP3"
        fileName = "$root/Aide/Audios/$audioFile"
        Log.d("filename", "filename$fileName")
        mRecorder!!.setOutputFile(fileName)
        try {
            // prepare must succeed before start can be called. An IOException is only printed, and
            // then stopRecording has nothing valid to send.
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        lastProgress = 0
    }

    /**
     * Marks the next message as audio, stops and frees the recorder, and then decides whether the
     * recording is long enough to upload.
     */
    private fun stopRecording() {
        isAudio = true
        isText = false

        try {
            // MediaRecorder.stop throws when no valid audio was captured, for example on a very
            // short press. The exception is caught and the recorder is still set to null.
            mRecorder!!.stop()
            mRecorder!!.release()
        } catch(e: Exception)
        {
            e.printStackTrace()
        }
        mRecorder = null

        try {
            // MediaPlayer.create returns null when the file can't be played, so reading duration
            // throws and the catch shows the "hold button" hint.
            val mp = MediaPlayer.create(mContext, Uri.parse(fileName))
            val duration = mp.duration
            // Recordings shorter than 3000 ms are not sent. For example a 2500 ms clip only shows
            // the minimum-length toast, while a 3000 ms clip is uploaded.
            if (duration >= 3000) {
                if (from.equals("consultation")) {
                    Log.e("firstMessage", "yes")
                    if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                        Log.e("firstMessage", "new")
                    }
                }
                isMessageSent = false
                Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show()
                val file = if (UriAdapter.getRealPathFromUri(mContext, Uri.parse(fileName)) == "false") {
                    File(fileName)
                } else {
                    File(fileName)
                }
                // The recording file is uploaded as audio, and uploadImage deletes it once the
                // upload completes.
                uploadImage(audioKey!!, ".MP3", file, isAudio, false, "", "")
            } else {
                Toast.makeText(mContext, "Voice record must be at least 3 seconds.", Toast.LENGTH_SHORT).show()
            }
        } catch(e: Exception){
            Toast.makeText(mContext, "Please hold button to record audio.", Toast.LENGTH_SHORT).show()
        }
    }


    // Asks for the audio recording permission, answered with ID PERMISSION_REQUEST_AUDIO
    private fun requestAudioPermissions() {
        // If RECORD_AUDIO is missing, it is requested with PERMISSION_REQUEST_AUDIO, with a toast
        // first when a rationale is due. If it is already granted, only a confirmation toast is
        // shown.
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.RECORD_AUDIO
            )
            != PackageManager.PERMISSION_GRANTED) {
            // The permission is NOT already granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {

                Toast.makeText(this, "Please grant permissions to record audio", Toast.LENGTH_LONG).show()
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_AUDIO)

            }

            else  {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO),
                    PERMISSION_REQUEST_AUDIO)
            }
        } else  //You already have the permission, just go ahead.
        {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO
                )
                == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "Access to audio recording granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Asks the adapter to redraw one row.
     */
    fun notifyitemChange(position: Int) {
        ra.notifyItemChanged(position)
    }

    /**
     * Releases the media player if one exists. It then leaves the channel, which also logs out,
     * and unregisters the client listener before the framework teardown.
     */
    override fun onDestroy() {
        if (mPlayer != null) {
            mPlayer!!.stop()
            mPlayer!!.release()
        }
        leaveAndReleaseChannel()
        chatManager.unregisterListener(mClientListener!!)
        super.onDestroy()
    }

    /**
     * While the image viewer is open, back does nothing. Otherwise it cancels the timer and
     * returns convo_id to the caller with RESULT_OK before closing.
     */
    override fun onBackPressed() {
        if (!isImageOpen) {
            timer?.cancel()
            timer = null
            val returnIntent = Intent()
            returnIntent.putExtra("convo_id", convo_id)
            setResult(Activity.RESULT_OK, returnIntent)
            super.onBackPressed()
            finish()
        }
    }


    fun getSingleConvo(convoId: String) {
        Log.e("notifs", convoId)
        val query = GetSingleConvoQuery.builder().id(convoId).build()

        val graphqlCallback = object : ApolloCall.Callback<GetSingleConvoQuery.Data>() {
            override fun onResponse(response: Response<GetSingleConvoQuery.Data>) {
            }

            override fun onFailure(e: ApolloException) {
                Log.e("notifs", e.message.toString())
            }
        }

    }


    /**
     * Fetches the request again, stores it in request, and fills the patient header. For
     * consultations it also builds the notes panel, expands the reason panel and calls
     * prepareConditionViews with the fresh status.
     */
    @SuppressLint("SetTextI18n")
    private fun profileViews() {


        cd.add(apiPro.getSingleRequest(RequestId(requestId!!))

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<GetSingleRequest> { response ->
               Log.e("profileViews", "success")
                request = response.payload

                tv_name!!.text = "${request.profile?.first_name} ${request.profile?.last_name}"

                tv_gender!!.text = request.profile?.gender

                // The header needs a birthdate on the profile, because the !! throws inside this
                // success callback otherwise.
                tv_age!!.text = "${DateFormatter.getAgeInt(request.profile?.birthdate!!).toInt()} years old"

                Log.e("profileViews", "data ${Gson().toJson(request)}")

                if (from.equals("consultation")) {


                    if (!request.chat?.reason.isNullOrEmpty()) {
                        tv_reason!!.text = StringArrayFormatter(request.chat?.reason!!).getDisplayForText()
                    }

                    if (request.note_to_mp.isNullOrEmpty()) {
                        tv_notes!!.text = "N/A"
                    }
                    else {
                        tv_notes!!.text = "N/A"
                    }



                    // Notes are built up as text. For example, a VIDEO_CONSULT with height "170",
                    // an empty weight and is_pregnant true gives "\nHeight: 170 cm\n\nPatient is
                    // pregnant.".
                    var notes = ""

                    // Video consults read their details from the video block. Every other type
                    // reads the chat block, where request_consult "someone" (matched
                    // case-insensitively) decides between the someone-else line and the gendered
                    // line.
                    if (request.type.equals("VIDEO_CONSULT")) {

                        if(!request.video?.height.isNullOrEmpty()) {
                            notes += "\nHeight: ${request.video?.height} cm\n"
                        }

                        if(!request.video?.weight.isNullOrEmpty()) {
                            notes += "\nWeight: ${request.video?.weight} kg\n"
                        }

                        if(request.video?.is_pregnant == true) {
                            notes += "\nPatient is pregnant."
                        }

                        if(!request.video?.request_medcert.isNullOrEmpty()) {
                            if (request.video!!.request_medcert.equals("Yes", true))
                                notes += "Requesting for a medical certificate"
                        }
                    }

                    else
                    {
                        if(!request.chat?.request_consult.isNullOrEmpty()) {

                            if (request.chat!!.request_consult.equals("someone", true))
                                notes += "This patient is consulting for someone else\n"
                            else
                            {
                                // The gender match is case-sensitive, so only exactly "Male" or
                                // "Female" adds a line. Any other value adds nothing.
                                if (request.profile?.gender.equals("Male")) {
                                    notes += "This patient is consulting for himself\n"
                                }
                                else if (request.profile?.gender.equals("Female")) {
                                    notes += "This patient is consulting for herself\n"
                                }
                            }
                        }
                        else
                        {
                            if (request.profile?.gender.equals("Male")) {
                                notes += "This patient is consulting for himself\n"
                            }
                            else if (request.profile?.gender.equals("Female")) {
                                notes += "This patient is consulting for herself\n"
                            }
                        }

                        if(!request.chat?.request_medcert.isNullOrEmpty()) {
                            if (request.chat!!.request_medcert.equals("Yes", true))
                                notes += "Requesting for a medical certificate"
                        }
                    }

                    // The notes text only replaces the "N/A" placeholder when it contains
                    // something other than whitespace.
                    if (notes.trim().isNotEmpty()) {
                        tv_notes!!.text = notes
                    }



                    // The reason panel starts expanded for new and open consultations
                    if (request.status!! != ConsultationStatus.NEW.toString()) {
                        if (request.status!! == ConsultationStatus.OPEN.toString()) {
                            el_reason.expand()
                        }
                    }
                    else
                    {
                        el_reason.expand()
                    }


                    // The fresh server status replaces the one from the extras before the layout
                    // is chosen again.
                    status = request.status
                    prepareConditionViews()

                }
                else
                {
                    // For anything other than a consultation, the reason panel is collapsed and
                    // the profile card is flattened to show the divider lines.
                    v_line!!.visibility = View.VISIBLE
                    iv_shortLine!!.visibility = View.VISIBLE
                    el_reason!!.collapse()
                    cv_patientProfile!!.cardElevation = 0f

                }

                // The dialog is not dismissed while the activity is finishing, because its window
                // may already be going away.
                if (!isFinishing) {
                    dialogbar!!.dismiss()
                }



            }, Consumer<Throwable> { throwable ->
                Log.e("profileViews", "error ${throwable.message}")
            })

        )


}


    fun prepareConditionViews(){
        //shows different views depending on the status and whether it was opened from the consultations screen
        handleStatus(status ?: "")
        // isDone comes from the launch extras and takes priority over everything else: the action
        // bar is hidden and the completed and can't-reply notices are shown whatever the status
        // is.
        if(isDone) {
            //hide the action bar
            findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.INVISIBLE
            findViewById<View>(R.id.v_actionLine).visibility = View.GONE
            findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_ping_consult).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_seniorPwdMessageCD).visibility = View.GONE
            findViewById<TextView>(R.id.tv_consultComplete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cantReply).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_conversation).visibility = View.VISIBLE
        }
        else{
            findViewById<TextView>(R.id.tv_consultComplete).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cantReply).visibility = View.GONE
            findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
            // When isDone is false, status must not be null. Each status?.equals(...)!! throws a
            // NullPointerException on a null status.
            if(status?.equals(ConsultationStatus.OPEN.toString())!!){ //hide the done button for open and new statuses
                findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
            }else if(status?.equals(ConsultationStatus.NEW.toString())!!) {
                findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
            }

            //hide or show based on acceptance
            if(mpAccepted){
                // Once accepted, the conversation and the message bar are shown and the accept and
                // decline row is hidden. The checks below then refine the layout for
                // consultations.
                findViewById<RecyclerView>(R.id.rv_conversation).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.VISIBLE
                findViewById<View>(R.id.v_actionLine).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_seniorPwdMessageCD).visibility = View.GONE

                if(from == "consultation"){
                    // For CONFIRMED, OPEN or NEW consultations the send label is enabled after a
                    // delay, and only CONFIRMED also shows the done button and the profile divider
                    // lines.
                    if (status?.equals(ConsultationStatus.CONFIRMED.toString())!! || status?.equals(ConsultationStatus.OPEN.toString())!! || status?.equals(ConsultationStatus.NEW.toString())!!) {
                        if (status?.equals(ConsultationStatus.CONFIRMED.toString())!!) {
                            makeProfileViewLinesVisible()
                        } else if(status?.equals(ConsultationStatus.COMPLETE.toString())!!){
                            makeProfileViewLinesVisible()
                        }

                        if (status?.equals(ConsultationStatus.CONFIRMED.toString())!!) { //only show the done button on confirmed statuses
                            findViewById<Button>(R.id.btn_done).visibility = View.VISIBLE
                        }

                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({ //Enable the send text button after 2 seconds
                            findViewById<TextView>(R.id.tv_send).isEnabled = true
                            findViewById<TextView>(R.id.tv_send).setTextColor(ContextCompat.getColor(mContext, R.color.blue_normal))
                        }, 2000)
                    }

                    // A completed consultation gets the read-only layout with the text "This
                    // conversation has ended".
                    if (from == "consultation" && status == ConsultationStatus.COMPLETE.toString()){
                        findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.INVISIBLE
                        findViewById<View>(R.id.v_actionLine).visibility = View.GONE
                        findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
                        findViewById<LinearLayout>(R.id.ll_ping_consult).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_seniorPwdMessageCD).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_consultComplete).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_cantReply).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_cantReply).text = "This conversation has ended"
                    }

                    // The && binds tighter than ||, so DECLINED only counts for consultations,
                    // while CANCELLED gives the read-only layout whatever the value of from is.
                    if ((from == "consultation" && status == ConsultationStatus.DECLINED.toString()) || status == ConsultationStatus.CANCELLED.toString()){
                        findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.INVISIBLE
                        findViewById<View>(R.id.v_actionLine).visibility = View.GONE
                        findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
                        findViewById<LinearLayout>(R.id.ll_ping_consult).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_seniorPwdMessageCD).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_consultComplete).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_cantReply).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_cantReply).text = "This conversation has been declined or cancelled"
                    }
                    }else{
                    // For chats that are not consultations, isStart from the extras shows a
                    // one-time reminder dialog that the confirm button closes.
                    if(isStart){
                        val view = LayoutInflater.from(mContext).inflate(R.layout.include_consultation_reminder, null)

                        val dialog = AlertDialog.Builder(mContext)
                            .setView(view)
                            .show()

                        view.findViewById<TextView>(R.id.tv_title).text = "Start your conversation"
                        view.findViewById<JustifiedTextView>(R.id.tv_firstPar).text = getString(R.string.convo_paragraph_1)
                        view.findViewById<JustifiedTextView>(R.id.tv_firstPar).typeface = Typeface.DEFAULT
                        view.findViewById<JustifiedTextView>(R.id.tv_secondPar).text = getString(R.string.convo_paragraph_2)
                        view.findViewById<JustifiedTextView>(R.id.tv_secondPar).setTypeface(Typeface.DEFAULT, Typeface.ITALIC)

                        view.findViewById<ImageView>(R.id.iv_image).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_convo_image))

                        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener { dialog.dismiss() }
                    }
                }
            }else{ //mp hasn't accepted
                // Until acceptance the message bar stays hidden. The accept and decline row
                // appears unless the chat is declined (for consultations) or cancelled, which
                // shows the read-only notice instead.
                findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.INVISIBLE
                findViewById<View>(R.id.v_actionLine).visibility = View.GONE
                if((from == "consultation" && status == ConsultationStatus.DECLINED.toString()) || status == ConsultationStatus.CANCELLED.toString()){
                    findViewById<RelativeLayout>(R.id.rl_actionBar).visibility = View.INVISIBLE
                    findViewById<View>(R.id.v_actionLine).visibility = View.GONE
                    findViewById<Button>(R.id.btn_done).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.ll_ping_consult).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_seniorPwdMessageCD).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_consultComplete).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cantReply).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_cantReply).text = "This conversation has been declined or cancelled"
                }else {
                    findViewById<LinearLayout>(R.id.ll_acceptOrDecline).visibility = View.VISIBLE
                }
            }

        }
    }

    // Prepares the cognitoId lookup of the other person in convo; the query is never sent
    fun getCognitoId(userId: String) {

        GetUserCognitoQuery.builder()
            .userId(userId).build()

        object : GraphQLCall.Callback<GetUserCognitoQuery.Data>() {
            override fun onResponse(response: Response<GetUserCognitoQuery.Data>) {

                response.hasErrors()
                recepientId = response.data()?.getUser()?.cognitoId().toString()

            }

            override fun onFailure(e: ApolloException) {
                throw e
            }
        }

    }

    /**
     * Clears the prefs flag that onCreate set, so it is false whenever this screen is paused.
     */
    override fun onPause() {
        super.onPause()
        AIDE.prefs?.isConvoPresented = false
    }

    /**
     * Each time isDestroyed is queried, this also clears the conversation flag and resets the
     * stored request id to "0", before returning the framework's answer.
     */
    override fun isDestroyed(): Boolean {
        AIDE.prefs?.isConvoPresented = false
        AIDE.prefs?.requestId = "0"
        return super.isDestroyed()
    }

    /**
     * Registers this activity as the connectivity receiver's listener so that network changes
     * update the banner and the send gates.
     */
    override fun onResume() {
        super.onResume()
        ConnectivityReceiver.connectivityReceiverListener = this
    }

    fun checkInternetConnection(){ //checks internet connectivity
        timer?.schedule(object : TimerTask() {
            override fun run() {
            }
        }, 0, 6000)
    }

    // permissions check for record, read and write
    private fun checkAndRequestPermissions(): Boolean {
        // Returns true only when read storage, write storage and record audio are all granted.
        // Otherwise it asks for just the missing ones in one prompt and returns false, so the
        // caller does not start recording.
        val camera= ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStorage= ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val recordAudio= ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)


        val listPermissionsNeeded = ArrayList<String>()

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO)
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }

        return true
    }

    /**
     * Uses the same listener for both buttons, and the listener tells them apart by the which
     * argument.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }


    /**
     * Yes opens this app's details page in system settings, and Cancel closes the chat screen.
     */
    private fun explain(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(msg)
                .setPositiveButton("Yes") { _, _ ->
                    // Opens this app's settings page so permissions can be granted
                    startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:$packageName")))
                }
                .setNegativeButton("Cancel") { _, _ -> finish() }
        dialog.show()
    }

    /**
     * Shows the profile divider lines, flattens the card, and makes the profile row toggle the
     * reason panel between expanded and collapsed on each tap.
     */
    @SuppressLint("NewApi")
    private fun makeProfileViewLinesVisible()
    {
        findViewById<View>(R.id.v_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_shortLine).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_patientProfile).cardElevation = 0f

        findViewById<LinearLayout>(R.id.ll_patientProfile).setOnClickListener {
            if (findViewById<ExpandableLayout>(R.id.el_reason).isExpanded) {
                findViewById<ExpandableLayout>(R.id.el_reason).collapse()
            }
            else {
                findViewById<ExpandableLayout>(R.id.el_reason).expand()
            }
        }
    }

    /**
     * Logs in to RTM with a null token and mUid as the user id, so getMpDetails must have filled
     * mUid first. A successful login resets the member count to 1 and joins the channel.
     */
    @SuppressLint("CheckResult")
    private fun doLogin() {
        mIsInChat = true

        rtmClient.login(null, mUid, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Log.i("ConversationV2", "login success")
                mChannelMemberCount = 1
                createAndJoinChannel()
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.i("ConversationV2", "login failed: " + errorInfo.errorCode)
            }
        })
    }

    /**
     * If the client can't create a channel for mChannelName, the screen shows a toast and closes.
     * Otherwise the join is asynchronous and only a successful join refreshes the member count.
     */
    private fun createAndJoinChannel() {
        // step 1: create a channel instance
        mRtmChannel = rtmClient.createChannel(mChannelName, MyChannelListener())
        if (mRtmChannel == null) {
            showToast(getString(R.string.join_channel_failed))
            finish()
            return
        }

        Log.e("channel", mRtmChannel!!.id.toString())

        // step 2: join the channel
        mRtmChannel?.join(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Log.i("ConversationV2", "join channel success")
                getChannelMemberList()
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("ConversationV2", "join channel failed: " + errorInfo.errorCode)
            }
        })
    }


    /**
     * The member list callback arrives on the SDK's thread, so the count is written through
     * runOnUiThread. The count then decides the initial read flag of every outgoing message.
     */
    internal fun getChannelMemberList() {
        if (mRtmChannel == null)
            return

        mRtmChannel?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>) {
                runOnUiThread { mChannelMemberCount = responseInfo.size }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("ConversationV2", "failed to get channel members, err: " + errorInfo.errorCode)
            }
        })
    }


    /**
     * Uses the application context of the companion's activity, which is the most recently created
     * instance.
     */
    fun showToast(message: String) {
        Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Removes the peer's typing placeholder only when it is at index 0 and was not sent by this
     * user. Any other first message is left as it is.
     */
    fun checkForTyping() {
        if (messageList.size > 0) {
            val message_bean = messageList[0]
            val message = message_bean.message

            if (message.text == "User is typing" && !messageList[0].isBeSelf) {
                ra.removeData(0)
            }
        }
    }

    /**
     * Any real message ends the current typing burst, so the next keystroke sends a fresh typing
     * signal.
     */
    internal fun sendChannelMessage(message: RtmMessage) {

        if (message.text != "User is typing") {
            isTyping = false
        }

        // send message to channel
        mRtmChannel?.sendMessage(message, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                isMessageSent = true
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("ConversationV2", "send message failed: " + errorInfo.errorCode)
                isMessageSent = true
            }
        })

    }

    /**
     * Leaves and releases the channel, then logs out and clears MessageUtil's message store. If no
     * channel was ever joined, nothing happens, and that includes the logout.
     */
    private fun leaveAndReleaseChannel() {
        if (mRtmChannel != null) {
            mRtmChannel?.leave(null)
            mRtmChannel?.release()
            mRtmChannel = null
            doLogout()
        }
    }

    private fun doLogout() {
        rtmClient.logout(null)
        MessageUtil.cleanMessageListBeanList()
    }


    /**
     * Shows the wait dialog, sends the new status for the given id with an optional discount flag,
     * and keeps the screen open either way. Success goes through the comment below and a failure
     * only shows a toast.
     */
    internal fun updateRequestStatus(status: String, id: String, is_discount_granted: Boolean? = null) {

        dialogbar!!.show()

        cd.add(
                apiPro.updateRequestStatus(UpdateRequestStatus(id, status, is_discount_granted))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer {
                                    dialogbar!!.dismiss()
                                    // Once the server accepts the new status, the chat shows as the
                                    // list opens an accepted one: its title and message bar.
                                    mpAccepted = true
                                    this.status = status
                                    prepareConditionViews()
                                },
                                Consumer {

                                    Log.e("updateDecline", "failed" + it.message)
                                    dialogbar!!.dismiss()

                                   Toast.makeText(mContext, "Failed to update request. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
                                }
                        )
        )
    }


    /**
     * Loads one page of history for the request and shows the progress bar until a result arrives.
     * After each error the request is resubscribed, up to Constants.MAX_TRIES times.
     */
    private fun retrieveMessages(id: String?, page: Int) {

        findViewById<ProgressBar>(R.id.pb_load).visibility = View.VISIBLE
        cd.add(
                apiPro.getMessageHistory(page, RequestId(id!!))
                        .retryWhen { errors -> errors.take(Constants.MAX_TRIES) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer {
                                    findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
                                    // Page 1 replaces the list, which covers the first load after
                                    // startup. Later pages are appended at the end, which the
                                    // reversed layout draws above the current messages.
                                    if (page == 1) {
                                        messageList.clear()
                                    }
                                    messageList.addAll(convertList(ArrayList(it.payload.messages)))
                                    ra.notifyDataSetChanged()
                                },
                                Consumer {
                                    findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
                                   Toast.makeText(mContext, "Failed to retrieve messages. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
                                }

                        )
        )
    }

    /**
     * Stores the content on the server under the request's conversation with type "TEXT".
     * Attachments are stored the same way, as their prefixed text. Failures are resubscribed up to
     * MAX_TRIES times and otherwise only logged.
     */
    private fun saveMessage(content: String) {

        cd.add(apiPro.sendMessage(SaveMessage(content, request.conversation_id!!, AIDE.prefs!!.mpId, "TEXT"))
                .retryWhen { errors -> errors.take(Constants.MAX_TRIES) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { Log.e("saveMessage", "success") },
                        Consumer { Log.e("saveMessage", "failed " + it.message) }
                )
        )
    }



    /**
     * Marks the conversation as read on the server for this account, retrying up to MAX_TRIES
     * times. The outcome is only logged.
     */
    internal fun updateUnreadMessages() {
        cd.add(apiPro.updateUnreads(UpdateUnreads(convo_id!!, AIDE.prefs!!.mpId))
                .retryWhen { errors -> errors.take(Constants.MAX_TRIES) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { Log.e("updateUnreads", "success") },
                        Consumer { Log.e("updateUnreads", "failed " + it.message) }
                )
        )
    }

    /**
     * Timestamps use the pattern yyyy-MM-dd HH:mm:ss with a 24-hour clock in the device's default
     * time zone, the same form the local message beans store.
     */
    internal fun getCurrentTimeAndDate(): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return df.format(Date()).toString()
    }

    /**
     * Turns server history into message beans. A message is this user's own when author_id equals
     * the prefs mpId. Other people's messages always count as read, and own messages copy the
     * server's is_read.
     */
    internal fun convertList(arrayList: ArrayList<MessageHistory>): ArrayList<MessageBean> {

        val temp = ArrayList<MessageBean>()
        for (x in arrayList) {
            val rtmMessage = rtmClient.createMessage(x.content)

            val messageBean = MessageBean(x.author_id, rtmMessage, (x.author_id == AIDE.prefs?.mpId), false, false, x.created_at)
            if (!messageBean.isBeSelf)
                messageBean.isRead = true
            else {
                val status = x.is_read
                messageBean.isRead = status

            }
            temp.add(messageBean)
        }
        return temp
    }

    /**
     * Marks every own unread message as read. startIndex is the first match and endIndex the last,
     * so unread own messages at 2, 3 and 5 give startIndex 2 and endIndex 5. A single match leaves
     * endIndex at -1 and redraws only that row.
     */
    internal fun updateUnreadsList() {

        Log.e("updateUnreadsList", "called")
        var startIndex = -1
        var endIndex = -1

        for (x in messageList.indices) {
            if (!messageList[x].isRead && messageList[x].isBeSelf) {
                messageList[x].isRead = true

                if (startIndex == -1)
                    startIndex = x
                else
                    endIndex = x
            }
        }

        if (startIndex > -1 && endIndex > -1)
            ra.notifyItemRangeChanged(startIndex, endIndex)
        else if (startIndex > -1 && endIndex == -1)
            ra.notifyItemChanged(startIndex)
    }

    /**
     * The online time is a Unix time in seconds, 10 minutes ahead. For example 1,000,000 ms
     * becomes 1,000 s, plus 600, giving 1,600. It is retried up to MAX_TRIES times and otherwise
     * only logged.
     */
    private fun updateOnlineTime() {

        // plus 10 minutes to current time
        val timestamp = ((System.currentTimeMillis() / 1000) + 600)
        Log.e("CurrentTime", "value " + timestamp)
        cd.add(apiPro.patchOnlineTime(OnlineTime(AIDE.prefs?.mpId!!, timestamp))
                .retryWhen { errors -> errors.take(Constants.MAX_TRIES) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { Log.e("patchOnlineTime", "success") },
                        Consumer { Log.e("patchOnlineTime", "failed " + it.message) }
                )
        )
    }

    /**
     * Removes the host prefixes listed below from each image URL to get object keys, and decodes
     * only %20 and %2C. It then asks the API to sign those keys for the image upload bucket.
     */
    private fun getSignedImagesIds(list: List<String>) {
        val images = mutableListOf<String>()
        for (each in list) {
            val image = each.replace("https://images.upload.example/", "")
                    .replace("https://chat.upload.example/", "")
                    .replace("https://storage.upload.example/chat/", "")
                    .replace("https://chat.files.example/", "")
                    .replace("https://images.files.example/", "")
                    .replace("%20"," ")
                    .replace("%2C",",")
            images.add(image)
            Log.e("IMAGE LIST", each)
        }

        cd.add(apiPro.getSignedImages(SignedImages("aide-image-upload", images))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // The signed URLs fill both the ID pager and the horizontal thumbnail
                            // strip, which share the same pager, and this is where the
                            // view-identification link becomes clickable.
                            Log.e("getSignedImages", "success")
                            findViewById<ViewPager>(R.id.viewPagerSeniorcD).adapter = ImageViewPagerAdapter(mContext, it.payload, findViewById(R.id.viewPagerSeniorcD))
                            findViewById<RecyclerView>(R.id.rv_thumbnailsSeniorCD).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                            findViewById<RecyclerView>(R.id.rv_thumbnailsSeniorCD).adapter = ThumbnailAdapter(mContext, it.payload, findViewById(R.id.viewPagerSeniorcD))
                            findViewById<TextView>(R.id.tv_viewIdentificationCD).isEnabled = true
                        },
                        Consumer { Log.e("getSignedImages", "failed " + it.message) }
                )
        )
    }



    /**
     * Sets the toolbar title from the status, for example OPEN gives "Pending Appointment". Any
     * status that isn't listed, including "", leaves the title blank.
     */
    fun handleStatus(status: String)
    {

        val statement = if (status == RequestStates.NEW.toString()) {
            "New E-Consultation Request"
        }
         else if (status == RequestStates.OPEN.toString()) {
            "Pending Appointment"
        }

        else if (status == RequestStates.CONFIRMED.toString()) {
            "Confirmed E-Consultation"

        }
        else if (status == RequestStates.COMPLETE.toString()) {
            "Completed E-Consultation "
        }
        else if (status == RequestStates.CANCELLED.toString()) {
            "Cancelled E-Consultation "
        }
        else {
            ""
        }
        findViewById<Toolbar>(R.id.app_bar).setTitle(statement)

    }


    /**
     * Offers PDF upload, camera and gallery in one dialog. Each choice checks or requests its
     * permission and then closes the dialog.
     */
    private fun showChooseUploadMethod() {
        val inflater = LayoutInflater.from(mContext)
        val dialogBuilder = AlertDialog.Builder(
            mContext,
            R.style.AideAlertDialogStyle
        )
        val dialogView = inflater.inflate(R.layout.dialog_choose_file_mode, null)
        val llFileUpload = dialogView.findViewById<LinearLayout>(R.id.llFileUpload)
        val llCamera = dialogView.findViewById<LinearLayout>(R.id.llCamera)
        val llGallery = dialogView.findViewById<LinearLayout>(R.id.llGallery)
        val btnCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(true)
        val uploadDialog = dialogBuilder.create()
        // The dialog is only shown while the activity is not finishing, so no window is attached
        // to an activity that is closing.
        if (!(mContext as Activity).isFinishing) {
            uploadDialog.show()
        }
        llFileUpload.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    mContext,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                // ACTION_GET_CONTENT with the MIME type application/pdf lets the user choose a PDF
                // from any document provider, and the choice comes back with REQUEST_CODE_PDF.
                intent.type = "application/pdf"
                startActivityForResult(intent, REQUEST_CODE_PDF)
            } else {
                ActivityCompat.requestPermissions(
                    mContext as Activity,
                    arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_READ_EXTERNAL
                )
            }
            uploadDialog.dismiss()
        }
        llCamera.setOnClickListener {
            requestForCamera()
            uploadDialog.dismiss()
        }
        llGallery.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    mContext,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                launchMatisse()
            } else {
                ActivityCompat.requestPermissions(
                    mContext as Activity,
                    arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_READ_EXTERNAL
                )
            }
            uploadDialog.dismiss()
        }
        btnCancel.setOnClickListener { uploadDialog.dismiss() }
    }

    /**
     * Returns the provider's display name for the URI, or an empty string when the query yields no
     * cursor or no row. A null URI throws immediately.
     */
    fun getFileName(fileUri: Uri?): String {
        var result = ""

        val cursor = (mContext).contentResolver.query(fileUri!!, null, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            result = cursor.getString(columnIndex)
        }
        return result
    }


    /**
     * Copies the content behind the Uri into the cache directory under the provider's display name
     * and returns that file. It returns null when the provider reports no name, and also when the
     * Uri can't be opened, because the exceptions are only printed.
     */
    fun setDocumentUri(uriFile: Uri?): File? {
        var fileImg: File? = null
        try {
            val parcelFileDescriptor = mContext.contentResolver.openFileDescriptor(uriFile!!, "r", null)
            if (parcelFileDescriptor != null) {
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val inputStream: InputStream = FileInputStream(fileDescriptor)

                if (getFileName(uriFile as Uri) !="") {

                    // Only the last path segment of the provider's display name is used
                    fileImg = File(mContext.cacheDir, File(getFileName(uriFile as Uri)).name)
                }else {

                    // Without a display name there is no cache file name, so the copy is skipped
                    // and the caller receives null.
                    return  null
                }

                // The copy overwrites any cached file that has the same name.
                val fileOutputStreamOne = FileOutputStream(fileImg)
                IOUtils.copy(inputStream, fileOutputStreamOne)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString())
        file.mkdir()
        return fileImg
    }


    /**
     * Callbacks of the RTM client for connection state changes and messages from a remote peer
     * during a 1x1 conversation.
     */
    inner class MyRtmClientListener : RtmClientListener {
        /**
         * Exposes the outer activity as a property. The runnables below are constructed with this
         * listener itself.
         */
        val conversation = this@ConversationActivityV2

        /**
         * RTM calls its listeners off the main thread, so every event that touches the UI is
         * handed to runOnUiThread in a runnable.
         */
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            runOnUiThread(RtmConnectionStateChangedRunnable(this, state))
        }

        /**
         * Handles a message received from a peer in the 1x1 text chat.
         *
         * @param message received message object.
         * @param peerId the peer id.
         */
        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            runOnUiThread(RtmMessageReceivedRunnable(this, peerId, message))
        }

        override fun onImageMessageReceivedFromPeer(rtmImageMessage: RtmImageMessage, peerId: String) {

        }

        override fun onFileMessageReceivedFromPeer(rtmFileMessage: RtmFileMessage, peerId: String) {

        }

        override fun onMediaUploadingProgress(
            rtmMediaOperationProgress: RtmMediaOperationProgress,
            transferred: Long
        ) {

        }

        override fun onMediaDownloadingProgress(
            rtmMediaOperationProgress: RtmMediaOperationProgress,
            transferred: Long
        ) {

        }

        override fun onTokenExpired() {

        }

        override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>) {
        }
    }

    /**
     * Receives events for the joined request channel and sends text, image and membership events
     * to runnables on the UI thread. The member count, attribute and file callbacks do nothing.
     */
    inner class MyChannelListener : RtmChannelListener {
        val conversation = this@ConversationActivityV2

        override fun onMemberCountUpdated(i: Int) {}
        override fun onAttributesUpdated(attributeList: List<RtmChannelAttribute>) {}
        override fun onImageMessageReceived(rtmImageMessage: RtmImageMessage,member: RtmChannelMember) {
            runOnUiThread(ImageMessageReceivedRunnable(this, member, rtmImageMessage))
        }

        override fun onFileMessageReceived(rtmFileMessage: RtmFileMessage, rtmChannelMember: RtmChannelMember) {

        }

        /**
         * Implement RtmChannelListener's onMessageReceived method of this class to allow a channel
         * chat to receive a new incoming message.
         *
         * @param message received message object.
         * @param fromMember member object of the channel for the sender.
         */
        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            // Incoming channel text, including the peer's "User is typing" signals, is passed on
            // together with the sending member.
            runOnUiThread(ChannelMessageReceivedRunnable(this, message, fromMember))
        }

        /**
         * Join and leave events use shared runnable objects that receive no member details.
         */
        override fun onMemberJoined(member: RtmChannelMember) {
            runOnUiThread(MemberJoinedRunnable)
        }

        override fun onMemberLeft(member: RtmChannelMember) {
            runOnUiThread(MemberLeftRunnable)
        }
    }

    /**
     * The accept, decline and done confirmations are the dialogs of the chat_v2 click listeners.
     */
    private fun showBottomAcceptConsultSheet() = AcceptChatClickListener(this).onClick(null)
    /**
     * Both accept variants build the same AcceptChatClickListener, so the type check in the accept
     * handler leads to the same dialog. Decline and done each use their own listener, and each is
     * passed a null view.
     */
    private fun showBottomAcceptSheet() = AcceptChatClickListener(this).onClick(null)
    private fun showBottomDeclineSheet() = DeclineChatClickListener(this).onClick(null)
    private fun doneDialog() = MarkAsDoneClickListener(this).onClick(null)
}
