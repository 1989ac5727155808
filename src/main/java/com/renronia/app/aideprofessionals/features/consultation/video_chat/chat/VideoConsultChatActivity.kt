/*
 * Runs the live chat of a consultation in three stages. onCreate reads the request, sets up a
 * reversed list and starts two backend calls. The history call fills messageList. The
 * professional's details build the RTM user id, which leads to login, then joining the channel and
 * sending a "User seen" receipt. Sent texts are shown at once, sent on the channel, and saved to
 * the backend only after the channel accepts them. Incoming channel messages pass through
 * onChannelMessage, which handles typing notices and read receipts. onDestroy leaves the channel,
 * logs out and disposes pending requests.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat.chat

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.request_bodies.Id
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.SaveMessage
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.rtmtutorial.ChatManager
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The chat of a video consultation, with the patient of the request passed as extra "request":
 * live messages over the Agora RTM channel named after the request, the history and every sent
 * text kept by the backend's chat endpoints. The screens built on it add their own layout, which
 * holds the chat views.
 */
abstract class VideoConsultChatActivity : AppCompatActivity() {

    /**
     * Set in onCreate from the intent extra; subclasses may read it only after super.onCreate.
     */
    lateinit var request: Request

    /**
     * Newest first: index 0 is the bottom row of the reversed list.
     */
    val messageList = mutableListOf<MessageBean>()
    /**
     * Shares messageList itself, so every change to the list must be followed by a notify call on
     * this adapter.
     */
    lateinit var ra: ConversationAdapterVC

    private lateinit var chatManager: ChatManager
    private var channel: RtmChannel? = null
    /**
     * Stays empty until getMpDetails succeeds; login and the sender field of sent messages use it.
     */
    private var uid = ""
    /**
     * While true, Back closes the image viewer instead of leaving the screen.
     */
    private var isImageOpen = false
    private val cd = CompositeDisposable()
    private val apiPro = AideRxService.proApi

    /**
     * The layout of the screen; it holds app_bar, rv_conversation, et_message, tv_send and the
     * image viewer (rl_viewImages, viewPager, iv_close).
     */
    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // Throws if the extra is absent, so every caller must put a Request under
        // Constants.REQUEST.
        request = intent.getParcelableExtra(Constants.REQUEST)!!

        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        toolbar.title = "${request.profile?.first_name} ${request.profile?.last_name}"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        ra = ConversationAdapterVC(this, messageList)
        val layoutManager = LinearLayoutManager(this)
        // reverseLayout puts index 0 at the bottom, which is why new messages are inserted at
        // position 0 and scrolled to 0.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        findViewById<RecyclerView>(R.id.rv_conversation).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_conversation).adapter = ra

        findViewById<TextView>(R.id.tv_send).setOnClickListener { sendTextMessage() }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { closeImages() }

