package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.amazonaws.util.IOUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmStatusCode
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ConversationActivityV2 : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {
    companion object {
        val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
    }

    private lateinit var mContext: Context

    private var fileName: String? = null

    private val REQUEST_CODE_PDF = 101

    private val PERMISSION_REQUEST_READ_EXTERNAL = 102

    private var from: String? = null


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
        // The dialog is only shown while the hosting activity is still alive, since showing a
        // window for a finishing activity fails.
        if (!(mContext as Activity).isFinishing) {
            uploadDialog.show()
        }
        // Without read permission the picker is not opened; permission is requested instead and
        // the user has to choose the option again after granting it.
        llFileUpload.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    mContext,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "application/pdf"
                startActivityForResult(intent, REQUEST_CODE_PDF)
            } else {
                ActivityCompat.requestPermissions(
                    mContext as Activity,
                    arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST_READ_EXTERNAL
                )
            }
            // The dialog is dismissed on both paths, so a permission request never leaves it open
            // behind the system prompt.
            uploadDialog.dismiss()
        }
        llCamera.setOnClickListener {
            requestForCamera()
            uploadDialog.dismiss()
        }
        // Gallery selection follows the same rule as file upload: it opens only once read
        // permission is already granted.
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
     * cursor. A null URI throws immediately.
     */
    fun getFileName(fileUri: Uri?): String {
        var result = ""

        val cursor = (mContext).contentResolver.query(fileUri!!, null, null, null, null)
        if (cursor != null) {
            val columnIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // Only the first row is read; a content URI query is expected to describe a single
            // document.
            cursor.moveToFirst()
            result = cursor.getString(columnIndex)
        }
        return result
    }


    /**
     * Copies the document behind a content URI into the cache directory under its display name and
     * returns that file. Returns null when the display name is empty, when no descriptor is
     * available, or when opening or copying fails.
     */
    fun setDocumentUri(uriFile: Uri?): File? {
        var fileImg: File? = null
        try {
            // Opens the picked document read-only through the content resolver, since a content
            // URI has no direct file path to read from.
            val parcelFileDescriptor = mContext.contentResolver.openFileDescriptor(uriFile!!, "r", null)
            if (parcelFileDescriptor != null) {
                val fileDescriptor = parcelFileDescriptor.fileDescriptor
                val inputStream: InputStream = FileInputStream(fileDescriptor)

                // An empty display name means the document cannot be named in the cache, so null
                // is returned and nothing is copied.
                if (getFileName(uriFile as Uri) !="") {

                    // Only the last path segment of the provider's display name is used
                    fileImg = File(mContext.cacheDir, File(getFileName(uriFile as Uri)).name)
                }else {

                    return  null
                }

                // An existing cache file with the same display name is overwritten by this copy.
                val fileOutputStreamOne = FileOutputStream(fileImg)
                IOUtils.copy(inputStream, fileOutputStreamOne)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Creates the app's external documents directory if absent; runs whether or not the copy
        // succeeded, and its result does not affect the returned file.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString())
        file.mkdir()
        return fileImg
    }

    /**
     * Adds a message received on the channel to the conversation list.
     */
    private inner class ChannelMessageTask (private val message: RtmMessage,private val member: RtmChannelMember) : Runnable {
        override fun run() {
            addLog("onCHMessage: $member : $message")
            // Stores the incoming channel text as a message entry keyed by channel id and sender
            // id; the list is only updated when an entry is returned.
            val fromMessage = viewModel. client?.
            localInvitationManager?.
            addLocalInvitation(
                viewModel.client?.localInvitationManager,
                member.channelId,
                message.text,
                "MESSAGE",
                member.userId
                )
            fromMessage?.let {
                ConversationV2Adapter.addMessage(it)
                ConversationV2Adapter.notifyDataSetChanged()
                notifyListView(fromMessage)
            }

        }
    }


    private inner class ChannelImageTask(
        private val from: RtmChannelMember,
        private val image: RtmImageMessage
    ) : Runnable {
        override fun run() {
            addLog("onImage: $from : $image")
            // Shows only the thumbnail carried in the message; the full image is not downloaded
            // here.
            Glide.with(mContext).load(image.thumbnail)
                .into(mBinding?.ivImage!!);
            // Logs the thumbnail bytes as a list of values; a message without a thumbnail throws
            // here after loading.
            addLog("thumbnail: ${image.thumbnail!!.contentToString().split(",")}")
        }
    }

    /**
     * Adds a message received from a peer to the conversation list.
     */
    private inner class PeerMessageTask(private val peer: String, private val message: RtmMessage) : Runnable {
        override fun run() {
            addLog("onPrivate: $peer : $message")
            // For peer messages the peer id serves as both the conversation key and the sender,
            // unlike channel messages, which use the channel id.
            val fromMessage  = viewModel. client?.
            localInvitationManager?.
            addLocalInvitation(
                viewModel.client?.localInvitationManager,
                peer,
                message.text,
                "MESSAGE",
                peer
            )
            fromMessage?.let {
                ConversationV2Adapter.addMessage(
                    it
                )
                ConversationV2Adapter.notifyDataSetChanged()
                notifyListView(fromMessage)
                // Only peer messages raise a notification; channel messages update the list alone.
                sendMessageNotification(peer, message.id)

                Timber.e("msg:${message.text},:${Gson().toJson(message)}")
            }
        }

    }

    /**
     * Updates the status views for a new connection state of the RTM client.
     */
    private inner class ConnectionStateTask(private val state: Int) : Runnable {
        override fun run() {
            var log: String? = "Connection changed to "
            // Every state other than connected shows the offline indicator, so the user appears
            // offline while a reconnect is in progress.
            when (state) {
                RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED -> {
                    log += "CONNECTED"
                    mBinding?.userStatusIndicator?.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.circle_green)
                    mBinding?.tvUserStatus?.text = Constants.ONLINE
                }

                RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED -> {
                    log += "ABORTED"
                    mBinding?.userStatusIndicator?.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.circle_red)
                    mBinding?.tvStatus?.text = getString(R.string.offline)
                    mBinding?.tvUserStatus?.text = getString(R.string.offline)
                    mBinding?.llStatusRequest?.visibleGone = true
                    // Aborted, disconnected and reconnecting states each decrement the login
                    // counter; connecting leaves it unchanged, and connected does not restore it.
                    isLogin--
                }

                RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING -> {
                    log += "CONNECTING"
                    mBinding?.userStatusIndicator?.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.circle_red)
                    mBinding?.tvStatus?.text = getString(R.string.offline)
                    mBinding?.tvUserStatus?.text = getString(R.string.offline)
                    mBinding?.llStatusRequest?.visibleGone = true
                }

                RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED -> {
                    log += "DISCONNECTED"

                    mBinding?.userStatusIndicator?.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.circle_red)
                    mBinding?.tvStatus?.text = getString(R.string.offline)
                    mBinding?.tvUserStatus?.text = getString(R.string.offline)
                    mBinding?.llStatusRequest?.visibleGone = true
                    isLogin--
                }

                RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING -> {
                    log += "RECONNECTING"

                    mBinding?.userStatusIndicator?.background =
                        ContextCompat.getDrawable(mContext!!, R.drawable.circle_red)
                    mBinding?.tvStatus?.text = getString(R.string.offline)
                    mBinding?.tvUserStatus?.text = getString(R.string.offline)
                    isLogin--
                    mBinding?.llStatusRequest?.visibleGone = true
                }
            }
            addLog(log)
            // The status refresh is skipped when there is no RTM client yet, so a state change
            // that arrives before the client is built only updates the views and the log.
            if(viewModel.getRtmClient()!=null){
                update()
            }
        }
    }

    /**
     * Callbacks of the RTM client for connection state changes and messages from a remote peer
     * during a 1x1 conversation.
     */
    inner class MyRtmClientListener : RtmClientListener {
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // RTM callbacks arrive off the main thread, so every view update is posted to the UI
            // thread as a task.
            runOnUiThread(ConnectionStateTask(state))
        }

        /**
         * Handles a message received from a peer in the 1x1 text chat.
         *
         * @param message received message object.
         * @param peerId the peer id.
         */
        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            runOnUiThread(PeerMessageTask(peerId, message))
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

    inner class MyChannelListener : RtmChannelListener {
        override fun onMemberCountUpdated(i: Int) {}
        override fun onAttributesUpdated(attributeList: List<RtmChannelAttribute>) {}
        override fun onImageMessageReceived(rtmImageMessage: RtmImageMessage,member: RtmChannelMember) {
            runOnUiThread(ChannelImageTask(member,rtmImageMessage))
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
            runOnUiThread(ChannelMessageTask(message, fromMember))
        }

        override fun onMemberJoined(member: RtmChannelMember) {
            // Joins and departures are posted to the UI thread but change nothing in the view.
            runOnUiThread { }
        }

        override fun onMemberLeft(member: RtmChannelMember) {
            runOnUiThread { }
        }
    }
}
