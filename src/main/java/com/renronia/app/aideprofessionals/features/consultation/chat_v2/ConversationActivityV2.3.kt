package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.CreateMessageMutation
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.UpdateReadMessageMutation
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.consultation.Notification
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.renronia.app.aideprofessionals.type.MessageType
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

// Chat screen for a consultation request: request status updates, S3 uploads,
// message list bookkeeping and chat notifications.
class ConversationActivityV2 : AppCompatActivity(),
    ConnectivityReceiver.ConnectivityReceiverListener {

    companion object {
        val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
        /**
         * Held in the companion object, so these values are shared by every instance of the screen
         * and outlive a single activity.
         */
        private lateinit var mChannelName: String
        private var mUid: String? = null
        var mChannelMemberCount = 0
    }

    private var mPlayer: MediaPlayer?= null
    private var lastIndex: Int = 0
    private var lastProgress: Int = 0
    private var isPlaying: Boolean = false

    lateinit var   request: Request
    private var isAudio = false
    private var isText = false

    var requestId: String? = null
    var recepientId: String? = null
    var titleMpName: String = ""
    private var type: String = ""

    var messageList: MutableList<MessageBean> = mutableListOf()
    var userId: String? = null
    lateinit var ra: ConversationAdapterV2

    val cd : CompositeDisposable
    val apiPro : AideProApi

    private val apiUtil : AideProApi

    private var convo_id: String? = ""


    private var s3Client: AmazonS3Client? = null

    lateinit var transferUtility: TransferUtility

    var dialogbar: AlertDialog? = null

    fun openChatRequest(){

        // Marks the request OPEN, then builds the profile views only after the server accepts it.
        cd.add(apiPro.updateRequestStatus(
            UpdateRequestStatus(request.id!!,
                ConsultationStatus.OPEN.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // dialogbar must be shown before this call; a null dialog throws here in both
                    // the success and failure paths.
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
     * Any status other than DECLINED is reported as completed; both outcomes close the screen. On
     * failure the screen stays open so the user can retry.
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
     * Must run before uploadImage, because transferUtility is lateinit and reading it before it is
     * set throws.
     */
    fun initializeUploadImage() {
        val credentialsProvider = CognitoCachingCredentialsProvider(
            applicationContext,
            Constants.IDENTITY_POOL_ID,
            Regions.AP_SOUTHEAST_1)
        // The client is kept because uploadImage needs it again to build the object URL once a
        // transfer completes.
        s3Client = AmazonS3Client(credentialsProvider)
        setTransferUtility()
    }

    private fun setTransferUtility() {
        transferUtility =
            TransferUtility.builder()
                .context(applicationContext)
                .awsConfiguration(AWSMobileClient.getInstance().configuration)
                .s3Client(s3Client)
                .build()
    }

    fun updateMessageList(url:String, folderName: String) {
        for (index in messageList) {
            // Matches the first message whose text contains the folder name, since media messages
            // embed their S3 URL, and that URL contains the upload key. Only that first match is
            // updated.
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
     * Unlike updateMessageList, this does not stop at the first match, so every message containing
     * folderName is updated. The pos parameter is not used.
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
     * Same as updateMessageAudioList: it updates all matches and ignores pos.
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
     * Sets both isPlaying and isPaused to the same value on every message, then redraws the whole
     * list.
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

    private fun uploadImage(fileName: String, ext: String, file: File ,isAudio: Boolean, isFile: Boolean,displayName:String,fileSize:String
    ) {

        // The key groups uploads by request, e.g. requestId "42", fileName "abc", ext ".mp3" gives
        // "42/abc.mp3".
        val key = "$requestId/$fileName$ext"
        var objectMetadata: ObjectMetadata? = null

        Log.e("upload",key + " " + file)

        if (isAudio) {
            objectMetadata = ObjectMetadata()
            objectMetadata.setHeader("Content-Type", "audio/mp3")
        }

        // If both flags are set, this block runs last, so the PDF content type wins.
        if (isFile) {
            objectMetadata = ObjectMetadata()
            objectMetadata.setHeader("Content-Type", "application/pdf")
        }

        // Plain images are uploaded without metadata; only audio and files get an explicit
        // Content-Type.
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
        override fun onStateChanged(id: Int, state: TransferState) {
            if(TransferState.COMPLETED == state){
                Log.e("upload", "completed!")
                // The public URL is built only after COMPLETED, so peers never receive a link to
                // an object that is not yet in the bucket.
                val s3Url = s3Client!!.getUrl("aide-chat", key).toString()
                val loadingMessage = rtmClient.createMessage()
                if(isAudio)
                    // The prefixes "recording>>", "file>>", "size>>", "filename>>" and "image>>"
                    // are how the text is told apart as a media message; keep them in step with
                    // whatever parses them. For example, a file message reads "size>>1.2 MB |
                    // file>><url> | filename>>report.pdf".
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
                // Marked read only when the channel has more than one member, so a message sent
                // while the other party is absent stays unread.
                messageBean.setRead(mChannelMemberCount > 1)
                if(messageList.size > 0){
                    // Index 0 can hold the other party's "User is typing" placeholder; new
                    // messages go below it at index 1 so the placeholder stays at the top of the
                    // reversed list.
                    if(messageList[0].message.text == "User is typing" && !messageList[0].isBeSelf) {
                        messageList.add(1, messageBean)
                        ra.notifyItemInserted(1)
                    }
                    else {
                        // The list is newest-first: index 0 is the latest message, which is why
                        // the view scrolls to position 0 afterwards.
                        messageList.add(0, messageBean)
                        ra.notifyItemInserted(0)
                    }
                }
                else {
                    messageList.add(0, messageBean)
                    ra.notifyItemInserted(0)
                }
                findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
                // Saved locally before sending to the channel, so the sender's history holds the
                // message even if the channel send fails.
                saveMessage(loadingMessage.text)

                sendChannelMessage(loadingMessage)

                // Only audio recordings are deleted after upload; image and file sources are left
                // in place.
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
        override fun onError(id: Int, ex: Exception) {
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


    /**
     * The mode is chosen in order isText, then isAudio, otherwise image. notifText follows the
     * same choice, and a notification is posted whichever branch runs.
     */
    fun sendMessage(message : String, folderName: String,fileName: String){
        var notifText = ""

        if(isText){
            notifText = message
            // convo_id, requestId and the cognito id are force-unwrapped, so a null value in any
            // of them throws before the notification is posted.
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
        // Absent values become the text "null" through toString() rather than being left out.
        postChatNotif(Constants.AIDE, titleMpName, notifText, userId.toString(),
            requestId.toString(), convo_id.toString(), type )
    }

    /**
     * Failures are only logged; the sender gets no sign that the notification was not delivered.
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

    private fun getMpDetails(){
        // mpId is force-unwrapped, so prefs must be loaded before this runs.
        cd.add(
            apiPro.getMp(
                Id(AIDE.prefs?.mpId!!)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->

                titleMpName = "${data.payload!!.first_name} ${data.payload.middle_name} ${data.payload.last_name}"
                // mUid has the form "First Last,mpId" and is the author id on every outgoing
                // MessageBean.
                mUid = "${data.payload.first_name} ${data.payload.last_name},${AIDE.prefs!!.mpId}"
                // Must be set before doLogin, since mChannelName is lateinit and the login uses
                // it; requestId must not be null.
                mChannelName = requestId!!

                doLogin()

            },
            { e -> Log.e("getMpDetails", "failed " + e.message) }
        )
        )
    }

}
