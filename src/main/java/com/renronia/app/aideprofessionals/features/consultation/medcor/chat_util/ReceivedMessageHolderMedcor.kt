/*
 * Binds one incoming chat message to a RecyclerView row, choosing among plain text, image, audio
 * recording, a typing indicator and a completion notice from markers in the message text, and
 * formats the send time relative to today. Image and audio rows whose stored Uri is empty fetch a
 * signed URL through getSignedImages, then pass it to the hosting MedcorConversationActivity
 * through updateMessageList; audio rows also open the file once to learn its duration. Playback
 * uses one MediaPlayer held by the activity, so the play button, startPlaying, pausePlaying and
 * stopPlaying read and update the activity's player, index and playing/paused state. A Handler
 * loop in seekUpdation refreshes the seek bar and timer every 100 ms. bind cancels that loop and
 * clears pending requests first, because RecyclerView reuses holders across messages.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.view.ViewGroup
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
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.UriAdapter
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.type.MessageType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * The Context passed in must be a MedcorConversationActivity: nearly every method casts mContext
 * to it, and any other Context makes those casts throw ClassCastException.
 */
class ReceivedMessageHolderMedcor(itemView: View, mContext: Context) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Set only by this holder's startPlaying and stopPlaying; the play/resume decision reads the
     * activity's own isPlaying flag, not this one.
     */
    private var isPlaying = false
    /**
     * Last player position sampled by seekUpdation, in milliseconds; pausePlaying hands it to the
     * activity so a later resume can seek back to it.
     */
    private var lastProgress = 0
    private var pb_image: ProgressBar =
        itemView.findViewById(R.id.pb_image)
    private var rl_image: RelativeLayout =
        itemView.findViewById(R.id.rl_image)
    private var rl_chat: RelativeLayout =
        itemView.findViewById(R.id.rl_chat)
    var rl_audio: RelativeLayout =
        itemView.findViewById(R.id.rl_audio)
    private var iv_play: ImageView =
        itemView.findViewById(R.id.iv_play)
    private var tv_timer: TextView =
        itemView.findViewById(R.id.tv_timer)
    private var pb_audio: ProgressBar =
        itemView.findViewById(R.id.pb_audio)
    private var tv_seen: TextView =
        itemView.findViewById(R.id.tv_seen)
    private var tv_consultComplete: TextView =
        itemView.findViewById(R.id.tv_consultComplete)
    private var iv_image: ImageView =
        itemView.findViewById(R.id.iv_image)
    private var sb_audio: SeekBar =
        itemView.findViewById(R.id.sb_audio)
    /**
     * Handler() with no arguments binds to the creating thread's Looper, which is the main thread
     * for view holders, so the posted runnable may touch views.
     */
    private val mHandler = Handler()
    private var last_index = -1
    var fileList: List<File> = ArrayList()
    /**
     * Holds the signed-URL request and the release action for the duration-probe MediaPlayer;
     * clearing it on rebind drops work that belongs to the previously bound message.
     */
    private val cd = CompositeDisposable()
    private val apiProv2: AideProApi
    private val apiPro: AideProApi
    internal var messageText: TextView = itemView.findViewById(R.id.tv_messageReceived)
    internal var timeText: TextView = itemView.findViewById(R.id.tv_timeReceived)
    private var uriAdapter: UriAdapter = UriAdapter(mContext)
    var mContext: Context = mContext
    /**
     * Keeps the 100 ms refresh loop alive: seekUpdation posts this runnable, and it calls
     * seekUpdation again until the activity is finishing.
     */
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            if (!(mContext as MedcorConversationActivity).isFinishing) {
                seekUpdation()
            }
        }
    }

    /**
     * Both APIs are force-unwrapped, so AideRxService must be initialised before any holder is
     * created or construction throws NullPointerException.
     */
    init {
        this.apiProv2 = AideRxService.proV2Api!!
        this.apiPro = AideRxService.proApi!!
    }

    /**
     * Called for every bind, including reuse, so each branch sets the visibility of the views it
     * depends on rather than relying on the layout defaults.
     */
    internal fun bind(message: MessageBean, position: Int) {
        // Marker texts for images and recordings are never shown; messageText keeps its old value
        // until a branch below hides it.
        if (!message.message.text.contains("image>>")) {
            if (!message.message.text.contains("recording>>")) {
                messageText.text = message.message.text
            }
        }

        timeText.text = message.dateSent
        var date: Date? = null
        // Both parsers use the default locale and time zone; sdf1 keeps only the calendar day, so
        // comparing its output tells whether two times fall on the same day.
        var sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var sdf1 = SimpleDateFormat("yyyy-MM-dd")
        var dateFormat: SimpleDateFormat


        val cal = Calendar.getInstance()
        val dateCal = cal.time



        // A null dateSent skips parsing entirely and shows the placeholder; a parse failure leaves
        // date null and dateDiff 0, so it shows the same placeholder below.
        if (message.dateSent != null) {
            var dateDiff = 0

            try {

                date = sdf2.parse(message.dateSent!!)
                // whole days elapsed since the message was sent
                dateDiff = ((Date().time - date.time) / (1000 * 60 * 60 * 24)).toInt()


            } catch (e: ParseException) {
                e.printStackTrace()
            }

            Log.e("date", dateDiff.toString())

            // Today's calendar day, compared with the message's calendar day to pick the time-only
            // format.
            val day2 = sdf1.format(Date())


            if (date == null) {
                timeText.text = "--/--/--"
            } else if (day2 == sdf1.format(date)) {
                // Sent earlier today: only the clock time is shown, with an AM/PM marker.
                dateFormat = SimpleDateFormat("hh:mm aaa")
                timeText.text = dateFormat.format(date)
                Log.e("date", "this day")
            } else if (dateDiff < 7) {


                // A different calendar day but fewer than 7 full 24-hour periods ago gets weekday
                // plus time. A message from late yesterday has dateDiff 0 yet falls here because
                // the calendar day differs; one sent 170 hours ago gives 170 / 24 = 7 and drops to
                // the full date.
                dateFormat = SimpleDateFormat("EEEE hh:mm aaa")
                timeText.text = dateFormat.format(date)
                Log.e("date", "before or after")

            } else {
                // Seven or more whole days old, or any future date whose difference is not below
                // 7, falls through to the full month/day/year form.
                dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm aaa")
                timeText.text = dateFormat.format(date)
                Log.e("date", "before or after")
            }

        } else {

            timeText.text = "--/--/--"
        }

        // Stops a refresh loop started by this holder for an earlier message, so it cannot keep
        // writing another message's progress into the reused views.
        mHandler.removeCallbacks(runnable)
        // Disposes any signed-URL request still in flight and releases any duration-probe player
        // from the previous bind, so their callbacks cannot fill this row with another message's
        // media.
        cd.clear()
        itemView.visibility = View.VISIBLE
        sb_audio.progress = 0
        // The timestamp starts hidden on every bind; only the text branch can show it again, for
        // the activity's current index, or a tap on the text.
        timeText.visibility = View.GONE
        tv_seen.visibility = View.GONE

        // Any exception in the branch selection below, such as a null imageList hitting the
        // force-unwrap, drops the row back to plain text in the catch block.
        try {
            if (message.message.text.contains("image>>")) {
                messageText.visibility = View.GONE
                rl_audio.visibility = View.GONE
                rl_image.visibility = View.VISIBLE
                Log.e("messageReceived", message.imageList.toString())

                // An empty Uri means no resolved URL is stored yet, so the signed URL is fetched;
                // otherwise the stored Uri is loaded directly.
                if (message.imageList!!.equals(Uri.EMPTY)) {
                    getSignedImages(message)
                } else {
                    Log.e("messageReceivedlocal", message.imageList.toString())
                    pb_image.visibility = View.GONE
                    Glide.with(mContext as MedcorConversationActivity).load(message.imageList)
                        .apply(RequestOptions())
                        .into(iv_image)

                }
            } else if (message.message.text.contains("recording>>")) {

                rl_audio.visibility = View.VISIBLE
                messageText.visibility = View.GONE
                rl_image.visibility = View.GONE
                Log.e("message", message.message.toString())
                try {
                    // Same rule as for images: an empty Uri triggers the fetch, which later fills
                    // the timer from a probe player; otherwise the cached duration text is shown
                    // straight away.
                    if (message.imageList!!.equals(Uri.EMPTY)) {
                        getSignedImages(message)
                    } else {

                        pb_audio.visibility = View.INVISIBLE
                        iv_play.visibility = View.VISIBLE
                        sb_audio.visibility = View.VISIBLE
                        tv_timer.text = message.audioDuration
                        setUpData(message)
                    }
                } catch (e: Exception) {
                    Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                    tv_timer.text = "0:00"

                }


            } else if (message.message.text == "User is typing") {
                // Only the row at position 0 shows the animated dots; a typing message anywhere
                // else collapses its row to GONE.
                if (position == 0) {
                    rl_chat.removeAllViewsInLayout()
                    val loader = LazyLoader(
                        mContext,
                        8,

                        18,
                        ContextCompat.getColor(mContext, R.color.request_horiz),
                        ContextCompat.getColor(mContext, R.color.request_horiz),
                        ContextCompat.getColor(mContext, R.color.request_horiz)
                    )
                    loader.setAnimDuration(500)
                    loader.setFirstDelayDuration(150)
                    loader.setSecondDelayDuration(200)
                    loader.interpolator = DecelerateInterpolator()
                    // The loader's width is a raw 13 pixels, not dp, and it fills the parent's
                    // height.
                    loader.layoutParams = RelativeLayout.LayoutParams(13, ViewGroup.LayoutParams.MATCH_PARENT)
                    messageText.visibility = View.INVISIBLE
                    messageText.text = ""
                    rl_chat.addView(loader)
                } else {

                    itemView.visibility = View.GONE

                }
            } else {
                // The completion notice replaces the message text with tv_consultComplete; the
                // exact string must match, since equals is used here rather than contains.
                if (message.message.text.equals("User mark as complete")) {

                    messageText.visibility = View.GONE
                    tv_consultComplete.visibility = View.VISIBLE
                } else {
                    pb_image.visibility = View.GONE
                    messageText.visibility = View.VISIBLE
                    tv_consultComplete.visibility = View.GONE

                    rl_image.visibility = View.GONE
                    rl_audio.visibility = View.GONE

                    // Turns web URLs in the text into tappable links.
                    Linkify.addLinks(messageText, Linkify.WEB_URLS)
                    messageText.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View): Boolean {
                            // Copying runs only on API 23 and above; on older versions the long
                            // press is still consumed because true is returned either way.
                            if (Build.VERSION.SDK_INT >= 23) {
                                val clipboard =
                                    mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = ClipData.newPlainText("Aide", message.message.text)
                                clipboard.setPrimaryClip(clip)
                                Toast.makeText(
                                    mContext, "Copied to clipboard", Toast.LENGTH_SHORT
                                ).show()
                            }
                            return true
                        }
                    })
                }
                // The timestamp is shown by default only on the row at the activity's current
                // index; every other text row starts with time and seen hidden.
                if (position != (mContext as MedcorConversationActivity).currIndex()) {
                    timeText.visibility = View.GONE
                    tv_seen.visibility = View.GONE

                } else {
                    timeText.visibility = View.VISIBLE
                }
            }

        } catch (e: Exception) {
            // Fallback for any failure above: show the raw message text and hide the image area,
            // so the row never stays blank.
            Log.e("messageReceived", message.message.text)
            messageText.visibility = View.VISIBLE
            rl_image.visibility = View.GONE
            messageText.text = message.message.text

        }


        // Opens the activity's image viewer with the stored Uri as a one-item list of strings; for
        // an unresolved image that is the empty Uri's string.
        iv_image!!.setOnClickListener {
            Log.e("clicked", "1")
            (mContext as MedcorConversationActivity).viewUrlImages(listOf(message.imageList.toString()))
        }



        // Returning true consumes every touch on the seek bar, so it only displays progress that
        // the code sets.
        sb_audio.setOnTouchListener { v, event -> true }


        // Tapping the text toggles the timestamp; hiding it also hides the seen label.
        messageText.setOnClickListener {
            if (timeText.visibility == View.GONE) {
                timeText.visibility = View.VISIBLE
            } else {
                timeText.visibility = View.GONE
                tv_seen.visibility = View.GONE
            }
        }


        // A tap on the row that is already current toggles pause and resume; a tap on any other
        // row stops the shared player, marks every audio as stopped and starts this recording from
        // the beginning.
        iv_play.setOnClickListener {


            Log.e("audiox", "$position=${(mContext as MedcorConversationActivity).currIndex()}")
            try {
                // The position comparison against currIndex() decides whether this tap continues
                // the current audio or switches to a new one.
                if (position == (mContext as MedcorConversationActivity).currIndex()) {
                    Log.e("audiox", "here2")


                    // With a player present, the list entry is flagged false before choosing
                    // between pause and resume; with none, the entry is flagged true and playback
                    // starts fresh.
                    if ((mContext as MedcorConversationActivity).mPlayer != null) {
                        (mContext as MedcorConversationActivity).updateMessageAudioList(
                            false,
                            message.message.text,
                            position
                        )
                        if ((mContext as MedcorConversationActivity).mPlayer!!.isPlaying) {
                            Log.e("audiox", "pause")
                            pausePlaying(message, position)
                        } else {
                            Log.e("audiox", "start play/resume")
                            startPlaying(message, position)
                        }

                    } else {
                        (mContext as MedcorConversationActivity).updateMessageAudioList(
                            true,
                            message.message.text,
                            position
                        )
                        startPlaying(message, position)
                    }


                    (mContext as MedcorConversationActivity).updateIndex(position)
                } else {
                    // Switching tracks: the other rows are reset through markallAudioStop and this
                    // row is flagged as playing before any player is touched.
                    Log.e("audiox", "here5")
                    (mContext as MedcorConversationActivity).markallAudioStop(false)
                    (mContext as MedcorConversationActivity).updateMessageAudioList(
                        true,
                        message.message.text,
                        position
                    )

                    (mContext as MedcorConversationActivity).updateIndex(position)

                    // The old player is released before startPlaying installs a new one;
                    // stopPlaying force-unwraps mPlayer, hence the null check.
                    if ((mContext as MedcorConversationActivity).mPlayer != null) {

                        stopPlaying()
                    }
                    startPlaying(message, position)
                    (mContext as MedcorConversationActivity).updateCurrIndex(position)
                }
            } catch (e: Exception) {
                Toast.makeText(mContext, "Cannot play audio", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Resolves a stored media reference into a signed URL, then shows an image or prepares an
     * audio row. The object key is the message text with the bucket URL prefixes and markers
     * removed and %20/%2C decoded to space and comma.
     */
    private fun getSignedImages(message: MessageBean) {
        Log.e("filename", message.message.text)
        var filename: String
        var type = ""
        filename = message.message.text
            .replace("https://chat-bucket.s3.ap-southeast-1.example/", "")
            .replace("https://s3-ap-southeast-1.example/chat-bucket/", "")
            .replace("https://chat-bucket.s3.example/", "")
            .replace("%20", " ")
            .replace("recording>>", "")
            .replace("%2C", ",")
            .replace("image>>", "")


        // The type is fixed here so the success callback knows which view to fill; a text with
        // neither marker leaves it empty and goes down the audio path.
        if (message.message.text.contains("recording>>")) {
            type = MessageType.AUDIO.toString()
        } else if (message.message.text.contains("image>>")) {
            type = MessageType.IMAGE.toString()
        }
        // The request carries one key, so only payload[0] of the response is read.
        val imgList = ArrayList<String>()
        imgList.add(filename)
        val finalType = type
        cd.add(
            apiPro.getSignedImages(
                SignedImages(
                    bucket = "aide-chat",
                    keys = imgList
                )
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Runs on the main thread because of observeOn, so the views may be
                        // updated directly.
                        Log.e("getSignedImagesReceived", "success")
                        Log.e("getSignedImagesReceived", "data " + it.payload[0])
                        val requestOptions = RequestOptions()
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.image_placeholder)
                        // Images go into iv_image with full disk caching and a placeholder; the
                        // URL is also passed to the activity together with the stripped filename.
                        if (finalType == MessageType.IMAGE.toString()) {
                            pb_image.visibility = View.GONE
                            Glide.with(mContext).load(it.payload[0]).apply(requestOptions)
                                .into(iv_image)
                            (mContext as MedcorConversationActivity).updateMessageList(
                                it.payload[0],
                                filename
                            )

                        } else {
                            pb_audio.visibility = View.INVISIBLE
                            iv_play.visibility = View.VISIBLE
                            sb_audio.visibility = View.VISIBLE
                            (mContext as MedcorConversationActivity).updateMessageList(it.payload[0], filename)
                            try {
                                // A separate MediaPlayer exists only to read the recording's
                                // length; it is never started and is released once prepared.
                                val mediaPlayer = MediaPlayer()
                                mediaPlayer.setDataSource(it.payload[0])
                                mediaPlayer.setOnPreparedListener {
                                Log.e("duration", mediaPlayer.duration.toString())
                                // Duration in milliseconds to m:ss. For 125,000 ms: 125 seconds
                                // gives 2 minutes and 125 - 120 = 5 seconds, padded to "05", so
                                // the timer shows "2:05".
                                val minutes = ((mediaPlayer.duration / 1000) / 60)
                                val seconds = ((mediaPlayer.duration / 1000) - (minutes * 60))
                                var sec = seconds.toString()
                                if (seconds.toString().length == 1) {
                                    sec = "0$sec"
                                }
                                tv_timer.text = "$minutes:$sec"
                                (mContext as MedcorConversationActivity).updateDurationList(
                                    "$minutes:$sec",
                                    message.message.text
                                )
                                // Once the duration is read the probe player is no longer needed;
                                // setUpData then sets the play icon and seek bar from the
                                // message's playing/paused flags.
                                mediaPlayer.stop()
                                mediaPlayer.release()


                                setUpData(message)
                                }
                                mediaPlayer.setOnErrorListener { _, _, _ ->
                                    mediaPlayer.release()
                                    Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                                    tv_timer.text = "0:00"
                                    true
                                }
                                // Registers a release with the CompositeDisposable so a rebind
                                // before preparation finishes still frees the probe player.
                                cd.add(Disposables.fromAction { mediaPlayer.release() })
                                mediaPlayer.prepareAsync()
                            } catch (e: Exception) {
                                Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                                tv_timer.text = "0:00"

                            }



                        }
                    },
                    {
                        // A failed request only logs, so the progress bar stays visible and the
                        // row shows no media.
                        Log.e("getSignedImagesReceived", "failed", it)
                    }))

    }


    /**
     * Restores the audio row from the message's state flags: a playing or paused message shows its
     * seek bar and timer and starts the refresh loop; any other message only gets the play icon.
     */
    private fun setUpData(message: MessageBean) {
        if (message.isPlaying) {
            iv_play.setImageResource(R.drawable.ic_sent_stop)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE
            seekUpdation()
        } else if (message.isPaused) {
            iv_play.setImageResource(R.drawable.ic_seny_play)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE
            seekUpdation()
        } else {
            iv_play.setImageResource(R.drawable.ic_seny_play)
        }


        manageSeekBar()


    }


    /**
     * Seeks the activity's shared player when the user moves the bar; fromUser keeps the progress
     * set by seekUpdation from triggering a seek.
     */
    fun manageSeekBar() {
        sb_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if ((mContext as MedcorConversationActivity).mPlayer != null && fromUser) {
                    (mContext as MedcorConversationActivity).mPlayer!!.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

    }


    /**
     * prepare() below is synchronous and can throw IOException for a bad source; the play button's
     * catch turns that into a toast.
     */
    @Throws(IOException::class)
    private fun startPlaying(message: MessageBean, position: Int) {

        // The activity's isPlaying flag picks the branch: false builds and loads a new shared
        // player from the message's Uri, true resumes the existing one at the activity's
        // lastProgress.
        if (!(mContext as MedcorConversationActivity).isPlaying) {
            (mContext as MedcorConversationActivity).updateMPlayer(MediaPlayer())
            Log.e("audiox", "play")

            (mContext as MedcorConversationActivity).mPlayer!!.setDataSource(message.imageList.toString());

            (mContext as MedcorConversationActivity).mPlayer!!.prepare();
            (mContext as MedcorConversationActivity).mPlayer!!.setOnPreparedListener {

                (mContext as MedcorConversationActivity).mPlayer!!.start()

            }

        } else {
            // Resume path: seek to the saved position, restart, and record this message and
            // position as the active audio in the activity.
            Log.e("audiox", "resume")
            Log.e("audiox", "${(mContext as MedcorConversationActivity).lastProgress}")
            (mContext as MedcorConversationActivity).mPlayer!!.seekTo((mContext as MedcorConversationActivity).lastProgress)
            (mContext as MedcorConversationActivity).mPlayer!!.start();
            (mContext as MedcorConversationActivity).updateMessageAudioList(
                true,
                message.message.text,
                position
            )
            (mContext as MedcorConversationActivity).updateIndex(position)
        }

        // The seek bar's range is the track length in milliseconds, the same unit as
        // currentPosition in seekUpdation.
        sb_audio.max = (mContext as MedcorConversationActivity).mPlayer!!.duration


        // Holder-local flag only; the shared player state lives in the activity.
        isPlaying = true



        (mContext as MedcorConversationActivity).mPlayer!!.setOnCompletionListener {
            // When playback finishes, all audio rows are reset and the shared player is released
            // and cleared, so the next tap goes through the fresh-player branch.
            message.isPlaying = false
            (mContext as MedcorConversationActivity).markallAudioStop(false)
            (mContext as MedcorConversationActivity).updateIsPlaying(false)
            (mContext as MedcorConversationActivity).mPlayer!!.stop()
            (mContext as MedcorConversationActivity).mPlayer!!.release()
            (mContext as MedcorConversationActivity).updateMPlayer(null)

        }
    }


    /**
     * Samples the shared player's position into the seek bar, lastProgress and timer, then reposts
     * itself in 100 ms; with no player it writes nothing but keeps polling.
     */
    private fun seekUpdation() {
        if ((mContext as MedcorConversationActivity).mPlayer != null) {
            val mCurrentPosition = (mContext as MedcorConversationActivity).mPlayer!!.currentPosition
            sb_audio.max = (mContext as MedcorConversationActivity).mPlayer!!.duration
            sb_audio.progress = mCurrentPosition
            lastProgress = mCurrentPosition
            Log.e("progress", mCurrentPosition.toString())

            // Position in ms to m:ss, the same way as the duration: 65,000 ms is 65 seconds, which
            // gives 1 minute and 5 seconds, shown as "1:05".
            val seconds = ((mCurrentPosition / 1000) / 60)
            val seconds1 = ((mCurrentPosition / 1000) - (seconds * 60))
            var sec = seconds1.toString()
            if (seconds1.toString().length == 1) {
                sec = "0$sec"
            }
            tv_timer.text = "$seconds:$sec"
        }
        // The runnable calls back here, which makes the loop; it ends only through removeCallbacks
        // in bind or once the activity is finishing.
        mHandler.postDelayed(runnable, 100)
    }


    /**
     * Precondition: the activity's mPlayer must be non-null, since it is force-unwrapped;
     * afterwards it is released, set to null and the activity's playing flag is cleared.
     */
    private fun stopPlaying() {
        (mContext as MedcorConversationActivity).mPlayer!!.stop()
        (mContext as MedcorConversationActivity).mPlayer!!.release()
        (mContext as MedcorConversationActivity).updateMPlayer(null)
        isPlaying = false
        (mContext as MedcorConversationActivity).updateIsPlaying(false)
    }

    //pause media player
    private fun pausePlaying(message: MessageBean, pos: Int) {

        (mContext as MedcorConversationActivity).mPlayer!!.pause()
        (mContext as MedcorConversationActivity).updateLastProgress(lastProgress)
        (mContext as MedcorConversationActivity).updateIsPaused(true, message.message.text, pos)
        (mContext as MedcorConversationActivity).updateIndex(pos)
        (mContext as MedcorConversationActivity).updateIsPlaying(true)
    }
}
