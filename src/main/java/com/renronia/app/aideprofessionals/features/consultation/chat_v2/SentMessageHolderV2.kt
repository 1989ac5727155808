/*
 * Binds one sent chat message to a recycled row, showing it as text, image, audio recording, file
 * attachment or completion marker according to markers inside the message text. bind resets the
 * row, formats the sent time and then shows one layout. Images and recordings whose imageList is
 * still Uri.EMPTY are resolved through getSignedImages, which requests a signed URL, loads it and
 * hands it back to the hosting activity. Audio uses one MediaPlayer owned by
 * ConversationActivityV2, together with its current index, pause and progress state; startPlaying,
 * pausePlaying and stopPlaying change that shared player, and seekUpdation polls it once a second.
 * File rows get a signed URL through getSignedPdf and either open it in a PDF viewer or download
 * it.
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
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.data.response_bodies.GetSignedImagesResponse
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.helper.Downloading
import com.renronia.app.aideprofessionals.helper.DownloadingImplementation
import com.renronia.app.aideprofessionals.type.MessageType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Holds the views of one sent-message row. Because RecyclerView reuses the holder, bind has to
 * cancel the timer, subscriptions and listeners left over from the previous message before it
 * draws the new one. Most calls cast mContext to ConversationActivityV2, so the holder must be
 * created with that activity as its context.
 */
@Suppress("DEPRECATION")
class SentMessageHolderV2(itemView: View, mContext: Context) : RecyclerView.ViewHolder(itemView) {

    /**
     * Of the content containers (tv_messageSent, rl_image, rl_audio, rlFile), bind makes one
     * visible and hides the rest for each message.
     */
    var tv_messageSent: TextView = itemView.findViewById(R.id.tv_messageSent)
    var tv_timeSent: TextView = itemView.findViewById(R.id.tv_timeSent)
    var tv_seen: TextView = itemView.findViewById(R.id.tv_seen)
    var tv_meanTime: TextView = itemView.findViewById(R.id.tv_meanTime)
    private var rl_image: RelativeLayout = itemView.findViewById(R.id.rl_image)
    var rl_audio: RelativeLayout = itemView.findViewById(R.id.rl_audio)
    private var iv_play: ImageView = itemView.findViewById(R.id.iv_play)
    private var tv_timer: TextView = itemView.findViewById(R.id.tv_timer)
    private var tv_consultComplete: TextView = itemView.findViewById(R.id.tv_consultComplete)

    private var pb_image: ProgressBar = itemView.findViewById(R.id.pb_image)
    private var pb_audio: ProgressBar = itemView.findViewById(R.id.pb_audio)
    private var rlFile: RelativeLayout = itemView.findViewById(R.id.rlFile)
    private var ivOpenFile: ImageView = itemView.findViewById(R.id.ivOpenFile)
    private var tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
    private var tvFileSize: TextView = itemView.findViewById(R.id.tvFileSize)
    private var ivDownloadFile: ImageView = itemView.findViewById(R.id.ivDownloadFile)

    private var iv_image: ImageView = itemView.findViewById(R.id.iv_image)
    private var sb_audio: SeekBar = itemView.findViewById(R.id.sb_audio)

    /**
     * Holder-local flag that startPlaying sets and stopPlaying clears; startPlaying decides
     * whether to start or resume from the activity's getIsPlaying, not from this flag.
     */
    private var isPlaying = false
    private var isPaused = false
    private var lastIndex = 0
    /**
     * Created on the thread that builds the holder, normally the main thread, so the posted
     * runnable updates the views on that thread.
     */
    private val mHandler = Handler()
    private var last_index = -1
    /**
     * Playback position in milliseconds recorded by the latest seekUpdation tick; pausePlaying
     * passes it to the activity, and startPlaying's resume path seeks to the activity's copy of
     * it.
     */
    private var lastProgress = 0
    /**
     * Local files shown by viewImages when an image row's URI does not contain "https".
     */
    var fileList: List<File> = arrayListOf()

