package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.renronia.app.aideprofessionals.AIDE
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.MessageHistory
import com.renronia.app.aideprofessionals.data.request_bodies.OnlineTime
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.UpdateUnreads
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.SaveMessage
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.utils.MessageUtil
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.renronia.app.aideprofessionals.ui.request.ImageViewPagerAdapter
import com.renronia.app.aideprofessionals.ui.request.ThumbnailAdapter

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * conversation activity.
 */
class ConversationActivityV2 : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {

    var dialogbar: AlertDialog? = null


    /* ************ For chat ************ */

    // Channel message adapter
    lateinit var ra: ConversationAdapterV2

    /* ************ RTM ************ */

    // RTM client instance
    lateinit var rtmClient: RtmClient

    // RTM channel instance
    private var mRtmChannel: RtmChannel? = null

    // Whether a typing indicator is currently being sent
    private var isTyping: Boolean = false

    private var convo_id: String? = ""

    /**
     * Message list.
     */
    private val messageList = mutableListOf<MessageBean>()

    lateinit var request: Request
    val cd = CompositeDisposable()
    val apiPro: AideProApi = AideProApi.create()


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

    @SuppressLint("CheckResult")
    private fun doLogin() {
        // This flag is set before login finishes, so it is already true even if login then fails.
        mIsInChat = true

        rtmClient.login(null, mUid, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                Log.i("ConversationV2", "login success")
                // Counts this client until getChannelMemberList replaces it with the real member
                // count after the join.
                mChannelMemberCount = 1
                createAndJoinChannel()
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.i("ConversationV2", "login failed: " + errorInfo.errorCode)
            }
        })
    }

    private fun createAndJoinChannel() {
        // step 1: create a channel instance
        mRtmChannel = rtmClient.createChannel(mChannelName, MyChannelListener())
        // When no channel instance is created, the user is told and the screen closes, because
        // nothing can be sent without a channel.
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


    internal fun getChannelMemberList() {
        if (mRtmChannel == null)
            return

        mRtmChannel?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>) {
                // The callback arrives off the main thread; the count is written on the UI thread
                // so UI code reads a consistent value.
                runOnUiThread { mChannelMemberCount = responseInfo.size }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("ConversationV2", "failed to get channel members, err: " + errorInfo.errorCode)
            }
        })
    }


    fun showToast(message: String) {
        Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT).show()
    }


    fun checkForTyping() {
        if (messageList.size > 0) {
            val message_bean = messageList[0]
            val message = message_bean.message

            // A typing notice is a normal channel message with the fixed text "User is typing";
            // only the newest item (index 0) is checked, and only when it came from the other
            // party, so the user's own entries stay in the list.
            if (message.text == "User is typing" && !messageList[0].isBeSelf) {
                ra.removeData(0)
            }
        }
    }

    internal fun sendChannelMessage(message: RtmMessage) {

        // Any real message ends this side's typing state; typing notices leave isTyping unchanged.
        if (message.text != "User is typing") {
            isTyping = false
        }

        // send message to channel
        mRtmChannel?.sendMessage(message, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                // Typing notices go over the channel only and are never saved to the message
                // history; real messages are saved after the channel accepts them.
                if (message.text != "User is typing") {
                    saveMessage(message.text)
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("ConversationV2", "send message failed: " + errorInfo.errorCode)
            }
        })

    }

    private fun leaveAndReleaseChannel() {
        // Leave and release happen only while a channel exists, and the field is nulled
        // afterwards, so repeated calls do not log out twice.
        if (mRtmChannel != null) {
            mRtmChannel?.leave(null)
            mRtmChannel?.release()
            mRtmChannel = null
            doLogout()
        }
    }

    private fun doLogout() {
        rtmClient.logout(null)
        // Clears the cached message lists held by MessageUtil along with the RTM session.
        MessageUtil.cleanMessageListBeanList()
    }


    internal fun updateRequestStatus(status: String, id: String, is_discount_granted: Boolean? = null) {

        // dialogbar must be set before this call; it stays visible until the request succeeds or
        // fails.
        dialogbar!!.show()

        cd.add(
                apiPro.updateRequestStatus(UpdateRequestStatus(id, status, is_discount_granted))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer {
                                    dialogbar!!.dismiss()
                                    // The toolbar title changes only after the server accepts the
                                    // new status.
                                    handleStatus(status)
                                },
                                Consumer {

                                    Log.e("updateDecline", "failed" + it.message)
                                    dialogbar!!.dismiss()

                                   Toast.makeText(mContext, "Failed to update request. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
                                }
                        )
        )
    }


    private fun retrieveMessages(id: String?, page: Int) {

        findViewById<ProgressBar>(R.id.pb_load).visibility = View.VISIBLE
        cd.add(
                apiPro.getMessageHistory(page, RequestId(id!!))
                        .retryWhen { errors -> errors.take(3) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer {
                                    findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
                                    // Page 1 replaces the list and later pages append, so a
                                    // refresh does not duplicate history already shown.
                                    if (page == 1) {
                                        messageList.clear()
                                    }
                                    messageList.addAll(convertList(ArrayList(it.payload)))
                                    ra.notifyDataSetChanged()
                                },
                                Consumer {
                                    findViewById<ProgressBar>(R.id.pb_load).visibility = View.GONE
                                   Toast.makeText(mContext, "Failed to retrieve messages. Please ensure you are connected with stable internet.", Toast.LENGTH_SHORT).show()
                                }

                        )
        )
    }

    private fun saveMessage(content: String) {

        // Requires request.conversation_id and the stored user id to be non-null; otherwise the !!
        // throws before the call is made.
        cd.add(apiPro.sendMessage(SaveMessage(content, request.conversation_id!!, AIDE.prefs!!.mpId, "TEXT"))
                .retryWhen { errors -> errors.take(3) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { Log.e("saveMessage", "success") },
                        Consumer { Log.e("saveMessage", "failed " + it.message) }
                )
        )
    }



    internal fun updateUnreadMessages() {
        // convo_id starts as an empty string and must be non-null here; the !! throws if it has
        // been set to null.
        cd.add(apiPro.updateUnreads(UpdateUnreads(convo_id!!, AIDE.prefs!!.mpId))
                .retryWhen { errors -> errors.take(3) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { Log.e("updateUnreads", "success") },
                        Consumer { Log.e("updateUnreads", "failed " + it.message) }
                )
        )
    }

    internal fun getCurrentTimeAndDate(): String {
        // Uses the device's default locale and time zone, with a 24-hour clock.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return df.format(Date()).toString()
    }

    internal fun convertList(arrayList: ArrayList<MessageHistory>): ArrayList<MessageBean> {

        val temp = ArrayList<MessageBean>()
        for (x in arrayList) {
            val mess = rtmClient.createMessage(x.content)

            // isBeSelf is true when the history author matches the stored user id; if prefs is
            // null the comparison is false and every message is treated as coming from the other
            // party.
            val messageBean = MessageBean(x.author_id, mess, (x.author_id == AIDE.prefs?.mpId), false, false, x.created_at)
            // Messages from the other party count as read when loaded; own messages take their
            // read flag from the server, which drives the read state the adapter shows.
            if (!messageBean.isBeSelf)
                messageBean.isRead = true
            else {
                val status = x.is_read()
                messageBean.isRead = status

            }
            temp.add(messageBean)
        }
        return temp
    }

    internal fun updateUnreadsList() {

        Log.e("updateUnreadsList", "called")
        var startIndex = -1
        var endIndex = -1

        // Only the user's own messages that are still unread are set to read; items from the other
        // party were already marked read by convertList, so they never count toward the range.
        for (x in messageList.indices) {
            if (!messageList[x].isRead && messageList[x].isBeSelf) {
                messageList[x].isRead = true

                // The first match sets startIndex and each later match moves endIndex, so endIndex
                // stays -1 when exactly one message changed and the single-item branch runs.
                if (startIndex == -1)
                    startIndex = x
                else
                    endIndex = x
            }
        }

        // When nothing matched, both indices stay -1, neither branch runs, and the adapter is not
        // notified.
        if (startIndex > -1 && endIndex > -1)
            // notifyItemRangeChanged takes a start index and an item count, and endIndex is passed
            // as the second argument; e.g. unread own messages at 2 and 5 refresh items 2 through
            // 6.
            ra.notifyItemRangeChanged(startIndex, endIndex)
        else if (startIndex > -1 && endIndex == -1)
            ra.notifyItemChanged(startIndex)
    }

    private fun updateOnlineTime() {

        // plus 10 minutes to current time
        val timestamp = ((System.currentTimeMillis() / 1000) + 600)
        Log.e("CurrentTime", "value " + timestamp)
        cd.add(apiPro.patchOnlineTime(OnlineTime(AIDE.prefs?.mpId!!, timestamp))
                .retryWhen { errors -> errors.take(3) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { Log.e("patchOnlineTime", "success") },
                        Consumer { Log.e("patchOnlineTime", "failed " + it.message) }
                )
        )
    }

    private fun getSignedImagesIds(list: List<String>) {
        val images = mutableListOf<String>()
        for (each in list) {
            // Each known storage prefix is stripped so only the object path is sent for signing;
            // %20 and %2C are turned back into a space and a comma so the path matches the stored
            // key.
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

        // Only the pager and thumbnails are filled on success; a failure is logged and the
        // identification view stays in whatever state it was in before.
        cd.add(apiPro.getSignedImages(SignedImages("aide-image-upload", images))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            Log.e("getSignedImages", "success")
                            findViewById<ViewPager>(R.id.viewPagerSeniorcD).adapter = ImageViewPagerAdapter(mContext, it.payload, findViewById(R.id.viewPagerSeniorcD))
                            findViewById<RecyclerView>(R.id.rv_thumbnailsSeniorCD).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                            findViewById<RecyclerView>(R.id.rv_thumbnailsSeniorCD).adapter = ThumbnailAdapter(mContext, it.payload, findViewById(R.id.viewPagerSeniorcD))
                            // The identification view is enabled only once signed URLs are back
                            // and both the pager and the thumbnails are bound to the same payload.
                            findViewById<TextView>(R.id.tv_viewIdentificationCD).isEnabled = true
                        },
                        Consumer { Log.e("getSignedImages", "failed " + it.message) }
                )
        )
    }



    fun handleStatus(status: String)
    {

        // The toolbar title is set from the request status; any status not listed leaves the title
        // empty.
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


    companion object {
        /**
         * Set elsewhere before showToast runs; showToast reads its application context.
         */
        lateinit var activity : Activity
        val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
        private var mChannelName: String? = null
        private var mUid: String? = null
        /**
         * Stored in the companion object, so these values are shared by every instance of this
         * screen and outlive any single one.
         */
        private var mIsInChat = false

        var mChannelMemberCount = 0
    }

}