        // The shared chat manager must already exist when this screen opens; otherwise this
        // throws.
        chatManager = AIDE.mChatManager!!
        retrieveMessages()
        getMpDetails()
    }

    /**
     * Shows the images at the signed links in the full-screen viewer.
     */
    fun viewUrlImages(images: List<String>) {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        findViewById<RelativeLayout>(R.id.rl_viewImages).visibility = View.VISIBLE
        viewPager.adapter = ImageViewPagerAdapter(this, images, viewPager)
        isImageOpen = true
    }

    /**
     * Stores the signed link of the media message whose text holds [folderName], so its row does
     * not ask again.
     */
    fun updateMessageList(url: String, folderName: String) {
        // The list is newest first, so the newest message whose text holds the folder name gets
        // the link; with no match nothing changes.
        messageList.firstOrNull { it.message.text.contains(folderName) }?.let {
            it.imageList = android.net.Uri.parse(url)
            it.folderName = folderName
        }
    }

    private fun closeImages() {
        findViewById<RelativeLayout>(R.id.rl_viewImages).visibility = View.GONE
        isImageOpen = false
    }

    override fun onBackPressed() {
        if (isImageOpen) closeImages() else super.onBackPressed()
    }

    private fun currentTimeAndDate(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun retrieveMessages() {
        cd.add(apiPro.getMessageHistory(1, RequestId(request.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val mpId = AIDE.prefs?.mpId
                // Rows are appended in the order the response gives, so its first entry ends up at
                // index 0, the bottom row.
                for (history in response.payload.messages) {
                    val bean = MessageBean(
                        history.author_id, chatManager.rtmClient.createMessage(history.content),
                        history.author_id == mpId, false, false, history.created_at
                    )
                    // Own messages take their read state from the server; the other side's
                    // messages are always treated as read.
                    bean.isRead = if (bean.isBeSelf) history.is_read else true
                    messageList.add(bean)
                }
                ra.notifyDataSetChanged()
            }, { Log.e("videoChat", "history failed " + it.message) }))
    }

    /**
     * The RTM user id is "First Last,mpId", as in the other chat screens.
     */
    private fun getMpDetails() {
        // mpId comes from prefs, so prefs must be loaded before this screen runs.
        cd.add(apiPro.getMp(Id(AIDE.prefs!!.mpId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                uid = "${data.payload!!.first_name} ${data.payload.last_name},${AIDE.prefs!!.mpId}"
                login()
            }, { Log.e("videoChat", "mp details failed " + it.message) }))
    }

    private fun login() {
        chatManager.rtmClient.login(null, uid, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                runOnUiThread {
                    // If the screen was destroyed while login was pending, it logs out rather than
                    // joining. This is needed because onDestroy only logs out when a channel
                    // exists.
                    if (isDestroyed) chatManager.rtmClient.logout(null) else joinChannel()
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("videoChat", "login failed: " + errorInfo.errorCode)
            }
        })
    }

    private fun joinChannel() {
        // The channel is named by the request id, so both sides of the same request join the same
        // channel. channel becomes non-null here, before the join result arrives.
        channel = chatManager.rtmClient.createChannel(request.id, ChannelListener())
        channel?.join(object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                // Joining counts as having seen the conversation; the other side marks its own
                // messages read on receiving this text. The send result is ignored.
                channel?.sendMessage(chatManager.rtmClient.createMessage("User seen"), null)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                runOnUiThread {
                    Toast.makeText(this@VideoConsultChatActivity, getString(R.string.join_channel_failed), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun sendTextMessage() {
        val etMessage = findViewById<EditText>(R.id.et_message)
        val text = etMessage.text.toString().trim()
        // Text is trimmed first, so input made only of spaces is rejected too.
        if (text.isEmpty()) {
            Toast.makeText(this, "Please input message.", Toast.LENGTH_SHORT).show()
            return
        }
        // channel stays null until the details call, login and createChannel have all run, so
        // early taps are refused.
        if (channel == null) {
            Toast.makeText(this, "Connecting to the chat, please wait...", Toast.LENGTH_SHORT).show()
            return
        }
        val message = chatManager.rtmClient.createMessage(text)
        // The message is shown before sending, stamped with the local time and marked as sent by
        // this user.
        messageList.add(0, MessageBean(uid, message, true, false, false, currentTimeAndDate()))
        ra.notifyItemInserted(0)
        findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
        etMessage.setText("")
        channel?.sendMessage(message, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                // Saving waits for channel success, so the backend keeps only texts the channel
                // accepted; the save runs on the UI thread where cd is used.
                runOnUiThread { saveMessage(text) }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("videoChat", "send failed: " + errorInfo.errorCode)
            }
        })
    }

    /**
     * Only a request with a conversation has a history to keep the text in.
     */
    private fun saveMessage(text: String) {
        val conversationId = request.conversation_id ?: return
        cd.add(apiPro.sendMessage(SaveMessage(text, conversationId, AIDE.prefs!!.mpId, "TEXT"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ Log.e("videoChat", "saved") }, { Log.e("videoChat", "save failed " + it.message) }))
    }

    /**
     * Shows a message from the other side. A typing notice replaces the previous one and goes
     * away with the next message; a read receipt marks every own message seen.
     */
    private fun onChannelMessage(message: RtmMessage, account: String) {
        // A read receipt only updates state and is never added as a row.
        if (message.text == "User seen") {
            messageList.filter { it.isBeSelf && !it.isRead }.forEach { it.isRead = true }
            ra.notifyDataSetChanged()
            return
        }
        // Only a typing notice from the other side, sitting at the bottom row, is removed. A newer
        // notice or message then takes its place.
        if (messageList.isNotEmpty() && !messageList[0].isBeSelf && messageList[0].message.text == "User is typing") {
            messageList.removeAt(0)
            ra.notifyItemRemoved(0)
        }
        val bean = MessageBean(account, message, false, false, false, currentTimeAndDate())
        bean.isRead = true
        messageList.add(0, bean)
        ra.notifyItemInserted(0)
        findViewById<RecyclerView>(R.id.rv_conversation).scrollToPosition(0)
        // A typing notice is shown but gets no receipt, so it never marks the sender's messages as
        // read.
        if (message.text != "User is typing") {
            channel?.sendMessage(chatManager.rtmClient.createMessage("User seen"), null)
        }
    }

    override fun onDestroy() {
        // The channel exists only after login succeeded, so logout is tied to it; the case where
        // the screen closes during login is handled in login.
        if (channel != null) {
            channel?.leave(null)
            channel?.release()
            channel = null
            chatManager.rtmClient.logout(null)
        }
        // Disposing pending requests stops their callbacks from touching views after destruction.
        cd.clear()
        super.onDestroy()
    }

    private inner class ChannelListener : RtmChannelListener {
        override fun onMemberCountUpdated(count: Int) {}

        override fun onAttributesUpdated(attributeList: List<RtmChannelAttribute>) {}

        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            // messageList and the adapter are changed only on the UI thread, so each incoming
            // message is posted there.
            runOnUiThread { onChannelMessage(message, fromMember.userId) }
        }

        override fun onImageMessageReceived(message: RtmImageMessage, member: RtmChannelMember) {}

        override fun onFileMessageReceived(message: RtmFileMessage, member: RtmChannelMember) {}

        override fun onMemberJoined(member: RtmChannelMember) {}

        override fun onMemberLeft(member: RtmChannelMember) {}
    }
}
