package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.SubscribeToNewMessageSubscription
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.rtmtutorial.ChatManager
import com.renronia.app.aideprofessionals.features.consultation.conversation.listener.EndlessRecyclerViewScrollListener
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.Timer

class ConversationActivityV2 : AppCompatActivity(),
    ConnectivityReceiver.ConnectivityReceiverListener {

    private var mClientListener: RtmClientListener? = null

    private var chatManager: ChatManager? = null
    private var mRtmChannel: RtmChannel? = null
    private lateinit var rtmClient: RtmClient
    private lateinit var request: Request
    private lateinit var ra: ConversationAdapterV2
    private var s3Client: AmazonS3Client? = null
    lateinit var transferUtility: TransferUtility
    private var subscriptionWatcher: AppSyncSubscriptionCall<SubscribeToNewMessageSubscription.Data>? = null
    private var fileName: String? = null
    private var imageFileName: String? = null
    private var photoFile: File? = null
    private var temporaryFile: File? = null
    private var imageUrlViewPagerAdapter: ImageViewPagerAdapter? = null
    private var imageViewPagerAdapter: ImageFileViewPagerAdapter? = null

    private val REQUEST_CODE_PDF = 666
    private val REQUEST_CODE_CHOOSE = 23
    private val PERMISSION_EXTERNAL_STORAGE = 101
    private val PERMISSION_REQUEST_CAMERA = 102
    private val PERMISSION_REQUEST_READ_EXTERNAL = 55
    private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 105
    private val PERMISSION_REQUEST_AUDIO = 100
    private val l_uri = ArrayList<Uri>()
    private var imageList: List<Uri> = ArrayList()

    private val RECORD_AUDIO_REQUEST_CODE = 123
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so posted work runs on the UI thread.
     */
    private val mHandler : Handler = Handler()
    /**
     * Press length in milliseconds; 500 means a hold of half a second or more counts as a long
     * click.
     */
    private val longClickDuration :Int = 500
    private var clickDuration: Long? = 0
    private lateinit var mContext: Context
    private var mLayoutManager: LinearLayoutManager? = null
    private var convo_id = ""
    private var username: String = ""
    private var fromNotif: Boolean = false
    private var messageList: List<MessageBean> = ArrayList()
    private var isText: Boolean = false
    private var isAudio: Boolean = false
    private var audioFile: String = ""
    private var mRecorder: MediaRecorder? = null
    private var totalItemCount: Int = 0
    private var loading = true
    private var visibleItemCount: Int = 0
    private var isStart: Boolean = false
    private var nextToken: String = ""
    private var lastProgress = 0
    private var isDone = false
    /**
     * -1 stands for no item chosen yet, since valid list positions start at 0.
     */
    private var lastIndex = -1
    private var isPlaying = false
    private var mPlayer: MediaPlayer? = null
    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    private var audioKey: String = ""
    private var from: String = ""
    private var recepientId: String = ""
    private var pastVisiblesItems: Int = 0
    private var al_uri: ArrayList<String>? = null
    private var mAdapter: UriAdapter? = null
    private var requestId: String = ""
    private lateinit var anim_slideDown: Animation
    private lateinit var anim_slideUp: Animation
    /**
     * The !! makes construction throw NullPointerException if the service returns no API, before
     * onCreate runs.
     */
    val apiPro = AideRxService.proApi!!

    /**
     * Same as above: a null utility API fails when the activity is created.
     */
    private val apiUtil = AideRxService.utilApi!!

    var titleMpName: String = ""
    private var isImageOpen: Boolean = false
    private var mpAccepted: Boolean = false
    private var userId: String = ""
    var isMessageSent: Boolean = true
    private var isConnectedNet: Boolean = true
    private var isActiveNetwork: Boolean = true
    private var dialogbar: AlertDialog? = null
    private var isTyping = false
    /**
     * A java.util.Timer starts its own background thread as soon as it is created, so one exists
     * for every instance.
     */
    private var timer: Timer = Timer()
    private var status = ""
    /**
     * Paging starts at page 1, not 0.
     */
    private var pageNo: Int = 1
    private var type = ""
    private val CONSULTATION_CHAT = "consultation_chat"
    private val REQUEST_CHAT = "request_chat"

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        // The view is looked up on every callback, and the banner is made visible whatever the new
        // state is, so the status is always shown after any connectivity change.
        val tv_connectionStatus = findViewById<TextView>(R.id.tv_connectionStatus)
        tv_connectionStatus.visibility = View.VISIBLE
        // The latest reported state is kept in isActiveNetwork, separate from isConnectedNet.
        isActiveNetwork = isConnected
        if (!isActiveNetwork) {

            tv_connectionStatus.text = "Offline"
            // mContext is lateinit, so it must be assigned before the first connectivity callback;
            // otherwise reading it here throws UninitializedPropertyAccessException.
            tv_connectionStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.offline))
        } else if (isActiveNetwork) {
            // A regained connection clears isConnectedNet, so the link counts as not yet connected
            // and the banner reads "Connecting ..." rather than online.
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
     * Subscriptions added here can be disposed together with a single call.
     */
    val cd = CompositeDisposable()

    /**
     * Same as above for the v2 API.
     */
    private val apiProv2 = AideRxService.proV2Api!!

    /**
     * These fields live on the class, not the instance, so every ConversationActivityV2 shares
     * them and their values outlive any single screen.
     */
    companion object {
        val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
        /**
         * Holding an Activity in a static field keeps it reachable after it is destroyed unless it
         * is cleared.
         */
        var activity: Activity? = null
        var mPeerId: String = ""
        private var mChannelName: String = ""
        private var mUid: String = ""
        /**
         * The member count starts at 1 rather than 0.
         */
        var mChannelMemberCount: Int = 1
        private var enableOfflineMsg: Boolean = true
        private var mIsInChat: Boolean = true
        private var mIsPeerToPeerMode: Boolean = true
    }

}
