/*
 * Renders one incoming chat message in a list row and drives playback of recorded audio. `bind`
 * reads markers in the message text ("image>>", "recording>>", "file>>", the typing and completion
 * texts) to decide which part of the layout to show. If the message has no local `Uri` yet, the
 * object key is cut out of the text and a signed URL is requested; the result is written back to
 * the hosting `ConversationActivityV2`. Audio uses one `MediaPlayer` owned by that activity,
 * together with its current index, last progress and playing flags, while this holder polls the
 * player every 100 ms to move the seek bar and timer. Because holders are recycled, `bind` resets
 * views and stops polling before branching, and async callbacks check `boundText` before touching
 * views.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.agrawalsuneet.dotsloader.loaders.LazyLoader
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.helper.Downloading
import com.renronia.app.aideprofessionals.helper.DownloadingImplementation
import com.renronia.app.aideprofessionals.type.MessageType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * `mContext` is cast to `ConversationActivityV2` throughout, so the holder only works inside that
 * activity. A cast failure in `bind` or a click listener throws unless a surrounding catch handles
 * it.
 */
class ReceivedMessageHolderV2 (itemView: View, var mContext: Context) :
    RecyclerView.ViewHolder(itemView) {
    internal var messageText: TextView = itemView.findViewById(R.id.tv_messageReceived)
    internal var timeText: TextView = itemView.findViewById(R.id.tv_timeReceived)
    private var iv_image: ImageView = itemView.findViewById(R.id.iv_image)
    private var rl_image: RelativeLayout = itemView.findViewById(R.id.rl_image)
    private var pb_image: ProgressBar = itemView.findViewById(R.id.pb_image)
    private var rl_chat: RelativeLayout = itemView.findViewById(R.id.rl_chat)
    var rl_audio: RelativeLayout = itemView.findViewById(R.id.rl_audio)
    private var iv_play: ImageView = itemView.findViewById(R.id.iv_play)
    private var sb_audio: SeekBar = itemView.findViewById(R.id.sb_audio)
    private var isPlaying: Boolean = false
    /**
     * The player position in milliseconds from the most recent poll; `pausePlaying` hands it to
     * the activity so a later resume can seek back to it.
     */
    private var lastProgress = 0
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the holder; it runs the polling loop in `runnable`.
     */
    private val mHandler = Handler()

    /**
     * Re-enters `seekUpdation`, which posts this runnable again after 100 ms. The loop ends only
     * when `bind` removes the callback or the activity is finishing.
     */
    private var runnable: Runnable = Runnable {
        if (!(mContext as ConversationActivityV2).isFinishing){
            seekUpdation()
        }
    }
    private var tv_timer: TextView = itemView.findViewById(R.id.tv_timer)
    private var pb_audio: ProgressBar = itemView.findViewById(R.id.pb_audio)
    private var tv_consultComplete: TextView = itemView.findViewById(R.id.tv_consultComplete)
    private var last_index = -1
    private var tv_seen: TextView = itemView.findViewById(R.id.tv_seen)
    private var rlFile: RelativeLayout = itemView.findViewById(R.id.rlFile)
    private var ivOpenFile: ImageView = itemView.findViewById(R.id.ivOpenFile)
    private var tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
    private var tvFileSize: TextView = itemView.findViewById(R.id.tvFileSize)

    private var ivDownloadFile: ImageView = itemView.findViewById(R.id.ivDownloadFile)
    var fileList: List<File> = ArrayList()
    private val cd = CompositeDisposable()
    /**
     * `!!` throws during construction if the service has not set this API yet.
     */
    private val apiProv2: AideProApi = AideRxService.proV2Api!!
    private val apiPro: AideProApi = AideRxService.proApi!!
    private var uriAdapter = UriAdapter(mContext)
    /**
     * Text of the message this holder currently shows; the signed-URL callbacks compare it with
     * their own message to detect that the holder was rebound meanwhile.
     */
    private var boundText: String? = null
    /**
     * Children taken out of `rl_chat` while the typing indicator is shown, kept so
     * `restoreChatChildren` can put them back.
     */
    private val chatChildren = ArrayList<View>()

    /**
     * Builds the row in three stages: timestamp text, a reset of every optional view, then one
     * branch per message kind. It finishes by wiring the click listeners, which capture this
     * message and position. `position` is compared with the activity's `currIndex()` to decide
     * whether the time shows and how the play button behaves.
     */
    internal fun bind(message: MessageBean, position: Int){

        // Only plain, file and status texts are written here; file and status rows hide or replace
        // `messageText` further down.
        if(!message.message.text.contains("image>>") ){

            if(!message.message.text.contains("recording>>")){
                messageText.setText(message.message.text)
            }
        }

        // The raw value is shown first and replaced below once it parses.
        timeText.setText(message.dateSent)
        // The pattern has no zone, so parsing and formatting use the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val format1 = SimpleDateFormat("yyyy-MM-dd")
        var diff_days = 0
        var dt3: Date? = null
        var dt2 = Calendar.getInstance().time

        if (message.dateSent != null) {

            try {
                dt3 = format.parse(message.dateSent!!)
                // Whole elapsed days, truncated toward zero. For example, a message 36 hours old
                // gives 129,600,000 / 86,400,000 = 1.5, which becomes 1. A time in the future
                // gives zero or a negative number and so lands in the weekday branch.
                diff_days = (
                        (Date().getTime() - dt3.getTime())
                                / (24 * 60 * 60 * 1000)
                        ).toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            Log.e("date", diff_days.toString())
            // If parsing failed above, dt3 is still null and the raw dateSent is shown as it is.
            if (dt3 == null) {
                timeText.setText(message.dateSent)
            } else if (format1.format(Date()) == format1.format(dt3)) {
                timeText.setText(SimpleDateFormat("hh:mm aaa").format(dt3))
                Log.e("date", "this day")
            } else if (diff_days < 7) {
                timeText.setText(SimpleDateFormat("EEEE hh:mm aaa").format(dt3))
                Log.e("date", "before or after")
            } else {
                timeText.setText(SimpleDateFormat("MM/dd/yyyy hh:mm aaa").format(dt3))
                Log.e("date", "before or after")

            }
        } else{
            timeText.setText("--/--/--")
        }

        // Stops the polling loop a previous message may have left running on this recycled holder,
        // before the seek bar is reset.
        mHandler.removeCallbacks(runnable)

        sb_audio.progress = 0
        // Defaults for every kind; each branch re-shows only what it needs, and the time stays
        // hidden except for the plain-text row at the activity's current index.
        timeText.visibility = View.GONE
        tv_seen.visibility = View.GONE
        rlFile.visibility = View.GONE
        tv_consultComplete.visibility = View.GONE
        itemView.visibility = View.VISIBLE
        // Must come before the branches so a holder that last showed the typing indicator gets its
        // text views back.
        restoreChatChildren()
        // Set before any signed-URL request starts, so callbacks from requests made for an earlier
        // message see a mismatch.
        boundText = message.message.text


        try{

            if(message.message.text.contains("image>>")){
                messageText.visibility = View.GONE
                rl_audio.visibility = View.GONE
                rl_image.visibility = View.VISIBLE
                Log.e("messageReceived", message.imageList.toString())

                // `Uri.EMPTY` means no URL has been resolved yet, so one is fetched. If
                // `imageList` is null, `!!` throws and the outer catch shows the raw text instead.
                if(message.imageList!! == Uri.EMPTY){

                    getSignedImages(message)
                }else{
                    Log.e("messageReceivedlocal", message.imageList.toString())
                    pb_image.visibility = View.GONE
                    val options = RequestOptions()
                    Glide.with(mContext as ConversationActivityV2)
                        .load(message.imageList)
                        .apply(options)
                        .into(iv_image)
                }

            }else if(message.message.text.contains("recording>>")){

                rl_audio.visibility = View.VISIBLE
                messageText.visibility = View.GONE
                rl_image.visibility = View.GONE
                Log.e("message", message.message.toString())
                try{
                    // A null `imageList` here is caught by the inner catch, which shows the
                    // load-failed toast and a zero timer.
                    if(message.imageList!! == Uri.EMPTY){
                        getSignedImages(message)
                    }else{
                        pb_audio.visibility = View.INVISIBLE
                        iv_play.visibility = View.VISIBLE
                        sb_audio.visibility = View.VISIBLE

                        // The duration stored for this message; `setUpData` then sets the icon and
                        // resumes polling if this message is playing or paused.
                        tv_timer.text = message.audioDuration
                        setUpData(message)
                    }
                }catch (e: Exception){
                    Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                    tv_timer.text = "0:00"
                }
            }
            else if(message.message.text.toString().contains("file>>")){
                rlFile.visibility = View.VISIBLE
                rl_image.visibility = View.GONE
                rl_audio.visibility = View.GONE
                tv_seen.visibility = View.GONE
                messageText.visibility = View.GONE
                tv_consultComplete.visibility = View.GONE

                var size = ""
                var fileUrl = ""
                var fileName = ""
                // File messages carry size, url and name as "|"-separated tagged parts
                val messages = message.message.text.split("|")
                for (msg in messages){
                    if (msg.contains("size>>")){
                        size = msg.replace("size>>", "").trim()
                    }
                    else if(msg.contains("file>>")){
                        fileUrl = msg.replace("file>>", "").trim()
                    }
                    else if(msg.contains("filename>>")){
                        fileName = msg.replace("filename>>", "").trim()
                    }
                }
                tvFileName.setText(fileName)
                tvFileSize.setText(size)

                // Without write-storage permission the tap only requests it, and the user must tap
                // again once it is granted. Below API level N no request is made at all.
                ivDownloadFile.setOnClickListener {

                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mContext, "Downloading file...", Toast.LENGTH_SHORT).show()
                        getSignedPdf(fileUrl, false, fileName)
                    }
                    else {
                        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            (mContext as Activity).requestPermissions(
                                permission, 42042)
                        }
                    }

                }

                // Tapping the row resolves a signed URL and opens it in an app chooser instead of
                // downloading.
                rlFile.setOnClickListener {
                    getSignedPdf(fileUrl, true, fileName)
                }
            }
            else{
                // The typing indicator is only drawn for the row at position 0; at any other
                // position the whole row is hidden.
                if(message.message.text == "User is typing"){

                    if (position == 0 ){
                        // Clears the bubble's children so the loader replaces the text; they are
                        // kept and put back on the next bind of the same holder.
                        for (i in 0 until rl_chat.childCount) chatChildren.add(rl_chat.getChildAt(i))
                        rl_chat.removeAllViewsInLayout()

                        messageText.visibility = View.INVISIBLE
                        messageText.setText("")
                        val loader = LazyLoader(
                            mContext,
                            8,
                            18,
                            ContextCompat.getColor(mContext, R.color.request_horiz),
                            ContextCompat.getColor(mContext, R.color.request_horiz),
                            ContextCompat.getColor(mContext, R.color.request_horiz)
                        )
                        loader.animDuration = 500
                        loader.firstDelayDuration = 150
                        loader.secondDelayDuration = 200
                        loader.interpolator = DecelerateInterpolator()
                        loader.layoutParams = RelativeLayout.LayoutParams(13, RelativeLayout.LayoutParams.MATCH_PARENT)
                        rl_chat.addView(loader)
                    } else{
                        itemView.visibility = View.GONE
                    }
                }else{
                    // The completion status replaces the bubble with the completion label.
                    if(message.message.text.equals("User mark as complete")){
                        messageText.visibility = View.GONE
                        rl_image.visibility = View.GONE
                        rl_audio.visibility = View.GONE
                        tv_consultComplete.visibility = View.VISIBLE
                    }
                    else{
                        pb_image.visibility = View.GONE
                        messageText.visibility = View.VISIBLE
                        tv_consultComplete.visibility = View.GONE
                        rl_image.visibility = View.GONE
                        rl_audio.visibility = View.GONE

                        // Turns web URLs in the text into links. The long-press handler copies the
                        // full message text on API level M and above, and returns true to consume
                        // the press either way.
                        Linkify.addLinks(messageText, Linkify.WEB_URLS)
                        messageText.setOnLongClickListener {

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                var clip = ClipData.newPlainText("ChatApp", message.message.text)
                                clipboard.setPrimaryClip(clip)
                                Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                            }

                            true
                        }
                    }
                    // For plain and status messages, the timestamp shows only on the row at the
                    // activity's current index.
                    if(position != (mContext as ConversationActivityV2).currIndex()){
                        timeText.visibility = View.GONE
                        tv_seen.visibility = View.GONE
                    }else{
                        timeText.visibility = View.VISIBLE
                    }
                }
            }

        }catch(e:Exception){
            // Any exception from the branches, such as a null `imageList`, falls back to showing
            // the raw text in the bubble.
            Log.e("messageReceived", message.message.text)
            messageText.visibility = View.VISIBLE
            rl_image.visibility = View.GONE
            messageText.setText(message.message.text)


        }




        iv_image.setOnClickListener {
            Log.e("clicked", "1")
            (mContext as ConversationActivityV2).viewUrlImages(listOf(message.imageList.toString()))
        }

        // Consumes every touch, so the bar cannot be dragged and its position only changes from
        // `seekUpdation`.
        sb_audio.setOnTouchListener { view, motionEvent -> true }

        // Tapping the text toggles the timestamp; hiding it also hides the seen label.
        messageText.setOnClickListener {
            if(timeText.visibility == View.GONE){
                timeText.visibility = View.VISIBLE

            }else{
                timeText.visibility = View.GONE
                tv_seen.visibility = View.GONE
            }

        }


        // There are three cases. The same row while a player exists toggles pause and resume. The
        // same row with no player starts fresh. Another row stops all audio, makes this row
        // current and starts it.
        iv_play.setOnClickListener {

            Log.e("audiox", "$position=${(mContext as ConversationActivityV2).currIndex().toString()}")

            try {

                // `currIndex()` is the row the activity treats as selected; this branch only
                // handles repeat taps on that row.
                if (position == (mContext as ConversationActivityV2).currIndex()) {
                    Log.e("audiox", "here2")

                    // The row is first marked as not playing; `startPlaying`'s resume path marks
                    // it playing again, while the pause path leaves it off.
                    if((mContext as ConversationActivityV2).mPlayer != null){
                        (mContext as ConversationActivityV2).updateMessageAudioList(
                            false,
                            message.message.text,
                            position
                        )


                        if ((mContext as ConversationActivityV2).mPlayer!!.isPlaying) {
                            Log.e("audiox", "pause")
                            pausePlaying(message, position)
                        } else {
                            Log.e("audiox", "start play/resume")
                            startPlaying(message, position)
                        }
                    }else{

                        (mContext as ConversationActivityV2).updateMessageAudioList(
                            true,
                            message.message.text,
                            position
                        )

                        startPlaying(message, position)
                    }

                    (mContext as ConversationActivityV2).updateIndex(position)


                } else {
                    Log.e("audiox", "here5")


                    (mContext as ConversationActivityV2).markallAudioStop(false)

                    (mContext as ConversationActivityV2).updateMessageAudioList(
                        true,
                        message.message.text,
                        position
                    )
                    (mContext as ConversationActivityV2).updateIndex(position)

                    // The previous message's player is released first; otherwise `startPlaying`
                    // would reuse it instead of loading this message.
                    if ((mContext as ConversationActivityV2).mPlayer != null) {
                        stopPlaying()


                    }
                    startPlaying(message, position)
                    (mContext as ConversationActivityV2).updateCurrIndex(position)
                }

            } catch (e: Exception) {
                // Covers the `IOException` that `startPlaying` declares for data-source or prepare
                // failures, among other exceptions.
                Toast.makeText(mContext, "Cannot play audio", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Does nothing unless a typing indicator was set up earlier. It removes the loader, re-adds
     * the saved views in their original order, and empties the saved list.
     */
    private fun restoreChatChildren() {
        if (chatChildren.isEmpty()) return
        rl_chat.removeAllViews()
        for (child in chatChildren) rl_chat.addView(child)
        chatChildren.clear()
    }

    /**
     * Cuts the known bucket prefixes, the "laboratory/" segment and the markers out of the message
     * text, and decodes only `%20` and `%2C`. For example, "image>>laboratory/a%20b.jpg" becomes
     * "a b.jpg". That key is sent for a signed URL, and the first payload entry is used.
     */
    private fun getSignedImages(message: MessageBean){
        Log.e("filename", message.message.text)
        // Strip bucket prefixes and message markers to get the object key
        var s3UrlDir = ""
        val file = message.message.text.replace("https://bucket-one.region.example/", "")
        s3UrlDir = file.replace("https://region.example/bucket-one/", "")
        s3UrlDir = s3UrlDir.replace("https://bucket-one.example/", "")
        s3UrlDir = s3UrlDir.replace("laboratory/", "")
        s3UrlDir = s3UrlDir.replace("%20", " ")
        s3UrlDir = s3UrlDir.replace("recording>>", "")
        s3UrlDir = s3UrlDir.replace("%2C",",")
        s3UrlDir = s3UrlDir.replace("image>>", "")
        // The kind is taken from the original text, since the markers are already gone from the
        // key.
        val messageType =  if(message.message.text.contains("recording>>")){
            MessageType.AUDIO.toString()
        }else if(message.message.text.contains("image>>")){
            MessageType.IMAGE.toString()
        }else ""
        val s3Urls = ArrayList<String>()
        s3Urls.add(s3UrlDir)

        // Runs the request on the IO scheduler and observes on the main thread, so the callbacks
        // can update views.
        cd.add(apiPro.getSignedImages(SignedImages("aide-chat", s3Urls))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("getSignedImagesReceived", "success")
                Log.e("getSignedImagesReceived", "data ${it.payload.get(0)}")
                // The holder now shows another message, so only the activity's list is updated
                // with the URL and no views change.
                if (boundText != message.message.text) {
                    (mContext as ConversationActivityV2).updateMessageList(it.payload.get(0), s3UrlDir)
                    return@subscribe
                }
                val options = RequestOptions()
                options.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.image_placeholder)
                // Images load the URL into the row through Glide, with full disk caching and a
                // placeholder, then store it in the activity's list.
                if(messageType == MessageType.IMAGE.toString()){
                    pb_image.visibility = View.GONE
                    Glide.with(mContext)
                        .load(it.payload.get(0))
                        .apply(options)
                        .into(iv_image)
                    pb_image.visibility = View.GONE
                    (mContext as ConversationActivityV2).updateMessageList(it.payload.get(0), s3UrlDir)
                }else{
                    pb_audio.visibility = View.INVISIBLE
                    iv_play.visibility = View.VISIBLE
                    sb_audio.visibility = View.VISIBLE

                    (mContext as ConversationActivityV2).updateMessageList(it.payload.get(0), s3UrlDir)
                    // This player is separate from the shared one and is released in both
                    // listeners, so it only measures the duration and never plays.
                    try{
                        // This player only reads the duration; it is released before setUpData so
                        // it never conflicts with the shared player. It is prepared asynchronously.
                        val durationPlayer = MediaPlayer()
                        durationPlayer.setDataSource(it.payload.get(0))
                        durationPlayer.setOnErrorListener { _, _, _ ->
                            durationPlayer.release()
                            if (boundText == message.message.text) {
                                Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                                tv_timer.text = "0:00"
                            }
                            true
                        }
                        durationPlayer.setOnPreparedListener {
                        Log.e("duration", durationPlayer.duration.toString())
                        // Splits milliseconds into minutes and leftover seconds. For example,
                        // 125,000 ms gives minutes 2 and seconds 125 - 120 = 5, shown as "2:05"
                        // after zero-padding.
                        var minutes = durationPlayer.duration/1000/60
                        var seconds = durationPlayer.duration/1000 - minutes*60
                        val secondsText = if(seconds.toString().length == 1){
                            "0$seconds"
                        }else{
                            "$seconds"
                        }

                        (mContext as ConversationActivityV2).updateDurationList("$minutes:$secondsText", message.message.text)


                        durationPlayer.stop()
                        durationPlayer.release()

                        if (boundText == message.message.text) {
                            tv_timer.text = "$minutes:$secondsText"
                            setUpData(message)
                        }
                        }
                        // Returns at once; the prepared or error listener runs later on the main
                        // thread.
                        durationPlayer.prepareAsync()

                    }catch(e:Exception){
                        // Reached when `setDataSource` or `prepareAsync` throws, before any
                        // listener can run.
                        Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                        tv_timer.text = "0:00"
                    }

                }
            }, {
                // Failures are only logged, so the row keeps its loading state and `imageList`
                // stays empty for the next bind to retry.
                Log.e("getSignedImagesReceived", "failed", it)

            })
        )
    }

    /**
     * Picks the play or stop icon from the message's `isPlaying` and `isPaused` flags, then
     * attaches the seek listener. Playing and paused messages restart the polling loop so the bar
     * and timer show the shared player's position.
     */
    private fun setUpData(message: MessageBean) {

        if(message.isPlaying) {
            iv_play.setImageResource(R.drawable.ic_sent_stop)

            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE
            seekUpdation()
        } else if(message.isPaused){
            iv_play.setImageResource(R.drawable.ic_seny_play)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE
            seekUpdation()
        }else{
            iv_play.setImageResource(R.drawable.ic_seny_play)
        }

        manageSeekBar()
    }

    /**
     * The bar's range is the player's duration in milliseconds, so a user change can be passed
     * straight to `seekTo`.
     */
    fun manageSeekBar() {

        sb_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                if ((mContext as ConversationActivityV2).mPlayer != null && fromUser) {

                    (mContext as ConversationActivityV2).mPlayer!!.seekTo(progress)

                }
            }
        })
    }
    /**
     * Chooses between loading and resuming based on the activity's `getIsPlaying()` flag, which
     * `pausePlaying` sets to true. When it is false, a new shared player is created for
     * `imageList` and prepared synchronously. When it is true, the existing player seeks to the
     * activity's `lastProgress` and starts, and this row is marked playing and current. Both paths
     * then size the seek bar and install the completion handler.
     */
    @Throws(IOException::class)
    private fun startPlaying(message: MessageBean, position: Int) {
        if (!(mContext as ConversationActivityV2).getIsPlaying()) {
            (mContext as ConversationActivityV2).updateMPlayer(MediaPlayer())
            Log.e("audiox", "play")
            (mContext as ConversationActivityV2).mPlayer!!.setDataSource(message.imageList.toString())
            (mContext as ConversationActivityV2).mPlayer!!.prepare()
            (mContext as ConversationActivityV2).mPlayer!!.setOnPreparedListener {
                (mContext as ConversationActivityV2).mPlayer!!.start()
            }

        }else{
            Log.e("audiox", "resume")

            Log.e("audiox", (mContext as ConversationActivityV2).lastProgress.toString())
            (mContext as ConversationActivityV2).mPlayer!!.seekTo((mContext as ConversationActivityV2).lastProgress)
            (mContext as ConversationActivityV2).mPlayer!!.start()

            (mContext as ConversationActivityV2).updateMessageAudioList(true, message.message.text, position)
            (mContext as ConversationActivityV2).updateIndex(position)

        }


        (mContext as ConversationActivityV2).mPlayer!!.also { sb_audio.max = it.duration }
        isPlaying = true

        (mContext as ConversationActivityV2).mPlayer!!.setOnCompletionListener {
            message.isPlaying = false
            (mContext as ConversationActivityV2).markallAudioStop(false)
            (mContext as ConversationActivityV2).updateIsPlaying(false)
            (mContext as ConversationActivityV2).mPlayer!!.stop()
            (mContext as ConversationActivityV2).mPlayer!!.release()
            (mContext as ConversationActivityV2).updateMPlayer(null)

        }
    }

    /**
     * Copies the shared player's position and duration into the seek bar, stores the position, and
     * formats the timer. For example, 65,400 ms gives 65 s, shown as "1:05". It reposts itself
     * whether or not a player exists, so polling continues until `bind` removes it or the activity
     * is finishing.
     */
    private fun seekUpdation() {
        if ((mContext as ConversationActivityV2).mPlayer != null) {
            val mCurrentPosition =(mContext as ConversationActivityV2).mPlayer!!.currentPosition
            sb_audio.max =(mContext as ConversationActivityV2).mPlayer!!.duration
            sb_audio.progress = mCurrentPosition
            lastProgress = mCurrentPosition
            Log.e("progress", mCurrentPosition.toString())


            var timer = mCurrentPosition /1000

            val minutes = timer/60
            var seconds  = timer -minutes*60

            val secondsText = if(seconds.toString().length == 1){
                "0$seconds"
            }else{
                "$seconds"
            }
            tv_timer.text = "$minutes:$secondsText"
        }
        mHandler.postDelayed(runnable, 100)
    }
    /**
     * Clears the shared player and the activity's flag, so the following `startPlaying` takes the
     * load path rather than resume.
     */
    private fun stopPlaying() {
        (mContext as ConversationActivityV2).mPlayer!!.stop()
        (mContext as ConversationActivityV2).mPlayer!!.release()
        (mContext as ConversationActivityV2).updateMPlayer(null)
        isPlaying = false
        (mContext as ConversationActivityV2).updateIsPlaying(false)
    }
    /**
     * The saved progress comes from the last poll, so it can trail the real position by up to 100
     * ms. Setting the activity's playing flag to true makes the next `startPlaying` resume at that
     * point.
     */
    private fun pausePlaying(message: MessageBean, pos: Int) {

        (mContext as ConversationActivityV2).mPlayer!!.pause()
        (mContext as ConversationActivityV2).updateLastProgress(lastProgress)
        (mContext as ConversationActivityV2).updateIsPaused(true, message.message.text, pos)


        (mContext as ConversationActivityV2).updateIndex(pos)
        (mContext as ConversationActivityV2).updateIsPlaying(true)

    }



    /**
     * Builds the key the same way as `getSignedImages`, but with more prefixes and markers removed
     * and `%3D` and `%3A` decoded too. For example, "file>>docs/a%3Db.pdf" becomes "docs/a=b.pdf".
     * A null payload is ignored. With `viewPdf` true, the signed URL opens in a chooser as a PDF;
     * otherwise it is downloaded under the display name.
     */
    private fun getSignedPdf(message: String, viewPdf:Boolean, fileNameDisplay:String) {
        var s3UrlDir = ""
        var file = message.replace("https://bucket-one.region.example/", "")
        s3UrlDir = file.replace("https://region.example/bucket-one/", "")
        s3UrlDir = s3UrlDir.replace("https://bucket-one.example/", "")
        s3UrlDir = s3UrlDir.replace("https://region.example/bucket-two/", "")
        s3UrlDir = s3UrlDir.replace("https://bucket-two.region.example/", "")
        s3UrlDir = s3UrlDir.replace("https://bucket-two.region.example/", "")
        s3UrlDir = s3UrlDir.replace("https://bucket-one.region.example/", "")
        s3UrlDir = s3UrlDir.replace("%20", " ")
        s3UrlDir = s3UrlDir.replace("%2C",",")
        s3UrlDir = s3UrlDir.replace("recording>>", "")
        s3UrlDir = s3UrlDir.replace("image>>", "")
        s3UrlDir = s3UrlDir.replace("file>>", "")
        s3UrlDir = s3UrlDir.replace("filename>>", "")
        s3UrlDir = s3UrlDir.replace("size>>", "")
        s3UrlDir = s3UrlDir.replace("%20", " ")
        s3UrlDir = s3UrlDir.replace("%2C",",")
        s3UrlDir = s3UrlDir.replace("%3D", "=")
        s3UrlDir = s3UrlDir.replace("%3A", ":")


        val s3Urls = ArrayList<String>()
        s3Urls.add(s3UrlDir)

        cd.add(apiPro.getSignedImages(SignedImages("aide-chat", s3Urls))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({


                       if(it.payload != null){

                            if(viewPdf == true) {
                                val viewFile = Intent(Intent.ACTION_VIEW)
                                val type: String = "application/pdf"

                                // Open the specific file for viewing
                                viewFile.setDataAndType(Uri.parse(it.payload.get(0)), type)

                                val i = Intent.createChooser(viewFile, "Open with")
                                // Needed because `startActivity` is called on a `Context`, and
                                // outside an activity a start without this flag fails.
                                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK;

                                mContext.startActivity(i)

                            }else{
                                downloadForViewing(it.payload.get(0), fileNameDisplay, fileNameDisplay)

                            }
                        }

            }, {
                Log.e("getSignedPdf", "failed", it)

            })
        )

    }

    private fun downloadForViewing(url: String, filePath: String, fileNameDisplay:String) {

        val pos = url.lastIndexOf('/') + 1
        var fileName: String = url.substring(pos)
        val hasPdfExtension = fileName.toLowerCase().contains(".pdf")
        if(hasPdfExtension == false){
            fileName = fileName + ".pdf"
        }


            // Progress and `onResult` are ignored. `onSuccess` picks its toast from `exist`, which
            // separates a new download from a file already present, and `onFailure` logs the
            // message and toasts.
            val downloading = DownloadingImplementation(
                mContext,
                Handler(), object : Downloading.Listener {
                    override fun onProgressUpdate(progress: Int, total: Int) {}


                    override fun onSuccess(url: String?, pdfFile: File?, exist: Boolean) {
                        Log.e("pdf", "success")
                        if(exist == false){
                            Toast.makeText(
                                mContext,
                                "Document successfully downloaded.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }else{
                            Toast.makeText(
                                mContext,
                                "Document has already been downloaded.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }



                    }


                    override fun onResult(exist: Boolean) {}
                    override fun onFailure(e: Exception) {
                        Log.e("pdf", "failed")
                        e.message?.let { Log.e("pdf", it) }

                        Toast.makeText(
                            mContext,
                            "PDF download was unsuccessful.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        // The signed URL is downloaded using the display name passed in as `filePath`.
        downloading.downloadForViewing(url, filePath)

        }
}
