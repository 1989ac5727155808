/*
 * Runs a chat screen between the signed-in professional and a patient, for either a consultation
 * or a request, using an AppSync client for message queries, sends and the new-message
 * subscription, S3 uploads for images and voice clips, and Rx REST calls for request status,
 * profiles and push notifications. onCreate reads the intent extras and builds the AppSync and S3
 * clients. It then either loads messages and the profile at once or, when opened from a request
 * notification, fetches the request first to learn who the patient is. Every outgoing item ends in
 * sendMessage; images and clips are first shown locally at index 0 and uploaded, and their message
 * is created only when the upload completes. The isMessageSent, isActiveNetwork and isConnectedNet
 * flags gate every send path, so one item is in flight at a time and nothing is sent offline.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.AcceptConvoMutation
import com.renronia.app.aideprofessionals.CreateMessageMutation
import com.renronia.app.aideprofessionals.EndConversationMutation
import com.renronia.app.aideprofessionals.GetMessageQuery
import com.renronia.app.aideprofessionals.GetMessageV2LambdaQuery
import com.renronia.app.aideprofessionals.GetSingleConvoQuery
import com.renronia.app.aideprofessionals.GetUserCognitoQuery
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.SetExpirationTimeMutation
import com.renronia.app.aideprofessionals.SubscribeToNewMessageSubscription
import com.renronia.app.aideprofessionals.UpdateReadMessageMutation
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.consultation.Notification
import com.renronia.app.aideprofessionals.data.consultation.Sender
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.GetRequestByConvoId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.GifSizeFilter
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.helper.PicassoEngine
import com.renronia.app.aideprofessionals.helper.formatter.DateFormatter
import com.renronia.app.aideprofessionals.helper.formatter.StringArrayFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.renronia.app.aideprofessionals.type.MessageType
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.amazonaws.mobileconnectors.appsync.sigv4.BasicCognitoUserPoolsAuthProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer

import kotlinx.android.synthetic.main.activity_conversation.*

class ConversationActivity : AppCompatActivity() , ConnectivityReceiver.ConnectivityReceiverListener{

    // False while the connectivity receiver reports no network; every send path checks it together
    // with isConnectedNet before doing anything.
    var isActiveNetwork = true
    // Conversation id from the intent; it is the AppSync conversation key, the first segment of
    // every S3 upload key and the folderName of uploaded media messages.
    var convo_id: String? = ""
    var username: String? = ""
    // Set when the screen is launched from a notification; onCreate then takes the path that loads
    // the request or conversation before it builds the views.
    var fromNotif: Boolean = false
    // Newest message sits at index 0: local sends are inserted at 0, and the reversed layout draws
    // index 0 at the bottom.
    var messageList: MutableList<Message> = ArrayList()
    private lateinit var scrollListener: EndlessRecyclerViewScrollListener
    // Request codes route results back to onActivityResult and onRequestPermissionsResult, so each
    // must differ from the others; the values used here (23, 102, 105, 100, 101, 55, 123, 1) are
    // distinct.
    private val REQUEST_CODE_CHOOSE = 23
    private val PERMISSION_REQUEST_CAMERA = 102
    private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 105
    lateinit var ra: ConversationAdapter
    private val l_uri = ArrayList<Uri>()
    private var imageList: MutableList<Uri> = ArrayList()
    lateinit var mContext: Context
    val cd = CompositeDisposable()
    private lateinit var awsAppSyncClient: AWSAppSyncClient
    private lateinit var subscriptionWatcher: AppSyncSubscriptionCall<SubscribeToNewMessageSubscription.Data>
    lateinit var request: Request
    private val apiProv2: AideProApi = AideRxService.proV2Api!!

    private var mAdapter: UriAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var visibleItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private var totalItemCount: Int = 0
    private var loading: Boolean = true
    private var mRecorder: MediaRecorder? = null
    @JvmField var mPlayer: MediaPlayer? = null
    var isPlaying = false
    // Playback position for the shared player, read and written through getLastProgress and
    // updateLastProgress; startRecording resets it to 0. @JvmField exposes it to Java callers as a
    // plain field.
    @JvmField var lastProgress = 0
    // Index of the clip tracked for playback; -1 means none, which is what the text send sets
    // through updateCurrIndex(-1).
    private var lastIndex = -1
    var nextToken: String? = ""
    private val mHandler = Handler()

    private var fileName: String? = null
    private val RECORD_AUDIO_REQUEST_CODE = 123
    private val longClickDuration = 500
    private var clickDuration: Long? = 0
    private var isAudio = false
    private var isText = false

    private var activity: Activity? = null
    private val PERMISSION_EXTERNAL_STORAGE = 101
    private var photoFile: File? = null
    private var imageFileName: String? = null
    private var temporaryFile: File? = null

    // Set by startRecording: audioKey is the millisecond timestamp and audioFile is that key plus
    // .mp3, for example 12345 and 12345.mp3.
    private var audioFile: String? = ""
    private var audioKey: String? = ""
    // Launch source from the intent; the values "consultation" and "request" select the toolbar
    // title, the profile layout, the first-message status change and the notification type.
    private var from: String? = ""

    var userId: String? = ""
    var mpAccepted = false
    // From the intent; when true, prepareConditionViews shows the closed-conversation state and
    // hides every reply control.
    private var isDone = false
    // Recipient id put on every created message; it comes from the intent, or from getCognitoId
    // when the screen was opened from a request notification.
    var recepientId: String? = ""

    private lateinit var anim_slideUp: Animation
    lateinit var anim_slideDown: Animation

    private lateinit var al_uri: ArrayList<String>
    private var requestId: String? = ""

    val apiPro: AideProApi = AideRxService.proApi!!
    private val apiUtil: AideProApi = AideRxService.utilApi!!

    // Title for outgoing push notifications, filled asynchronously by getMpDetails as first,
    // middle and last name joined by spaces; until that call returns it is empty.
    private var titleMpName: String = ""
    // Non-cancellable wait dialog built in onCreate; it is shown before the status and profile
    // calls and dismissed in their handlers.
    var dialogbar: AlertDialog? = null
    private val PERMISSION_REQUEST_AUDIO = 100
    // False while an outgoing item is queued; each send path checks it and shows a wait toast
    // instead of sending. The upload error handler sets it back to true.
    var isMessageSent = true
    // Second connectivity gate: onNetworkConnectionChanged clears it when the network comes back,
    // so sending stays blocked until it is set true again.
    var isConnectedNet = true
    // Runs CheckInternetConnectionTimerTask. On back or destroy it is cancelled and set to null,
    // after which the safe call in checkInternetConnection schedules nothing.
    private var timer: Timer? = Timer()
    private var isStart = false

    // Conversation status from the intent, compared against ConsultationStatus names in
    // prepareConditionViews.
    var status: String? = ""
    // Next page for getMessageV2. It starts at 1, and each onLoadMore increments it before
    // fetching, so the first scroll to the end of the list loads page 2.
    var pageNo: Int = 1

    private var imageViewPagerAdapter: ImageFileViewPagerAdapter? = null

    private lateinit var s3Client: AmazonS3Client
    lateinit var transferUtility: TransferUtility
    // True while the full-screen image pager is shown; onBackPressed does nothing while it is set.
    var isImageOpen = false
    private var imageUrlViewPagerAdapter: ImageViewPagerAdapter?= null
    // Notification type passed to postChatNotif. Direct launches set it to REQUEST_CHAT or
    // CONSULTATION_CHAT; on the notification paths it keeps the intent value, or empty when the
    // extra is absent.
    private var type: String = ""
    private val CONSULTATION_CHAT: String = "consultation_chat"
    private val REQUEST_CHAT: String = "request_chat"

    // Called by ConnectivityReceiver once onResume registers this activity. Each change shows the
    // status banner. Going offline cancels the new-message subscription; coming back only shows
    // Connecting and clears isConnectedNet, and no new subscription is started here.
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        tv_connectionStatus.visibility = View.VISIBLE
        isActiveNetwork = isConnected
        if(!isActiveNetwork){
            // The new-message subscription, if one was started, is cancelled while offline.
            if (::subscriptionWatcher.isInitialized) subscriptionWatcher.cancel()
            tv_connectionStatus.text = "Offline"
            tv_connectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.offline))
        }else{
            if(isConnected){
                // Keeps sending blocked until the connection is confirmed and isConnectedNet is
                // set true again.
                isConnectedNet = false
                tv_connectionStatus.text = "Connecting ..."
                tv_connectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.connecting))
            }else{
                tv_connectionStatus.text = "Connecting ..."
                tv_connectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.connecting))
            }
        }
    }

    // Setup order matters: the AppSync client, the animations, the image listeners and the S3
    // client are built before any query, subscription or upload that reads their lateinit fields.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        mContext = this
        activity = this
        // Marks the conversation screen as shown; onPause and isDestroyed clear the flag again.
        AIDE.prefs?.isConvoPresented = true

        val builder = AlertDialog.Builder(mContext)
        builder.setCancelable(false) // if you want user to wait for some process to finish,
        builder.setView(R.layout.dialog_please_wait)
        dialogbar = builder.create()

        // Every extra is read through extras!!, so the launching intent must carry a bundle or
        // this throws NullPointerException.
        if(intent != null){
            if(intent.extras!!.getString("request_id")!=null){
                requestId = intent.extras!!.getString("request_id")
            }else{
                requestId = ""
            }
            // type falls back to an empty string when the extra is absent, so it is never null.
            type = if(intent.extras!!.getString("type")!=null){
                intent.extras!!.getString("type")!!
            }else{
                ""
            }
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

        // Starts the asynchronous load of titleMpName, which sendMessage reads for the
        // notification title.
        getMpDetails()
        // Must come before every AppSync query, mutation or subscription below, because
        // awsAppSyncClient is lateinit and reading it earlier throws.
        initializeAwsAppSyncClient()
        initializeAnimations()
        setImageListeners()

        // Builds s3Client and transferUtility, which uploadImage needs for every media send.
        initializeUploadImage()

        // Direct launch: the views, the first message page, the subscription and connectivity
        // polling start at once with the ids from the intent. For consultations the request
        // profile and the conversation are then loaded behind the wait dialog.
        if(!fromNotif){
            Log.e("notifs", "not from notifs" )
            initializeViews()
            getMessageV2(pageNo)
            subscribeMessage()
            checkInternetConnection()
            prepareConditionViews()
            profileViews()
            // Request chats skip getSingleConvo and the wait dialog, and only set the notification
            // type.
            if(from.equals("request")){
                Log.e("notifs", "request" )
                type =REQUEST_CHAT
            }else{
                Log.e("notifs", "consultation" )
                dialogbar!!.show()
                getSingleConvo(convo_id!!)
                type = CONSULTATION_CHAT
            }
        }else{
            // Notification launch for a request: the request is fetched first, and userId, the
            // names and all remaining setup come from its payload inside the success handler, so
            // none of that setup runs if the fetch fails.
            Log.e("notifs", "from notifs" )
            if(from.equals("request")){
                Log.e("notifs", "requests" )

                cd.add(
                    apiPro.getSingleRequest(RequestId(requestId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { request ->
                                val recent = request.payload.profile
                                // username keeps the middle name, while the header shows only the
                                // first and last name.
                                this.username = "${recent?.first_name} ${recent?.middle_name} ${recent?.last_name}"
                                userId = request.payload.user_id
                                tv_name.text = "${recent?.first_name} ${recent?.last_name}"
                                tv_gender.text = recent?.gender
                                // birthdate!! requires the profile to carry a birthdate; the age
                                // is shown as a whole number of years.
                                tv_age.text = "${DateFormatter.getAgeInt(recent?.birthdate!!).toInt()} years old"
                                v_line.visibility = View.VISIBLE
                                iv_shortLine.visibility = View.VISIBLE
                                el_reason.collapse()
                                cv_patientProfile.cardElevation = 0.0F
                                // Fills recepientId asynchronously from the user's Cognito id, so
                                // messages sent before it returns use the intent value.
                                getCognitoId(userId!!)
                                initializeViews()
                                getMessageV2(pageNo)
                                subscribeMessage()
                                checkInternetConnection()
                                prepareConditionViews()
                            },
                            OnCreateErrorConsumer
                        )

                )

            }else{
                // Notification launch for a consultation loads only the profile and the
                // conversation here; initializeViews, getMessageV2 and subscribeMessage are not
                // called on this path in onCreate.
                Log.e("notifs", "consultation" )
                dialogbar!!.show()
                profileViews()
                getSingleConvo(convo_id!!)
            }
        }



        // Opening the image picker requires both connectivity flags and no queued item; otherwise
        // a toast explains why.
        iv_attachment.setOnClickListener(View.OnClickListener{
            if(isActiveNetwork && isConnectedNet){
                if(isMessageSent){
                    chooseMode()
                }else{
                    Toast.makeText(mContext,"Message on queue, please wait...", Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(mContext,"Can't send message because you don't have internet connection.", Toast.LENGTH_SHORT).show()
            }
        })

        btn_accept.setOnClickListener(AcceptClickListener(this))
        btn_decline.setOnClickListener(DeclineChatClickListener(this))

        // Shows the wait dialog and sends the SetExpirationTime mutation for this conversation.
        ll_ping_consult.setOnClickListener {
            dialogbar?.show()
            setExpirationConvo()
        }

        btn_done.setOnClickListener(FinishChatClickListener(this))
        // Press-and-hold recording: ACTION_DOWN starts recording when the permissions are held,
        // and ACTION_UP stops and sends. Both return true so the view keeps receiving the gesture.
        iv_record.setOnTouchListener( object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val action = event?.action
                when(action) {
                    MotionEvent.ACTION_DOWN ->{
                        if(isActiveNetwork && isConnectedNet){
                            if(isMessageSent){
                                clickDuration = System.currentTimeMillis()
                                if(clickDuration!! > longClickDuration){
                                    // start recording
                                    if(checkAndRequestPermissions()){
                                        startRecording()
                                    }
                                }else{
                                    Toast.makeText(mContext,"Press and hold to record.", Toast.LENGTH_SHORT).show()
                                }
                            }else{
                                Toast.makeText(mContext,"Message on queue, please wait...", Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            Toast.makeText(mContext,"Can't send message because you are offline.", Toast.LENGTH_SHORT).show()
                        }
                        return true
                    }
                    // On release performClick is called so accessibility click handling still
                    // works for a view that consumes touches. Stopping and sending happen only
                    // under the same gates as the press.
                    MotionEvent.ACTION_UP -> {
                        // do when user released the touch
                        v?.performClick()
                        if(isActiveNetwork && isConnectedNet){
                            if(isMessageSent){
                                stopRecording()
                            }
                        }
                    }
                }
                return true
            }
        })

        // Text send: both connectivity flags, non-empty input and a free queue are required; each
        // failed check shows its own toast.
        tv_send.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(isActiveNetwork && isConnectedNet){
                    var message = et_message.text
                    // The emptiness check runs on the untrimmed text, while the trimmed text is
                    // what gets sent.
                    if(message.isNotEmpty()){
                        if(isMessageSent){
                            // The first outgoing message of a consultation still in NEW moves the
                            // request to OPEN. request must already be loaded by profileViews,
                            // since reading the lateinit earlier throws.
                            if(from == "consultation"){
                                Log.e("firstMessage", "yes")
                                if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                                    Log.e("firstMessage", "new")
                                    dialogbar!!.show()
                                    openChatRequest()
                                }
                            }
                            // Clears the tracked playback index, locks the queue and greys the
                            // send label before the mutation is enqueued; isText makes sendMessage
                            // build a text message.
                            updateCurrIndex(-1)
                            isMessageSent = false
                            tv_send.setTextColor(ContextCompat.getColor(mContext, R.color.rate_unfilled))
                            isText = true
                            isAudio = false
                            sendMessage(findViewById<EditText>(R.id.et_message).text.toString().trim(), "", "")
                            et_message.setText("")
                        }else{
                            Toast.makeText(mContext,"Message on queue, please wait...", Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(mContext,"Please input message.", Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(mContext,"Can't send message because you are offline.", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    // Sets the request to OPEN, then reloads it through profileViews so request.status no longer
    // reads NEW and later sends skip this step. A failure only dismisses the dialog and shows a
    // toast, leaving the status unchanged.
    fun openChatRequest(){
        cd.add(
            apiPro.updateRequestStatus(UpdateRequestStatus(request.id!!, ConsultationStatus.OPEN.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { payload ->
                        dialogbar!!.dismiss()
                        profileViews()
                    },
                    { e ->
                        Log.e("updateDecline", "failed" )
                        dialogbar!!.dismiss()
                        Toast.makeText(mContext,"Failed to update request.", Toast.LENGTH_SHORT).show()

                    }
                )
        )

    }

    // Writes the given status to the request. On success DECLINED shows the decline toast and
    // every other value the completion toast, and both close the screen; on failure the screen
    // stays open with a toast.
    fun updateRequestChatStatus(status: String){
        cd.add(
            apiPro.updateRequestStatus(UpdateRequestStatus(request.id!!, status))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { payload ->
                        dialogbar!!.dismiss()
                        Log.e("updateDecline", "success" )
                        if(status.equals(ConsultationStatus.DECLINED.toString())){
                            Toast.makeText(mContext,"You declined this chat request", Toast.LENGTH_SHORT).show()
                            finish()
                        }else{
                            Toast.makeText(mContext,"You completed this chat request", Toast.LENGTH_SHORT).show()
                            finish()
                        }

                    },
                    { e ->
                        Log.e("updateDecline", "failed"+e.message )
                        dialogbar!!.dismiss()
                        Toast.makeText(mContext,"Failed to update request. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()

                    }
                )
        )

    }

    // Credentials come from the Cognito identity pool named in Constants, in the AP_SOUTHEAST_1
    // region; they back the S3 client used for uploads.
    fun initializeUploadImage(){
        var credentialsProvider: AWSCredentialsProvider? = null
        credentialsProvider = CognitoCachingCredentialsProvider(
            getApplicationContext(),
            Constants.IDENTITY_POOL_ID,
            Regions.AP_SOUTHEAST_1)

        s3Client = AmazonS3Client(credentialsProvider)

        setTransferUtility()
    }

    // The TransferUtility combines the S3 client with the configuration held by the
    // AWSMobileClient instance.
    private fun setTransferUtility() {
        transferUtility = TransferUtility.builder()
            .context(getApplicationContext())
            .awsConfiguration(AWSMobileClient.getInstance().configuration)
            .s3Client(s3Client)
            .build()
    }

    // Matches by fileName, not by position, so every message with that name gets the URL and a
    // name with no match changes nothing. The list view is not refreshed here.
    fun updateMessageList(url: String, folderName: String){
        for(message in messageList) {
            if(message.fileName == folderName){
                message.imageList = Uri.parse(url)
            }

        }
    }
    // Same fileName match, storing a duration string on the matching audio messages.
    fun updateDurationList(duration: String, folderName: String){
        for(message in messageList) {
            if(message.fileName == folderName){
                message.audioDuration = duration
            }

        }
    }
    // Sets isPlaying on every message whose fileName equals folderName; the list view is refreshed
    // separately.
    fun updateMessageAudioList(isplay: Boolean, folderName: String?, pos: Int){
        for( message in messageList) {
            if(message.fileName == folderName){
                message.isPlaying = isplay
            }

        }
    }

    // Same match as above, setting isPaused.
    fun updateIsPaused(isplay: Boolean, folderName: String?, pos: Int){
        for(message in messageList) {
            if(message.fileName == folderName){
                message.isPaused = isplay
            }
        }
    }

    fun updateIndex(pos: Int){
        ra.notifyItemChanged(pos)
    }

    // Sets isPlaying and isPaused on all messages to the same value and redraws the whole list;
    // passing false resets every clip.
    fun markallAudioStop(isplay: Boolean){
        for(message in messageList) {
            message.isPlaying = isplay
            message.isPaused = isplay
        }
        ra.notifyDataSetChanged()
    }

    fun refreshAdapter(){
        ra.notifyDataSetChanged()
    }

    // These accessors keep one shared playback state in the activity, namely the player, its
    // position, whether it plays and the index it belongs to, so only one clip is tracked at a
    // time.
    fun updateCurrIndex(index: Int){
        lastIndex = index
    }

    fun updateLastProgress(progress: Int){
        lastProgress = progress
    }

    fun updateMPlayer(player:MediaPlayer?){
        mPlayer = player
    }

    fun updateIsPlaying(isPlay: Boolean){
        isPlaying = isPlay
    }

    fun getMPlayer(): MediaPlayer?{
        return mPlayer
    }
    fun currIndex(): Int{
        return lastIndex
    }

    fun getIsPlaying(): Boolean{
        return isPlaying
    }

    fun getLastProgress(): Int{
        return lastProgress
    }

    // Uploads the file to S3 and sends a message pointing to it once the upload completes
    private fun uploadImage(fileName: String, ext: String, file: File){
        // Key is the conversation id as folder and the name plus extension as object name; for
        // conversation c1, name 12345 and extension .jpg it is c1/12345.jpg.
        val key = "${convo_id}/${fileName}${ext}"

        // Starts an asynchronous transfer; progress and results arrive only through the listener
        // set below.
        val observer = transferUtility.upload("aide-chat", key, file)
        observer.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                // Only the COMPLETED state sends the chat message. A failed upload sends no
                // message; the error callback removes the placeholder and frees the queue.
                if (TransferState.COMPLETED == state) {
                    val imageUrl = s3Client.getUrl("aide-chat", key).toString()
                    // The message is created only now, so the isText and isAudio values set by the
                    // sending path must still hold; isMessageSent keeps other sends from changing
                    // them meanwhile. folderName is convo_id and fileName is name plus extension,
                    // matching the key above.
                    sendMessage("", convo_id!!, "${fileName}${ext}")

                }
            }

            override fun onProgressChanged(id: Int, current: Long, total: Long) {
            }

            // Runs off the main thread, so list and UI changes are posted to it. The placeholder
            // is found by the same name plus extension that was stored as its fileName.
            override fun onError(id: Int, ex: Exception) {
                Log.e("uploadImage", ex.message.toString())
                runOnUiThread {
                    isMessageSent = true
                    messageList.removeAll { it.fileName == "${fileName}${ext}" }
                    ra.notifyDataSetChanged()
                    Toast.makeText(mContext, "Failed to upload file. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    // Marks a message as read by its id, the conversation and its creation time; the outcome goes
    // to UpdateUnreadCountCallback.
    fun updateUnreadCount(messageId: String, createdAt: String) {
        val mutationInput =
            UpdateReadMessageMutation.builder().messageId(messageId).conversationId(convo_id)
                .createdAt(createdAt).build();
        val mutateCallback = UpdateUnreadCountCallback()
        awsAppSyncClient.mutate(mutationInput).enqueue(mutateCallback);
    }

    // Stores the call in subscriptionWatcher so onNetworkConnectionChanged, onBackPressed and
    // onDestroy can cancel it; their isInitialized checks cover the case where this never ran.
    // Incoming messages go to SubscribeMessageCallback, which is handed this activity.
    fun subscribeMessage() {
        Log.e("chatSub", "here")
        val subscription = SubscribeToNewMessageSubscription.builder().build()
        val subscribeCallback = SubscribeMessageCallback(this)
        subscriptionWatcher = awsAppSyncClient.subscribe(subscription)
        subscriptionWatcher.execute(subscribeCallback)
    }

    // Authenticates AppSync calls with the Cognito user pool from the AWS configuration in the
    // app's resources; auto-reconnect lets the library re-open subscriptions after a dropped
    // connection.
    fun initializeAwsAppSyncClient() {
        val awsConfiguration = AWSConfiguration(mContext)
        val userPool: CognitoUserPool = CognitoUserPool(mContext, awsConfiguration)
        val cognitoUserPoolsAuthProvider = BasicCognitoUserPoolsAuthProvider(userPool)
        awsAppSyncClient = AWSAppSyncClient.builder()
            .context(mContext)
            .awsConfiguration(awsConfiguration)
            .cognitoUserPoolsAuthProvider(cognitoUserPoolsAuthProvider)
            .subscriptionsAutoReconnect(true)
            .build()


    }

    // Accepts the conversation by id; convo_id!! throws if the extra was missing.
    fun acceptConvo() {
        val mutationInput = AcceptConvoMutation.builder().convoId(convo_id!!).build()
        val mutateCallback = AcceptConvoGraphqlCallback(this)
        awsAppSyncClient.mutate(mutationInput).enqueue(mutateCallback);

    }

    fun setExpirationConvo() {
        val mutationInput = SetExpirationTimeMutation.builder().id(convo_id).build()
        val mutateCallback = SetExpirationConvoCallback(this)
        awsAppSyncClient.mutate(mutationInput).enqueue(mutateCallback);
    }

    // Ends the conversation by id; the outcome is handled by EndConversationGraphqlCallback.
    fun endConversation() {
        val mutationInput = EndConversationMutation.builder().id(convo_id).build()
        val mutateCallback = EndConversationGraphqlCallback()
        awsAppSyncClient.mutate(mutationInput).enqueue(mutateCallback);
    }

    // Fetches the whole conversation through the older query; NETWORK_FIRST asks the server and
    // falls back to the AppSync cache when the network request fails.
    fun getMessages() {

        val getQuery = GetMessageQuery.builder().conversationId(convo_id!!).build()
        val getQueryCallback = GetMessagesCallback(this)
        awsAppSyncClient.query(getQuery).responseFetcher(AppSyncResponseFetchers.NETWORK_FIRST)
            .enqueue(getQueryCallback);

    }

    // Fetches one page of messages with the same network-first policy; the page number is passed
    // to the callback along with this activity.
    fun getMessageV2(page: Int) {
        val getQuery = GetMessageV2LambdaQuery.builder().conversationId(convo_id!!).page(page).build()
        val getQueryCallback = GetMessageV2GraphqlCallback(this, page)
        awsAppSyncClient.query(getQuery).responseFetcher(AppSyncResponseFetchers.NETWORK_FIRST)
            .enqueue(getQueryCallback);
    }

    // Builds a CreateMessage mutation whose type follows isText, then isAudio, else image; text
    // carries the typed content, while media carries a fixed caption with the file name and
    // folder. The push notification is posted right after enqueueing, whatever the mutation's
    // outcome.
    fun sendMessage(message: String, folderName: String, fileName: String) {
        var mutateInput: CreateMessageMutation
        var notifMessage = message
        // Text messages set no messageType, fileName or folderName. Every branch needs a stored
        // Cognito id, since authorId is read with !!.
        if(isText){
            mutateInput = CreateMessageMutation.builder()
                .conversationId(convo_id!!)
                .content(message)
                .authorId(AIDE?.prefs?.cognitoId!!)
                .recepientId(recepientId)
                .requestId(requestId!!)
                .build();
        }else if(isAudio){
            notifMessage = "Sent an audio"
            mutateInput = CreateMessageMutation.builder()
                .conversationId(convo_id!!)
                .content("Sent an audio")
                .messageType(MessageType.AUDIO)
                .fileName(fileName)
                .folderName(folderName)
                .authorId(AIDE?.prefs?.cognitoId!!)
                .recepientId(recepientId)
                .requestId(requestId!!)
                .build()
        }else{
            notifMessage = "Sent an image"
            mutateInput = CreateMessageMutation.builder()
                .conversationId(convo_id!!)
                .content("Sent an image")
                .messageType(MessageType.IMAGE)
                .fileName(fileName)
                .folderName(folderName)
                .authorId(AIDE?.prefs?.cognitoId!!)
                .recepientId(recepientId)
                .requestId(requestId!!)
                .build()
        }

        val mutateCallback = SendMessageGraphqlCallback(this)
        awsAppSyncClient.mutate(mutateInput).enqueue(mutateCallback)

        postChatNotif(Constants.AIDE, titleMpName, notifMessage, "${userId}", "${requestId}", "${convo_id}", type)
    }

    // Posts the notification to the utility API, logging the same body serialised with Gson first;
    // success and failure go to ChatNotifSuccessConsumer and ChatNotifFailureConsumer.
    fun postChatNotif(to: String, title: String, message: String, userId: String, requestId: String, convoId: String, type: String){
        Log.e("chatnotif", Gson().toJson(Notification(to, title, message, userId, requestId, convoId, type)).toString())
        cd.add(
            apiUtil.postChatNotifs(Notification(to, title, message, userId, requestId, convoId, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ChatNotifSuccessConsumer,
                    ChatNotifFailureConsumer
                )
        )
    }

    // Reads mpId from prefs, which throws when it is unset, and stores the professional's full
    // name for notification titles.
    private fun getMpDetails() {
        cd.add(
            apiPro.getMp(Id(AIDE.prefs?.mpId!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        this.titleMpName = response.payload!!.first_name+" "+response.payload.middle_name+" "+response.payload.last_name
                    },
                    GetMpDetailsErrorConsumer
                )
        )
    }

    // Sets the toolbar title by chat kind, wires the Up button to onBackPressed and prepares the
    // message list with infinite scrolling.
    fun initializeViews() {
        val toolbar: Toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        if(from == "consultation"){
            toolbar.title = "E- Consultation"
        }else{
            toolbar.title = "Chat"
        }

        setSupportActionBar(toolbar)

        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar

        // Enable the Up button
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setHomeButtonEnabled(true)

        toolbar.setNavigationOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        // reverseLayout with stackFromEnd draws index 0 at the bottom and starts there, so
        // inserting at 0 and scrolling to 0 shows the newest message.
        mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager!!.reverseLayout = true
        mLayoutManager!!.stackFromEnd = true
        rv_conversation.layoutManager = mLayoutManager
        mAdapter = UriAdapter(mContext)

        // When the list nears its end the next page is requested; the page number comes from
        // pageNo, not from the listener's page argument.
        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager!!){
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageNo += 1
                getMessageV2(pageNo)
            }

            override fun onHide() {
            }

            override fun onShow() {
            }

        }

        rv_conversation.addOnScrollListener(scrollListener)
    }

    private fun initializeAnimations() {
        anim_slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
        anim_slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
    }

    // Sets up the horizontal thumbnail strip and the full-screen pager; iv_close goes to
    // CloseImageClickListener and page changes go to ImagePageChangeListener.
    private fun setImageListeners() {
        rv_thumbnails.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(CloseImageClickListener(this))
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.addOnPageChangeListener(ImagePageChangeListener())
    }

    // Shows local files in the pager and marks it open, so the back key is ignored until the
    // viewer is closed.
    fun viewImages(images: List<File>) {
        rl_viewImages.visibility = View.VISIBLE
        imageViewPagerAdapter = ImageFileViewPagerAdapter(mContext, images, viewPager)
        viewPager.adapter = imageViewPagerAdapter
        isImageOpen = true
    }

    // Same as viewImages but for image URLs, using ImageViewPagerAdapter.
    fun viewUrlImages(images: List<String>){
        rl_viewImages.visibility = View.VISIBLE
        imageUrlViewPagerAdapter = ImageViewPagerAdapter(mContext, images, viewPager)
        viewPager.adapter = imageUrlViewPagerAdapter
        isImageOpen = true
    }

    // Offers camera or gallery. The gallery needs READ_EXTERNAL_STORAGE before Matisse opens, and
    // the camera starts the camera-then-storage permission chain. The dialog is dismissed after
    // either choice.
    fun chooseMode(){
        // Setup
        val setup = PickSetup().setTitle("Upload Photo.")
            .setTitleColor(ContextCompat.getColor(mContext, android.R.color.black))
            .setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white))
            .setCancelText("Cancel")
            .setCancelTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .setButtonTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
            .setDimAmount(.7f)
            .setFlip(true)
            .setMaxSize(500)
            .setCameraButtonText("Take a Photo")
            .setGalleryButtonText("Photo library")
            .setButtonOrientation(LinearLayout.VERTICAL)
            .setSystemDialog(false)

        // Dialog
        val dialog = PickImageDialog.build(setup)
        dialog.setOnClick(object : IPickClick {
                override fun onGalleryClick() {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        launchMatisse()
                    }else{
                        ActivityCompat.requestPermissions(mContext as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_READ_EXTERNAL)
                    }

                    dialog.dismiss()
                }

                override fun onCameraClick() {
                    requestForCamera()
                    dialog.dismiss()
                }
            })

        // Show
        dialog.show(this)
    }
    // Single selection of JPEG, PNG or GIF, filtered by GifSizeFilter with 320 by 320 and 5 * K *
    // K; the choice comes back to onActivityResult under REQUEST_CODE_CHOOSE.
    fun launchMatisse() {
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
            .countable(true)
            .maxSelectable(1)
            .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.matisse_resolution))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(PicassoEngine())
            .forResult(REQUEST_CODE_CHOOSE);
    }

    private val PERMISSION_REQUEST_READ_EXTERNAL = 55
    // Continues each permission chain: a camera grant asks for storage, a storage grant takes the
    // picture, a read grant opens the picker and an audio grant runs requestAudioPermissions.
    // Denying camera, storage or audio closes the screen; denying read only shows a toast.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestForWriteStorage()
            } else {
                Toast.makeText(mContext, "Sorry, you must enable the permissions in order to proceed", Toast.LENGTH_SHORT).show()
                finish()
            }
        }else if (requestCode == PERMISSION_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                Toast.makeText(mContext, "Sorry, you must enable the permissions in order to proceed", Toast.LENGTH_SHORT).show()
                finish()
            }
        }else if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchMatisse()
            } else {
                Toast.makeText(mContext, "cant access", Toast.LENGTH_SHORT).show()
            }
        }else if(requestCode == PERMISSION_REQUEST_AUDIO){
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestAudioPermissions()
            } else {
                Toast.makeText(mContext, "Sorry, you must enable the permissions in order to proceed", Toast.LENGTH_SHORT).show()
                finish()
            }
        }else if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            // The map starts with all three as granted, so a permission left out of this request
            // because it was already held still passes. Only returned results can turn an entry to
            // denied; for example, asking only for RECORD_AUDIO and being refused fails the check.
            val perms = HashMap<String, Int>()
            // Initialize the map with all requested permissions
            perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.RECORD_AUDIO] = PackageManager.PERMISSION_GRANTED

            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices)
                    perms[permissions[i]] = grantResults[i]
                // Check for all permissions
                if (perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    && perms[Manifest.permission.RECORD_AUDIO] == PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d("permission", "sms & location services permission granted")
                    // Recording does not start here; the user is told to press and hold again.
                    Toast.makeText(mContext, "Please Hold again to record.",Toast.LENGTH_SHORT).show()
                } else {
                    // If a rationale applies to any of the three, the user may ask again or close
                    // the screen. Otherwise the system no longer shows the prompt, and only the
                    // app settings page can grant it.
                    Log.d("permission", "Some permissions are not granted ask again ")
                    // Ask again with an explanation, or send the user to the app settings when "never ask again" was checked
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        || ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        || ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.RECORD_AUDIO
                        )
                    ) {
                        showDialogOK("Service Permissions are required for this app",
                            DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                    DialogInterface.BUTTON_NEGATIVE -> finish()
                                }
                            })
                    } else {
                        explain("You need to give some mandatory permissions to continue. Do you want to go to app settings?")
                    }
                }
            }
        }
    }

    // Open Camera
    private fun takePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If creating the file throws, the exception is printed and photoFile keeps its previous
        // value; when it is null nothing is launched.
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        if (photoFile != null) {
            // The FileProvider authority is the package name plus a fixed suffix, for example
            // com.x becomes com.x.com.vansuita.pickimage.provider; getUriForFile throws unless a
            // provider with that authority is declared.
            val authorities = applicationContext.packageName + ".com.vansuita.pickimage.provider"
            val uri = FileProvider.getUriForFile(mContext, authorities, photoFile!!)

            // The camera writes the full image into photoFile through this URI, and
            // onActivityResult reads it from there.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    // Create Image File
    @Throws(IOException::class)
    fun createImageFile(): File {
        // The name is AIDE_ plus a yyyyMMdd_HHmmss stamp; createTempFile adds random characters
        // before .jpg, so two captures in the same second still get different files in the public
        // Pictures folder.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        imageFileName = "AIDE_$timeStamp"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        // If the folder cannot be created, createTempFile throws IOException, which takePicture
        // catches.
        if (!storageDir.exists()) {
            storageDir.mkdirs()
            Log.d("MSG", "Created Directory")
        } else {
            Log.d("MSG", "Directory Exists")
        }
        val f = File.createTempFile(imageFileName, ".jpg", storageDir)

        return f
    }

    // Add to Gallery
    private fun galleryAddPic(mCurrentPhotoPath: String) {
        // Asks the media scanner to index the new photo so it appears in the device gallery.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(mCurrentPhotoPath)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    // Handles the picker and camera results. Each success locks the queue, inserts a local image
    // message at index 0 and starts the upload whose completion creates the chat message.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            if(from == "consultation"){
                Log.e("firstMessage", "yes")
                // Same first-message rule as the send button: a NEW consultation request is moved
                // to OPEN.
                if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                    Log.e("firstMessage", "new")
                    dialogbar!!.show()
                    openChatRequest()
                }
            }
            isMessageSent = false
            isText = false
            isAudio = false
            imageList.add(Matisse.obtainResult(data)[0])
            val timestamp = System.currentTimeMillis()
            // getRealPathFromUri gives the text false when it finds no file path. In that case the
            // Uri's own path is used as the file; otherwise the real path replaces the first
            // result.
            val realPath = UriAdapter.getRealPathFromUri(mContext, Matisse.obtainResult(data)[0])
            val uri = if (realPath == "false") {
                val file = File(Matisse.obtainResult(data)[0].path!!)
                file
            }else{
                Matisse.obtainResult(data)[0] = Uri.parse(realPath)
                val file = File(realPath)
                file
            }

            // The local name is the millisecond timestamp plus the text after the last dot of the
            // path, so timestamp 12345 and path /x/cat.png give 12345.png; uploadImage gets 12345
            // and .png, so the S3 key ends in the same name.
            val fileName = "${timestamp}.${Matisse.obtainResult(data)[0].path.toString().substring(Matisse.obtainResult(data)[0].path.toString().lastIndexOf(".")+1)}"
            // The placeholder stores that name as its fileName, so updateMessageList and the
            // upload error handler can find it by name.
            messageList!!.add(0, Message("", "",  MessageType.IMAGE, Matisse.obtainResult(data)[0], Sender(AIDE?.prefs?.cognitoId!!, "jamie", "sample") ,"created","Delivered", "", "${fileName}", false, false, true, ""))
            uploadImage("$timestamp", ".${Matisse.obtainResult(data)[0].path.toString().substring(Matisse.obtainResult(data)[0].path.toString().lastIndexOf(".")+1)}", uri)
            // notifyItemInserted(0) animates only the new row, and scrolling to 0 brings it into
            // view in the reversed list.
            runOnUiThread(Runnable {
                ra.notifyItemInserted(0)
                rv_conversation.scrollToPosition(0)
            })
        }else if(requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                if(from == "consultation"){
                    Log.e("firstMessage", "yes")
                    if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                        Log.e("firstMessage", "new")
                        dialogbar!!.show()
                        openChatRequest()
                    }
                }
                isMessageSent = false
                isText = false
                isAudio = false
                // temporaryFile remembers the last successful capture, so a later cancel can
                // restore photoFile.
                temporaryFile = photoFile
                galleryAddPic(temporaryFile!!.absolutePath)

                mAdapter!!.addData(photoFile!!.absolutePath)
                val timestamp = System.currentTimeMillis()
                val uri = if (UriAdapter.getRealPathFromUri(mContext, Uri.parse(photoFile!!.absolutePath)) == "false") {
                    val file = File(photoFile!!.absolutePath)
                    file
                }else{
                    val file = File(photoFile!!.absolutePath)
                    file
                }
                // Same naming as the gallery path; photos from createImageFile end in .jpg, giving
                // for example 12345.jpg.
                val fileName = "${timestamp}.${photoFile!!.absolutePath.toString().substring(photoFile!!.absolutePath.toString().lastIndexOf(".")+1)}"
                messageList!!.add(0, Message("", "",  MessageType.IMAGE, Uri.parse(photoFile!!.absolutePath), Sender(AIDE?.prefs?.cognitoId!!, "jamie", "sample") ,"created","Delivered", "", "$fileName", false, false, true, ""))
                uploadImage("$timestamp", ".${photoFile!!.absolutePath.toString().substring(photoFile!!.absolutePath.toString().lastIndexOf(".")+1)}", uri)
                runOnUiThread(Runnable {
                    ra.notifyItemInserted(0)
                    rv_conversation.scrollToPosition(0)
                })
            }else if(resultCode == Activity.RESULT_CANCELED){
                if (temporaryFile != null) {
                    photoFile = temporaryFile
                }
            }
        }
    }

    // Camera Permissions
    private fun requestForCamera() {
        // Below Android 6 permissions are granted at install, so the chain goes straight to
        // storage. When a rationale applies, a dialog explains first and the request is made on
        // dismiss; otherwise it is made at once. Either way the result returns under
        // PERMISSION_REQUEST_CAMERA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext as Activity,
                        Manifest.permission.CAMERA
                    )
                ) {
                    val builder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle)
                    builder.setTitle(getString(R.string.request_for_camera))
                    builder.setPositiveButton(android.R.string.ok, null)
                    builder.setMessage(getString(R.string.camera_note))
                    builder.setOnDismissListener(DialogInterface.OnDismissListener {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                PERMISSION_REQUEST_CAMERA
                            )
                        }
                    })
                    builder.show()
                } else {
                    ActivityCompat.requestPermissions(
                        mContext as Activity,
                        arrayOf(Manifest.permission.CAMERA),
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

    // Storage Permissions
    private fun requestForWriteStorage() {
        // Same pattern for WRITE_EXTERNAL_STORAGE, ending in takePicture once granted; the result
        // returns under PERMISSION_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext as Activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val builder = AlertDialog.Builder(mContext, R.style.AideAlertDialogStyle)
                    builder.setTitle("Storage access needed")
                    builder.setPositiveButton(android.R.string.ok, null)
                    builder.setMessage("AIDE needs to access your storage to temporarily save the image you need to take.")
                    builder.setOnDismissListener(DialogInterface.OnDismissListener {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                PERMISSION_EXTERNAL_STORAGE
                            )
                        }
                    })
                    builder.show()
                } else {
                    ActivityCompat.requestPermissions(
                        mContext as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISSION_EXTERNAL_STORAGE
                    )
                }
            } else {
                takePicture()
            }
        } else {
            takePicture()
        }
    }

    // Records AAC audio in an MPEG-4 container from the microphone into Aide/Audios under
    // Downloads, named after audioKey, for example 12345.mp3. From Android 10 the app-specific
    // Downloads folder is used, and before that the public one.
    private fun startRecording() {
        Toast.makeText(mContext, "Audio recording started.", Toast.LENGTH_SHORT).show()
        mRecorder = MediaRecorder()
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        val storageLoc: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
        }

        val folderLoc: File = File("$storageLoc/Aide/Audios")

        if(!folderLoc.exists()){
            folderLoc.mkdirs()
        }

        audioKey = "${System.currentTimeMillis()}"
        audioFile = "${audioKey}.mp3"
        fileName = storageLoc + "/Aide/Audios/" + audioFile
        Log.d("filename", "filename: $fileName")
        mRecorder!!.setOutputFile(fileName)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

        // A failed prepare or start is printed and the method continues; stopRecording then deals
        // with the unusable recorder.
        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Resets the playback position tracked for the shared player.
        lastProgress = 0
    }

    // Stops and releases the recorder, then opens the file with MediaPlayer to read its length. If
    // create returns null, for example when nothing was recorded, assigning it to the non-null val
    // throws and the catch shows the hold hint.
    private fun stopRecording() {
        isAudio = true
        isText = false
        try {
            // stop throws when the recorder never started or captured nothing, as after a quick
            // tap; catching it lets release still run and mRecorder be cleared.
            mRecorder!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mRecorder?.release()
        mRecorder = null
        try {
            val mplayer: MediaPlayer = MediaPlayer.create(mContext, Uri.parse(fileName))
            // Only clips of at least 3000 ms are sent: a 2500 ms clip shows the minimum-length
            // toast, while a 3000 ms clip is queued and uploaded.
            if (mplayer.duration >= 3000) {
                if(from == "consultation"){
                    Log.e("firstMessage", "yes")
                    if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                        Log.e("firstMessage", "new")
                        dialogbar!!.show()
                        openChatRequest()
                    }
                }
                isMessageSent = false
                Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show()
                // The placeholder's fileName is audioFile, for example 12345.mp3, the same name
                // uploadImage(audioKey, ".mp3") builds, so a failed upload removes this entry.
                messageList!!.add(0, Message("", "",  MessageType.AUDIO, Uri.parse(fileName), Sender(AIDE?.prefs?.cognitoId!!, "jamie", "sample") ,"created","Delivered", "", audioFile, false, false, true, ""))
                val uri = if (UriAdapter.getRealPathFromUri(mContext, Uri.parse(fileName)) == "false") {
                    val file = File(fileName)
                    file
                }else{
                    val file = File(fileName)
                    file
                }
                uploadImage(audioKey!!, ".mp3", uri)
                runOnUiThread(Runnable {
                    ra.notifyItemInserted(0)
                    rv_conversation.scrollToPosition(0)
                })
            } else {
                Toast.makeText(mContext, "Voice record must be at least 3 seconds.", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(mContext, "Please hold button to record audio.", Toast.LENGTH_SHORT).show()
        }
    }

    // Asks for RECORD_AUDIO under PERMISSION_REQUEST_AUDIO whether or not a rationale applies,
    // adding a toast in the rationale case; if the permission is already held, it only confirms
    // with a toast.
    private fun requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, "Please grant permissions to record audio", Toast.LENGTH_LONG).show()

                //Give user option to still opt-in the permissions
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_AUDIO)

            } else {
                // Show user dialog to grant permission to record audio
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_AUDIO)

            }
        }
        //If permission is granted, then go ahead recording audio
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(mContext, "Access to audio recording granted", Toast.LENGTH_SHORT).show()
        }
    }

    fun notifyitemChange(position: Int){
        ra.notifyItemChanged(position)
    }

    // Releases everything tied to this screen before super: the subscription, the polling timer,
    // every Rx call collected in cd and the shared player.
    override fun onDestroy() {
        if (::subscriptionWatcher.isInitialized) subscriptionWatcher.cancel()
        if(timer != null) timer!!.cancel()
        timer = null
        cd.dispose()
        if(mPlayer != null){
            mPlayer!!.stop()
            mPlayer!!.release()
        }

        super.onDestroy()
    }

    // While the image pager is open the back key does nothing. Otherwise the subscription and
    // timer stop and convo_id is returned to the caller with RESULT_OK.
    override fun onBackPressed() {
        if(!isImageOpen){
            if (::subscriptionWatcher.isInitialized) subscriptionWatcher.cancel()
            if(timer != null) timer!!.cancel()
            timer = null
            val intent = Intent()
            intent.putExtra("convo_id", convo_id)
            setResult(Activity.RESULT_OK, intent)
            super.onBackPressed()
            finish()
        }
    }

    // Loads the conversation by id with the network-first policy; the result goes to
    // GetSingleConvoCallback, which is handed this activity.
    fun getSingleConvo(convoId: String){
        Log.e("notifs", convoId)
        val getQuery = GetSingleConvoQuery.builder().id(convoId).build()
        val getQueryCallback = GetSingleConvoCallback(this)
        awsAppSyncClient.query(getQuery).responseFetcher(AppSyncResponseFetchers.NETWORK_FIRST)
            .enqueue(getQueryCallback);
    }

    // Loads the request tied to convo_id into request, which the first-message checks read.
    // Consultation chats fill the reason and notes and expand the reason panel for NEW or OPEN;
    // request chats collapse it and flatten the card. The wait dialog is dismissed only on
    // success.
    private fun profileViews(){
        cd.add(
            apiPro.getRequestByConvoId(GetRequestByConvoId(convo_id!!))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { request ->
                        Log.e("profileViews", "success" )
                        this.request = request.payload
                        tv_name.text = "${this.request?.profile?.first_name} ${this.request?.profile?.last_name}"
                        tv_gender.text = this.request?.profile?.gender
                        // birthdate!! and status!! require both fields in the payload; the age is
                        // shown in whole years.
                        tv_age.text = "${DateFormatter.getAgeInt(this.request?.profile?.birthdate!!).toInt()} years old"


                        Log.e("profileViews", this.request?.status!!)
                        if(from == "consultation"){
                            if(this.request?.chat?.reason != null && this.request?.chat?.reason!!.isNotEmpty() ){
                                tv_reason.text = StringArrayFormatter(this.request?.chat?.reason!!).getDisplayForText()
                            }

                            if(this.request?.note_to_mp!= null && this.request?.note_to_mp!!.isNotEmpty() ){
                                tv_notes.text = "N/A"
                            }else{
                                tv_notes.text = "N/A"
                            }

                            // Notes come from two case-insensitive flags: request_consult someone
                            // adds the consulting-for-someone line, and request_medcert Yes adds
                            // the certificate line, so both set gives two lines. With neither, N/A
                            // remains.
                            var notes = ""
                            if(this.request?.chat!!.request_consult!= null && this.request?.chat!!.request_consult!!.isNotEmpty() ){
                                if(this.request?.chat!!.request_consult!!.equals("someone", true)){
                                    notes += "This user is consulting for someone else\n"
                                }
                            }

                            if(this.request?.chat!!.request_medcert!= null && this.request?.chat!!.request_medcert!!.isNotEmpty() ){
                                if(this.request?.chat!!.request_medcert!!.equals("Yes", true)){
                                    notes += "Requesting for a medical certificate"
                                }
                            }

                            if(notes.trim().isNotEmpty()){
                                tv_notes.text = notes
                            }
                            if(this.request?.status!! == ConsultationStatus.NEW.toString()||this.request?.status!! == ConsultationStatus.OPEN.toString()){
                                el_reason.expand()
                            }

                        }else{
                            v_line.visibility = View.VISIBLE
                            iv_shortLine.visibility = View.VISIBLE
                            el_reason.collapse()
                            cv_patientProfile.cardElevation = 0.0F
                        }
                        dialogbar!!.dismiss()
                    },
                    ProfileViewsDeclinedConsumer
                )
        )
    }

    // Sets the action bar, buttons and closing labels from isDone, mpAccepted, from and status,
    // all taken from the intent. Within a branch, the later COMPLETE, DECLINED and CANCELLED
    // checks override the visibility set before them.
    fun prepareConditionViews(){
        if(isDone){
            rl_actionBar.visibility = View.INVISIBLE
            v_actionLine.visibility = View.GONE
            btn_done.visibility = View.INVISIBLE
            ll_ping_consult.visibility = View.GONE
            ll_acceptOrDecline.visibility = View.GONE
            tv_consultComplete.visibility = View.VISIBLE
            tv_cantReply.visibility = View.VISIBLE
            // Appended at the end of the list, which the reversed layout draws at the top.
            messageList.add(Message("001", "",  MessageType.TEXT, Uri.EMPTY, Sender("", "jamie", "sample") ,"","Delivered", "", "", false, false, true, ""))
        }else{
            tv_consultComplete.visibility = View.GONE
            tv_cantReply.visibility = View.GONE
            if(mpAccepted){
                rl_actionBar.visibility = View.VISIBLE
                v_actionLine.visibility = View.VISIBLE
                ll_acceptOrDecline.visibility = View.GONE
                if(from == "consultation"){
                    // Open states show the done and ping controls; CONFIRMED also turns the
                    // patient header into a toggle for the reason panel.
                    if(status!!.equals(ConsultationStatus.CONFIRMED.toString()) || status!!.equals(ConsultationStatus.OPEN.toString())|| status!!.equals(ConsultationStatus.NEW.toString())){
                        btn_done.visibility = View.VISIBLE
                        ll_ping_consult.visibility = View.VISIBLE
                        if(status!!.equals(ConsultationStatus.CONFIRMED.toString())||status!!.equals(ConsultationStatus.COMPLETE.toString())){
                            makeProfileViewLinesVisible()
                        }

                    }

                    if((from == "consultation" && status == ConsultationStatus.COMPLETE.toString())){
                        rl_actionBar.visibility = View.INVISIBLE
                        v_actionLine.visibility = View.GONE
                        btn_done.visibility = View.INVISIBLE
                        ll_ping_consult.visibility = View.GONE
                        ll_acceptOrDecline.visibility = View.GONE
                        tv_consultComplete.visibility = View.VISIBLE
                        tv_cantReply.visibility = View.VISIBLE
                        tv_cantReply.text = "This conversation has ended"
                    }

                    // CANCELLED closes the chat whatever the value of from; DECLINED closes it
                    // only for consultations.
                    if((from == "consultation" && status == ConsultationStatus.DECLINED.toString())||(status == ConsultationStatus.CANCELLED.toString())){
                        rl_actionBar.visibility = View.INVISIBLE
                        v_actionLine.visibility = View.GONE
                        btn_done.visibility = View.INVISIBLE
                        ll_ping_consult.visibility = View.GONE
                        ll_acceptOrDecline.visibility = View.GONE
                        tv_consultComplete.visibility = View.VISIBLE
                        tv_cantReply.visibility = View.VISIBLE
                        tv_cantReply.text = "This conversation has been declined or cancelled"
                    }

                }else{
                    // Accepted non-consultation chats opened with isStart show a one-time reminder
                    // dialog, closed through DismissDialogClickListener.
                    if(isStart){
                        val dialogView =
                            LayoutInflater.from(mContext).inflate(R.layout.include_consultation_reminder, null)
                        val mBuilder = AlertDialog.Builder(mContext)
                            .setView(dialogView)
                        val mAlertDialog = mBuilder.show()
                        dialogView.findViewById<TextView>(R.id.tv_title).text = "Start your conversation"
                        dialogView.findViewById<JustifiedTextView>(R.id.tv_firstPar).text = getString(R.string.convo_paragraph_1)
                        dialogView.findViewById<JustifiedTextView>(R.id.tv_firstPar).setTypeface(Typeface.DEFAULT)
                        dialogView.findViewById<JustifiedTextView>(R.id.tv_secondPar).text = getString(R.string.convo_paragraph_2)
                        dialogView.findViewById<JustifiedTextView>(R.id.tv_secondPar).setTypeface(Typeface.DEFAULT, Typeface.ITALIC)
                        dialogView.findViewById<ImageView>(R.id.iv_image).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_convo_image))
                        dialogView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(DismissDialogClickListener(mAlertDialog))
                    }


                }
            }else{
                // Not yet accepted: accept and decline are shown unless the chat is already
                // declined or cancelled; for example, a request chat with status CANCELLED shows
                // the closed message instead.
                rl_actionBar.visibility = View.INVISIBLE
                v_actionLine.visibility = View.GONE
                if((from == "consultation" && status == ConsultationStatus.DECLINED.toString())||(status == ConsultationStatus.CANCELLED.toString())){
                    rl_actionBar.visibility = View.INVISIBLE
                    v_actionLine.visibility = View.GONE
                    btn_done.visibility = View.INVISIBLE
                    ll_ping_consult.visibility = View.GONE
                    ll_acceptOrDecline.visibility = View.GONE
                    tv_consultComplete.visibility = View.VISIBLE
                    tv_cantReply.visibility = View.VISIBLE
                    tv_cantReply.text = "This conversation has been declined or cancelled"
                }else{
                    ll_acceptOrDecline.visibility = View.VISIBLE
                }
            }
        }

    }


    // Looks up the user's Cognito id and stores it in recepientId for later sends; it changes no
    // views, and a failure only logs.
    fun getCognitoId(userId: String){
        val getQuery = GetUserCognitoQuery.builder().userId(userId).build()
        val getQueryCallback =  object: GraphQLCall.Callback<GetUserCognitoQuery.Data>() {
            override fun onResponse(response: Response<GetUserCognitoQuery.Data>) {
                response.hasErrors()
                recepientId = response.data()?.getUser()?.cognitoId().toString()
            }

            override fun onFailure(e: ApolloException) {
                // The failure is logged on the callback's thread rather than reported to the UI.
                Log.e("getCognitoId", e.message.toString())
            }
        }
        awsAppSyncClient.query(getQuery).responseFetcher(AppSyncResponseFetchers.NETWORK_FIRST)
            .enqueue(getQueryCallback)

    }

    // Clears the presented flag whenever the screen leaves the foreground.
    override fun onPause() {
        super.onPause()
        AIDE.prefs?.isConvoPresented = false
    }

    // Each call also clears the presented flag and resets requestId in prefs before returning the
    // framework's answer.
    override fun isDestroyed(): Boolean {
        AIDE.prefs?.isConvoPresented = false
        AIDE.prefs?.requestId = "0"
        return super.isDestroyed()
    }

    // Registers this activity as the ConnectivityReceiver listener on every resume, replacing
    // whatever listener was set before.
    override fun onResume() {
        super.onResume()
        ConnectivityReceiver.connectivityReceiverListener = this
    }

    // The first check runs immediately and then every 6000 ms; nothing is scheduled once timer is
    // null.
    fun checkInternetConnection(){
        timer?.schedule(CheckInternetConnectionTimerTask(this), 0,  6000);
    }


    // Returns true only when read, write and record permissions are all held. Otherwise it
    // requests just the missing ones under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false; for
    // example, with only RECORD_AUDIO missing, that single permission is requested.
    private fun checkAndRequestPermissions(): Boolean {
        val readExp = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeExp = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val record = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)


        val listPermissionsNeeded = ArrayList<String>()

        if (readExp != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (writeExp != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (record != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }

        return true
    }

    // Both buttons share one listener, which tells them apart by its which argument.
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .setNegativeButton("Cancel", okListener)
            .create()
            .show()
    }
    // Yes opens this app's details page in system settings so the permissions can be granted
    // there; Cancel closes the screen.
    private fun explain(msg: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage(msg)
            .setPositiveButton("Yes") { _, _ ->
                this@ConversationActivity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            }
            .setNegativeButton("Cancel") { _, _ ->
                this@ConversationActivity.finish()
            }
        dialog.show()
    }

    // Flattens the patient card and makes a tap on the header expand or collapse the reason panel,
    // depending on its current state.
    private fun makeProfileViewLinesVisible(){
        v_line.visibility = View.VISIBLE
        iv_shortLine.visibility = View.VISIBLE
        cv_patientProfile.cardElevation = 0.0F
        ll_patientProfile.setOnClickListener {
            if(el_reason.isExpanded){
                el_reason.collapse()
            }else{
                el_reason.expand()
            }
        }
    }

    companion object {
        /**
         * Request code for the combined storage and recording request; onRequestPermissionsResult
         * matches it to check all three results.
         */
        val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
    }
}