    /**
     * Holds the signed-URL subscriptions and the release action of the duration-probe player; bind
     * clears it first, so a response for an earlier message cannot write into a reused row.
     */
    private val cd = CompositeDisposable()
    private val apiProv2 = AideRxService.proV2Api!!
    /**
     * The non-null assertion throws while the holder is being built if proApi has not been set up.
     */
    private val apiPro = AideRxService.proApi!!
    private var messageList: MutableList<Message> = arrayListOf()

    private var uriAdapter: UriAdapter? = UriAdapter(mContext)

    var mContext: Context = mContext

    /**
     * Stops the one-second polling chain once the activity is finishing, because seekUpdation is
     * the only code that posts this runnable again.
     */
    private var runnable: Runnable = Runnable {
        if (!(mContext as ConversationActivityV2).isFinishing) {
            seekUpdation()
        }

    }

    /**
     * Redraws the row for the message at position; the shared audio state in the activity decides
     * the play icon and the timer, and currIndex decides whether the time is shown.
     */
    fun bind(message: MessageBean, position: Int) {
        // Removing the pending tick and clearing cd stops an earlier message's progress polling,
        // network responses and probe player from touching this row.
        mHandler.removeCallbacks(runnable)
        cd.clear()
        sb_audio.progress = 0

        // Status labels start hidden, and each branch below decides whether to show them.
        tv_seen.visibility = View.GONE
        tv_consultComplete.visibility = View.GONE
        if (message.isRead) {
            tv_seen.text = "Seen"
        } else {
            tv_seen.text = "Delivered"
        }

        val pattern = "yyyy-MM-dd HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern)

        val pattern2 = "yyyy-MM-dd"
        val simpleDateFormat2 = SimpleDateFormat(pattern2)

        val cal2 = Calendar.getInstance()
        val date2 = cal2.time
        var temp: Date? = null
        // days is whole elapsed days from integer division: a message sent 36 hours ago gives 1.
        // If parsing fails, temp stays null and the placeholder is shown.
        if (message.dateSent != null) {
            var days = 0
            try {
                val date1 = simpleDateFormat.parse(message.dateSent!!)
                temp = date1
                // whole days elapsed since the message was sent
                days = ((Date().time - date1.time) / (1000 * 60 * 60 * 24)).toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            Log.e("date", days.toString())

            val dateNow = Date()
            val strDateNow = simpleDateFormat2.format(dateNow)
            // Comparing the yyyy-MM-dd strings sets "today" apart from "within a week". A message
            // sent yesterday at 23:00 and viewed at 08:00 gives days 0 but a different date, so it
            // gets the weekday form, for example "Monday 11:00 PM".
            val strDate = if (temp != null) simpleDateFormat2.format(temp) else ""
            if (temp == null) {
                tv_timeSent.text = "--/--/--"
            } else if (strDateNow == strDate) {
                //sent today
                val format = SimpleDateFormat("hh:mm aaa")
                val datetime = format.format(temp).toString()
                tv_timeSent.text = datetime
                Log.e("date", "this day")
            } else {
                // Dates six or fewer elapsed days back show the weekday; older ones show the full
                // month/day/year with the time.
                if (days < 7) {
                    val format = SimpleDateFormat("EEEE hh:mm aaa")
                    val datetime = format.format(temp).toString()
                    tv_timeSent.text = datetime
                    Log.e("date", "before or after")
                } else {
                    val format = SimpleDateFormat("MM/dd/yyyy hh:mm aaa")
                    val datetime = format.format(temp).toString()
                    tv_timeSent.text = datetime
                    Log.e("date", "before or after")
                }
            }
        } else {
            tv_timeSent.text = "--/--/--"
        }

        // Any exception in the branches below drops to the catch at the end, which shows the raw
        // text instead.
        try {
            Log.e("message", message.message.text)
            // The markers are checked in order: image, then recording, then file. A text that
            // matches an earlier marker never reaches a later branch.
            if (message.message.text.toString().contains("image>>")) {
                tv_messageSent.visibility = View.GONE
                rl_audio.visibility = View.GONE
                rlFile.visibility = View.GONE
                rl_image.visibility = View.VISIBLE
                Log.e("message", message.imageList.toString())
                Log.e("image", message.imageList.toString())
                // Uri.EMPTY means no usable URL is cached yet, so a signed one is requested. A
                // null imageList throws here and the row falls back to plain text.
                if (message.imageList!!.equals(Uri.EMPTY)) {
                    getSignedImages(message)
                } else {
                    pb_image.visibility = View.GONE

                    Glide.with(mContext as ConversationActivityV2)
                        .load(message.imageList!!).apply(
                            RequestOptions()
                        ).into(iv_image)
                }
            } else if (message.message.text.toString().contains("recording>>")) {
                rl_audio.visibility = View.VISIBLE
                rlFile.visibility = View.GONE
                tv_messageSent.visibility = View.GONE
                rl_image.visibility = View.GONE

                // This inner catch shows a toast and keeps the audio layout, instead of falling
                // back to the text view.
                try {
                    if (message.imageList!!.equals(Uri.EMPTY)) {
                        getSignedImages(message)
                    } else {
                        pb_audio.visibility = View.INVISIBLE
                        iv_play.visibility = View.VISIBLE
                        sb_audio.visibility = View.VISIBLE
                        // This uses the duration already stored on the message, so no probe player
                        // is created.
                        tv_timer.text = message.audioDuration


                        setUpData(message)
                    }
                } catch (e: Exception) {
                    Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                }
            } else if (message.message.text.toString().contains("file>>")) {
                rlFile.visibility = View.VISIBLE
                tv_messageSent.visibility = View.GONE
                rl_image.visibility = View.GONE
                rl_audio.visibility = View.GONE
                // File rows hide the time and status labels, and the currIndex toggle further down
                // never applies to them.
                tv_timeSent.visibility = View.GONE
                tv_seen.visibility = View.GONE
                tv_consultComplete.visibility = View.GONE

                //set file name and size
                var fileURL = ""
                var fileSize = ""
                var fileName = ""

                // Reads the pipe-separated segments. "file>>docs/a.pdf|filename>>a.pdf|size>>12
                // KB" gives fileURL "docs/a.pdf", fileName "a.pdf" and fileSize "12 KB".
                // "filename>>" does not contain "file>>", so the two are not confused. Missing
                // segments stay empty.
                message.message.text.split("|")?.forEach {
                    if (it.contains("size>>")) {
                        fileSize = it.replace("size>>", "").trim()
                    } else if (it.contains("file>>")) {
                        fileURL = it.replace("file>>", "").trim()
                    } else if (it.contains("filename>>")) {
                        fileName = it.replace("filename>>", "").trim()
                    }
                }

                tvFileName.text = fileName
                tvFileSize.text = fileSize

                ivDownloadFile.setOnClickListener {
                    // Downloading needs storage write permission; opening in a viewer (rlFile
                    // below) does not check it.
                    val permissionState = ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    // If the permission is granted, download the file,
                    // otherwise, request the permission
                    if (permissionState == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mContext, "Downloading file...", Toast.LENGTH_SHORT).show()
                        getSignedPdf(fileURL, false, fileName)
                    } else {
                        val requestStorage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        // Below API N no request is made, so a tap without the permission does
                        // nothing. When the permission is granted later, the download is not
                        // started by this listener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            (mContext as Activity).requestPermissions(requestStorage, 42042)
                        }
                    }
                }

                // A tap on the row asks for a signed URL and opens it in a viewer, not a download.
                rlFile.setOnClickListener {
                    getSignedPdf(fileURL, true, fileName)
                }
            } else {
                // Text exactly equal to "001" shows the completion label in place of a bubble.
                if (message.message.text == "001") {

                    tv_messageSent.visibility = View.GONE
                    rl_image.visibility = View.GONE
                    rl_audio.visibility = View.GONE
                    rlFile.visibility = View.GONE
                    tv_consultComplete.visibility = View.VISIBLE
                } else {
                    pb_image.visibility = View.GONE
                    tv_messageSent.visibility = View.VISIBLE
                    rl_image.visibility = View.GONE
                    rl_audio.visibility = View.GONE
                    rlFile.visibility = View.GONE
                    tv_messageSent.text = message.message.text
                    // Turns web URLs in the text into tappable links after the text is set.
                    Linkify.addLinks(tv_messageSent, Linkify.WEB_URLS)

                    // Long press copies the raw message text. Below API M nothing is copied, but
                    // the event is still consumed.
                    tv_messageSent.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View?): Boolean {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = ClipData.newPlainText("Carely", message.message.text)
                                clipboard.setPrimaryClip(clip)
                                Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                            }
                            return true
                        }
                    })
                }

                // Only the row at the activity's currIndex shows time and status by default. This
                // runs for text and completion rows, not for image, audio or file rows.
                if (position != (mContext as ConversationActivityV2).currIndex()) {
                    tv_timeSent.visibility = View.GONE
                    tv_seen.visibility = View.GONE
                } else {
                    tv_timeSent.visibility = View.VISIBLE
                    tv_seen.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            // Fallback for any failure above: show the raw message text in the text bubble.
            Log.e("message", message.message.text)
            tv_messageSent.visibility = View.VISIBLE
            rl_image.visibility = View.GONE
            tv_messageSent.text = message.message.text
        }

        // Tapping a text bubble toggles its time and status labels, whatever the currIndex rule
        // above set.
        tv_messageSent.setOnClickListener {
            if (tv_timeSent.visibility == View.GONE) {
                tv_timeSent.visibility = View.VISIBLE
                tv_seen.visibility = View.VISIBLE
            } else {
                tv_timeSent.visibility = View.GONE
                tv_seen.visibility = View.GONE
            }
        }

        iv_image.setOnClickListener {
            Log.e("clicked", "1")
            // A resolved remote URL opens through viewUrlImages as a one-item list; anything else
            // shows the holder's local fileList.
            if (message.imageList.toString().contains("https")) {
                (mContext as ConversationActivityV2).viewUrlImages(listOf(message.imageList.toString()))
            } else {
                (mContext as ConversationActivityV2).viewImages(fileList)
            }
        }

        // Consuming every touch makes the bar display-only; its progress changes only through
        // seekUpdation.
        sb_audio.setOnTouchListener { v, event -> true }

        // Play taps have two paths. On the current row they toggle pause and resume on the shared
        // player. On another row they stop whatever is playing and start this message.
        iv_play.setOnClickListener {
            Log.e("audiox", position.toString() + "=" + (mContext as ConversationActivityV2).currIndex().toString())

            try {
                // A row whose position equals currIndex owns the shared player, if there is one.
                if (position == (mContext as ConversationActivityV2).currIndex()) {
                    //play this audio
                    Log.e("audiox", "here2")
                    // A live player on the current row means pause or resume. With no player, for
                    // example after completion released it, playback starts fresh.
                    if ((mContext as ConversationActivityV2).mPlayer != null) {
                        (mContext as ConversationActivityV2).updateMessageAudioList(false, message.message.text, position)
                        if ((mContext as ConversationActivityV2).mPlayer!!.isPlaying) {
                            Log.e("audiox", "pause")
                            pausePlaying(message, position)
                        } else {
                            //resume
                            Log.e("audiox", "start play/resume")
                            startPlaying(message, position)
                        }
                    } else {
                        (mContext as ConversationActivityV2).updateMessageAudioList(true, message.message.text, position)
                        startPlaying(message, position)
                    }

                    (mContext as ConversationActivityV2).updateIndex(position)
                } else {
                    //play new audio
                    Log.e("audiox", "here5")

                    (mContext as ConversationActivityV2).markallAudioStop(false)
                    (mContext as ConversationActivityV2).updateMessageAudioList(true, message.message.text, position)
                    (mContext as ConversationActivityV2).updateIndex(position)

                    //Stop playing prev audio
                    if ((mContext as ConversationActivityV2).mPlayer != null) {
                        // The previous player is stopped and released before the new one is made,
                        // so only one recording plays at a time.
                        stopPlaying()
                    }

                    //start playing new audio
                    startPlaying(message, position)

                    (mContext as ConversationActivityV2).updateCurrIndex(position)
                }
            } catch (e: Exception) {
                // IOException from prepare or setDataSource, and any other failure in this
                // listener, lands here and resets the timer text.
                Toast.makeText(mContext, "Cannot play audio", Toast.LENGTH_SHORT).show()
                tv_timer.text = "0:00"
            }
        }

    }

    /**
     * Turns the message text into a storage key. It strips the known storage host prefixes and the
     * type markers, and decodes only %20 and %2C. For example, "image>>" + prefix + "a%20b.jpg"
     * becomes "a b.jpg". The type is read from the original text, and "recording>>" wins when both
     * markers are present.
     */
    private fun getSignedImages(message: MessageBean) {
        Log.e("filename", message.folderName + message.fileName)

        //strip the storage host prefix
        var messageURL: String = message.message.text
        messageURL = messageURL.replace("https://msg-bucket.storage-a.example/", "")
        messageURL = messageURL.replace("https://storage-b.example/msg-bucket/", "")
        messageURL = messageURL.replace("https://msg-bucket.storage-c.example/", "")
        messageURL = messageURL.replace("%20", " ")
        messageURL = messageURL.replace("%2C", ",")
        messageURL = messageURL.replace("recording>>", "")
        messageURL = messageURL.replace("image>>", "")

        var messageType = ""
        if (message.message.text.contains("recording>>")) {
            messageType = MessageType.AUDIO.toString()
        } else if (message.message.text.contains("image>>")) {
            messageType = MessageType.IMAGE.toString()
        }

        val mList: MutableList<String> = arrayListOf()
        mList.add(messageURL)

        // Sends a single key under the "aide-chat" label; the response's payload[0] is used as the
        // signed URL for that key.
        cd.add(
            apiPro.getSignedImages(SignedImages("aide-chat", mList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<GetSignedImagesResponse> { response ->
                        Log.e("getSignedImages", "success") //got signed urls

                        // Signed images are cached on disk, and a placeholder shows while one
                        // loads.
                        val maRequestOptions = RequestOptions()
                        maRequestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.image_placeholder)

                        // Any message that was not marked as an image, including one with neither
                        // marker, takes the audio branch below.
                        if (messageType == MessageType.IMAGE.toString()) {
                            //IMAGE
                            pb_image.visibility = View.GONE
                            Glide.with(mContext)
                                .load(response.payload[0]).apply(maRequestOptions).into(iv_image);

                            (mContext as ConversationActivityV2).updateMessageList(
                                response.payload[0],
                                messageURL
                            )
                        } else {
                            //SHOW AUDIO
                            pb_audio.visibility = View.INVISIBLE
                            iv_play.visibility = View.VISIBLE
                            sb_audio.visibility = View.VISIBLE

                            (mContext as ConversationActivityV2).updateMessageList(
                                response.payload[0],
                                messageURL
                            )
                            try {
                                // A throwaway player is prepared only to read the duration.
                                // prepareAsync() loads the remote header off the main thread. It
                                // is released before setUpData so it never competes with the
                                // shared player, or earlier if the holder is rebound first.
                                val mPlayer = MediaPlayer()
                                cd.add(Disposables.fromAction { mPlayer.release() })

                                mPlayer.setDataSource(response.payload[0]);
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not also call a completion listener on the probe.
                                mPlayer.setOnErrorListener { mp, _, _ ->
                                    mp.release()
                                    Toast.makeText(
                                        mContext,
                                        "An audio recording failed to load",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    tv_timer.text = "0:00"
                                    true
                                }
                                mPlayer.setOnPreparedListener {

                                Log.e("duration", mPlayer.duration.toString())

                                //minutes and seconds
                                val minutes = mPlayer.duration / 1000 / 60
                                // Converts the duration in milliseconds: 125400 ms gives 125 s, so
                                // minutes 2 and seconds 5.
                                val seconds = mPlayer.duration / 1000 - minutes * 60

                                var secs = seconds.toString()
                                // Pads single-digit seconds, so 2 and 5 show as "2:05", not "2:5".
                                if (secs.toString().length == 1) {
                                    secs = "0$secs"
                                }
                                // The formatted duration is also given to the activity, keyed by
                                // the raw message text.
                                tv_timer.text = "$minutes:$secs"
                                (mContext as ConversationActivityV2).updateDurationList(
                                    "$minutes:$secs",
                                    message.message.text
                                )
                                mPlayer.stop()
                                mPlayer.release()
                                setUpData(message)
                                }
                                // The error and prepared listeners must be set before this call,
                                // because preparation can finish at any time after it returns.
                                mPlayer.prepareAsync()

                            } catch (e: Exception) {
                                Toast.makeText(
                                    mContext,
                                    "An audio recording failed to load",
                                    Toast.LENGTH_SHORT
                                ).show()
                                tv_timer.text = "0:00"
                            }

                        }

                    },
                    Consumer<Throwable> { e ->
                        Log.e("getSignedImages", "failed", e)
                    })
        )
    }

    /**
     * Draws the audio controls from the message's isPlaying and isPaused flags. In both of those
     * states it starts seekUpdation, so a rebound row picks up the shared player's current
     * position again. Idle rows only get the play icon. The seek listener is attached in every
     * case.
     */
    private fun setUpData(message: MessageBean) {
        if (message.isPlaying) {
            iv_play.setImageResource(R.drawable.ic_receive_pause)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE
            seekUpdation()
        } else if (message.isPaused) {
            iv_play.setImageResource(R.drawable.ic_received_play)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE
            seekUpdation()
        } else {
            iv_play.setImageResource(R.drawable.ic_received_play)
        }


        manageSeekBar()
    }

    /**
     * Seeks the shared player only for user changes; progress set by seekUpdation has fromUser
     * false, so it does not seek the player back to itself.
     */
    fun manageSeekBar() {

        sb_audio!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if ((mContext as ConversationActivityV2).mPlayer != null && fromUser) {
                    (mContext as ConversationActivityV2).mPlayer!!.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
    }

    /**
     * Chooses its path from the activity's getIsPlaying. When that is false, it creates a new
     * shared player for imageList's URL and calls prepare(), which returns once the source is
     * ready. When it is true, it resumes the existing player at the activity's lastProgress.
     * Either way it then sizes the seek bar and sets the completion handler.
     */
    @Throws(IOException::class)
    private fun startPlaying(message: MessageBean, position: Int) {
        if (!(mContext as ConversationActivityV2).getIsPlaying()) {
            //start & play
            (mContext as ConversationActivityV2).updateMPlayer(MediaPlayer())
            Log.e("audiox", "play")
            (mContext as ConversationActivityV2).mPlayer!!.setDataSource(message.imageList.toString())
            (mContext as ConversationActivityV2).mPlayer!!.prepare()
            (mContext as ConversationActivityV2).mPlayer!!.setOnPreparedListener(object :
                MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    (mContext as ConversationActivityV2).mPlayer!!.start()
                }
            })

        } else {
            //resume
            Log.e("audiox", "resume")

            Log.e("audiox", (mContext as ConversationActivityV2).lastProgress.toString())
            (mContext as ConversationActivityV2).mPlayer!!.seekTo((mContext as ConversationActivityV2).lastProgress)
            (mContext as ConversationActivityV2).mPlayer!!.start()
            (mContext as ConversationActivityV2).updateMessageAudioList(
                true, message.message.text, position
            )
            (mContext as ConversationActivityV2).updateIndex(position)
        }

        // The seek bar's maximum is the duration in milliseconds, the same unit seekUpdation uses
        // for progress.
        sb_audio.max = (mContext as ConversationActivityV2).mPlayer!!.duration
        isPlaying = true
        (mContext as ConversationActivityV2).mPlayer!!.setOnCompletionListener(object :
            MediaPlayer.OnCompletionListener {
            // After completion the player is released and set to null, and playing is set false,
            // so the next tap takes the fresh-start path.
            override fun onCompletion(mp: MediaPlayer?) {

                message.isPlaying = false
                (mContext as ConversationActivityV2).markallAudioStop(false)
                (mContext as ConversationActivityV2).updateIsPlaying(false)

                (mContext as ConversationActivityV2).mPlayer!!.stop()
                (mContext as ConversationActivityV2).mPlayer!!.release()
                (mContext as ConversationActivityV2).updateMPlayer(null)
            }
        })
    }

    /**
     * Copies the shared player's position into the bar and the timer. 75300 ms gives 75 s, which
     * shows as "1:15". It posts itself again every second even when there is no player. Only
     * bind's removeCallbacks or a finishing activity ends the chain.
     */
    private fun seekUpdation() {
        if ((mContext as ConversationActivityV2).mPlayer != null) {
            val mCurrentPosition =
                (mContext as ConversationActivityV2).mPlayer!!.currentPosition

            sb_audio!!.max = (mContext as ConversationActivityV2).mPlayer!!.duration
            sb_audio!!.progress = mCurrentPosition

            lastProgress = mCurrentPosition

            Log.e("progress", mCurrentPosition.toString())
            Log.e("progress", (mContext as ConversationActivityV2).mPlayer!!.duration.toString())

            val duration = mCurrentPosition / 1000;

            //minutes and seconds
            val minutes = duration / 60
            val seconds = duration - minutes * 60

            var secs = seconds.toString()
            if (secs.toString().length == 1) {
                secs = "0$secs"
            }
            tv_timer.text = "$minutes:$secs"

        }

        // Repeats the poll in one second; this is the only place the runnable is posted.
        mHandler.postDelayed(runnable, 1000)
    }

    /**
     * After release the activity's player is set to null and playing is set false, so a later
     * startPlaying creates a new player.
     */
    private fun stopPlaying() {
        (mContext as ConversationActivityV2).mPlayer!!.stop()
        (mContext as ConversationActivityV2).mPlayer!!.release()
        (mContext as ConversationActivityV2).updateMPlayer(null)
        isPlaying = false
        (mContext as ConversationActivityV2).updateIsPlaying(false)
    }

    /**
     * Pauses and saves the last polled position. updateIsPlaying(true) keeps the playing flag set
     * while paused, which is what sends the next startPlaying down its resume path.
     */
    private fun pausePlaying(message: MessageBean, pos: Int) {

        (mContext as ConversationActivityV2).mPlayer!!.pause()
        (mContext as ConversationActivityV2).updateLastProgress(lastProgress)
        (mContext as ConversationActivityV2).updateIsPaused(true, message.message.text, pos);
        (mContext as ConversationActivityV2).updateIndex(pos)
        (mContext as ConversationActivityV2).updateIsPlaying(true)
    }

    /**
     * Like getSignedImages, but it also strips the document bucket prefixes and the file, filename
     * and size markers, and it decodes %20, %2C, %3D and %3A. For example,
     * "docs/My%20File%2C1.pdf" becomes "docs/My File,1.pdf". A null payload in the response is
     * ignored.
     */
    private fun getSignedPdf(message: String, viewPdf: Boolean, fileNameDisplay: String) {
        //strip the storage host prefix
        var messageURL: String = message
        messageURL = messageURL.replace("https://msg-bucket.storage-a.example/", "")
        messageURL = messageURL.replace("https://storage-b.example/msg-bucket/", "")
        messageURL = messageURL.replace("https://msg-bucket.storage-c.example/", "")

        messageURL =
            messageURL.replace("https://storage-b.example/docs-bucket/", "")
        messageURL =
            messageURL.replace("https://docs-bucket.storage-a.example/", "")
        messageURL =
            messageURL.replace("https://docs-bucket.storage-a.example/", "")
        messageURL = messageURL.replace("https://msg-bucket.storage-a.example/", "")

        messageURL = messageURL.replace("%20", " ")
        messageURL = messageURL.replace("%2C", ",")
        messageURL = messageURL.replace("recording>>", "")
        messageURL = messageURL.replace("image>>", "")

        messageURL = messageURL.replace("file>>", "")
        messageURL = messageURL.replace("filename>>", "")
        messageURL = messageURL.replace("size>>", "")

        messageURL = messageURL.replace("%20", " ")
        messageURL = messageURL.replace("%2C", ",")
        messageURL = messageURL.replace("%3D", "=")
        messageURL = messageURL.replace("%3A", ":")

        val mList: MutableList<String> = arrayListOf()
        mList.add(messageURL)

        cd.add(
            apiPro.getSignedImages(SignedImages("aide-chat", mList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<GetSignedImagesResponse> { response ->
                        if (response.payload != null) {
                            val fileURL = response.payload[0]

                            // viewPdf true opens the signed URL in a chooser for PDF viewers;
                            // false downloads it.
                            if (viewPdf) {
                                //open with PDF viewer
                                val pdfIntent = Intent(Intent.ACTION_VIEW)
                                pdfIntent.setDataAndType(Uri.parse(fileURL), "application/pdf")
                                val chooser = Intent.createChooser(
                                    pdfIntent,
                                    "Open with"
                                )
                                chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                                mContext.startActivity(
                                    chooser
                                )
                            } else {
                                // The display name is used both as the file name and as the
                                // display name for the download.
                                downloadForViewing(fileURL, fileNameDisplay, fileNameDisplay)
                            }
                        }

                    },
                    Consumer<Throwable> { e ->
                        Log.e("getSignedPdf", "failed", e)
                    })
        )
    }

    //download only
    private fun downloadForViewing(url: String, fileName: String, fileNameDisplay: String) {

        var pdfFileName = ""
        pdfFileName = if (!url.substring(url.lastIndexOf('/') + 1).toLowerCase().contains(".pdf")) {
            url.substring(url.lastIndexOf('/') + 1) + ".pdf"
        } else {
            url.substring(url.lastIndexOf('/') + 1)
        }

        // Progress and onResult callbacks are left empty; only success and failure give feedback.
        // The exist flag picks between the "downloaded" and "already downloaded" messages.
        val downloadImplementation =
            DownloadingImplementation(mContext, Handler(), object : Downloading.Listener {
                override fun onProgressUpdate(progress: Int, total: Int) {
                }

                override fun onResult(exist: Boolean) {
                }

                override fun onSuccess(
                    url: String?,
                    pdfFile: File?,
                    exist: Boolean
                ) {
                    Log.e("pdf", "success")
                    if (!exist) {
                        Toast.makeText(
                            mContext,
                            "Document successfully downloaded.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            mContext,
                            "Document has already been downloaded.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(e: Exception) {
                    Log.e("pdf", "failed")
                    Log.e("pdf", e.message ?: "")
                    Toast.makeText(mContext, "PDF download was unsuccessful.", Toast.LENGTH_SHORT)
                        .show()
                }
            })

        // Starts the download of the signed URL under the given file name; the listener above
        // reports the outcome.
        downloadImplementation.downloadForViewing(url, fileName)
    }

}
