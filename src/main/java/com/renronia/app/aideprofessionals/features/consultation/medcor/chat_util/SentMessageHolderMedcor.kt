/*
 * Binds one sent chat message to its row in a RecyclerView, choosing a text, image or audio layout
 * from markers in the message text. Image and audio messages that have no resolved Uri go through
 * getSignedImages. It requests a signed URL, then either loads the image with Glide or reads the
 * audio duration with a short-lived MediaPlayer, and reports the URL back to the hosting activity.
 * Playback state is shared through MedcorConversationActivity (mPlayer, currIndex, lastProgress,
 * playing and paused flags), which this holder reads and writes by casting mContext. A Handler
 * reruns seekUpdation every second, and bind first cancels that loop and pending requests so a
 * recycled holder stops serving its previous message.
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
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.consultation.Message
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
import java.util.Calendar
import java.util.Date

/**
 * mContext is cast to MedcorConversationActivity on most paths, so building the holder with any
 * other Context makes those casts throw ClassCastException.
 */
class SentMessageHolderMedcor(itemView: View, var mContext: Context) : RecyclerView.ViewHolder(itemView) {

    var tv_messageSent = itemView.findViewById(R.id.tv_messageSent) as TextView
    var tv_timeSent = itemView.findViewById(R.id.tv_timeSent) as TextView
    var tv_seen = itemView.findViewById(R.id.tv_seen) as TextView
    var tv_meanTime = itemView.findViewById(R.id.tv_meanTime) as TextView
    private var pb_image = itemView.findViewById(R.id.pb_image) as ProgressBar
    private var rl_image = itemView.findViewById(R.id.rl_image) as RelativeLayout
     var rl_audio = itemView.findViewById(R.id.rl_audio) as RelativeLayout
    private var iv_play = itemView.findViewById(R.id.iv_play) as ImageView
    private var tv_timer = itemView.findViewById(R.id.tv_timer) as TextView
    private var tv_consultComplete = itemView.findViewById(R.id.tv_consultComplete) as TextView
    private var pb_audio = itemView.findViewById(R.id.pb_audio) as ProgressBar
    private var iv_image = itemView.findViewById(R.id.iv_image) as ImageView
    private var sb_audio = itemView.findViewById(R.id.sb_audio) as SeekBar
    private var lastIndex = 0
    /**
     * Handler() binds to the Looper of the thread that creates the holder, and runnable runs on
     * that thread.
     */
    private val mHandler: Handler = Handler()
    private var isPlaying = false
    private var isPaused = false
    private var last_index = -1
    var fileList: List<File> = ArrayList()
    /**
     * Holds the signed-URL request and the release action for the duration probe. Clearing it
     * disposes a pending request and releases a probe player that is still preparing.
     */
    private val cd = CompositeDisposable()

    /**
     * The !! throws when the holder is built if AideRxService has not set these APIs yet.
     */
    private val apiProv2: AideProApi = AideRxService.proV2Api!!
    private val apiPro: AideProApi = AideRxService.proApi!!

    private var messageList: List<Message> = ArrayList()
    private var uriAdapter = mContext.let { UriAdapter(it) }

    /**
     * seekUpdation posts this again every second, which forms a loop. The loop ends when the
     * activity is finishing or when bind removes the pending post.
     */
    private val runnable: Runnable = Runnable {
        if (!(mContext as MedcorConversationActivity).isFinishing) {
            seekUpdation()

        }
    }

    /**
     * Resets the holder, formats the send time, then picks a layout from the message text.
     * position is compared with the activity's currIndex to decide whether time and status show,
     * and whether a play tap toggles the current audio or switches to this row.
     */
    fun bind(message: MessageBean, position: Int) {


        //set default seekbar to 0
        mHandler.removeCallbacks(runnable)
        // Disposes a signed-URL request still running for the item this holder showed before.
        // Without this, its response could write an old image or duration into this row.
        cd.clear()
        sb_audio.progress = 0

        // Both start hidden. Text rows show them again only when position equals currIndex, or
        // when the bubble is tapped.
        tv_seen.visibility = View.GONE
        tv_consultComplete.visibility = View.GONE
        if (message.isRead) {
            tv_seen.text = "Seen"
        } else {
            tv_seen.text = "Delivered"
        }
        // sdf parses dateSent. sdf2 reduces both dates to a calendar day, so the same-day check is
        // a string comparison.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sdf2 = SimpleDateFormat("yyyy-MM-dd")
        var yourDate: Date? = null
        var difference = 0

        val cal = Calendar.getInstance()
        val today = cal.time
        if (message.dateSent != null) {
            try {
                // The sent date must match "yyyy-MM-dd HH:mm:ss". On a parse failure yourDate
                // stays null, and the time shows as --/--/--.
                yourDate = sdf.parse(message.dateSent!!)
                val currentDate = Date()
                val different: Long = currentDate.time - yourDate!!.time
                // Whole days elapsed, truncated. Sent 36 hours ago gives 129600000 / 86400000 = 1.
                // A date in the future gives zero or less, so it falls in the under-7 branch.
                difference = (different / (1000 * 60 * 60 * 24)).toInt()
            } catch (e: ParseException) {
               e.printStackTrace()
            }
            Log.e("date", difference.toString())
            val today2 = Date()
            val todayDate = sdf2.format(today2)
            val myDate = yourDate?.let { sdf2.format(it) }
            // Cases are checked in order: no date, then same calendar day gives time only, then
            // under 7 whole days gives weekday and time, else the full date. Sent yesterday at
            // 23:00 and viewed at 08:00 gives difference 0 but a different day string, so it shows
            // the weekday.
            if (yourDate == null) {
                tv_timeSent.text = "--/--/--"
            } else if (todayDate == myDate) {
                //today
                tv_timeSent.text = SimpleDateFormat("hh:mm aaa").format(yourDate!!)
                Log.e("date", "this day")

            } else if (difference < 7) {
                //before/after
                tv_timeSent.text = SimpleDateFormat("EEEE hh:mm aaa").format(yourDate!!)
                Log.e("date", "before or after")

            } else {

                tv_timeSent.text = SimpleDateFormat("MM/dd/yyyy hh:mm aaa").format(yourDate!!)
                Log.e("date", "before or after")
            }
        } else {
            tv_timeSent.text = "--/--/--"
        }

            try {
                Log.e("message", message.message.text)
                // "image>>" is checked before "recording>>", so text with both markers is handled
                // as an image.
                if (message.message.text.toString().contains("image>>")) {
                    //image link
                    tv_messageSent.visibility = View.GONE
                    rl_audio.visibility = View.GONE
                    rl_image.visibility = View.VISIBLE
                    Log.e("message", message.imageList.toString())
                    Log.e("image", message.imageList.toString())

                    // Uri.EMPTY means no URL has been resolved yet, so a signed URL is fetched. A
                    // null imageList makes !! throw, and the outer catch then shows the raw text.
                    if(message.imageList!! == Uri.EMPTY){
                        getSignedImages(message)
                    }
                    else {
                        pb_image.visibility = View.GONE
                        // Loads the stored Uri directly, without the disk cache and placeholder
                        // options used after a signed-URL fetch.
                        Glide.with(mContext as MedcorConversationActivity).load(message.imageList!!).apply(RequestOptions()).into(iv_image)

                    }
                } else if (message.message.text.toString().contains("recording>>")) {
                    rl_audio.visibility = View.VISIBLE
                    //audio link
                    tv_messageSent.visibility = View.GONE
                    rl_image.visibility = View.GONE

                    // Here a null imageList lands in this inner catch, so the row shows a toast
                    // instead of falling back to text.
                    try {
                            if(message.imageList!! == Uri.EMPTY){
                                getSignedImages(message)
                            }
                            else {
                                pb_audio.visibility = View.INVISIBLE
                                iv_play.visibility = View.VISIBLE
                                sb_audio.visibility = View.VISIBLE
                                // Uses the duration already stored on the message rather than
                                // probing the file again.
                                tv_timer.text = message.audioDuration
                                setUpData(message)
                            }



                    } catch(e: Exception) {
                        Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    // This check comes before the text branch, so this row never gets the copy
                    // listener. The visibility rule below still applies to it.
                    if (message.message.text == "001") {
                        tv_messageSent.visibility = View.GONE
                        tv_consultComplete.visibility = View.VISIBLE
                    } else {
                        //text link
                        pb_image.visibility = View.GONE
                        tv_messageSent.visibility = View.VISIBLE
                        rl_image.visibility = View.GONE
                        rl_audio.visibility = View.GONE

                        tv_messageSent.text = message.message.text
                        // Scans the text just set and turns web URLs into clickable spans.
                        Linkify.addLinks(tv_messageSent,Linkify.WEB_URLS)

                        tv_messageSent.setOnLongClickListener(object: View.OnLongClickListener{
                            override fun onLongClick(v: View?): Boolean {
                                // Copying works only on API 23 and above. Below that, the long
                                // press is still consumed by returning true, with no action.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    val clipboard =
                                        mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    val clip = ClipData.newPlainText("Aide", message.message.text)
                                    clipboard.setPrimaryClip(clip)
                                    Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                                }
                                return true
                            }

                        })
                    }

                    // Runs only for text rows and the fixed-code row. Image and audio rows skip
                    // it, so tv_seen stays hidden from the reset and tv_timeSent keeps the
                    // visibility it last had.
                    if (position != (mContext as MedcorConversationActivity).currIndex()) {
                        tv_timeSent.visibility = View.GONE
                        tv_seen.visibility = View.GONE
                    } else {
                        tv_timeSent.visibility = View.VISIBLE
                        tv_seen.visibility = View.VISIBLE
                    }

                }
            } catch (e: Exception) {

                // Any exception while choosing the kind falls back to the raw text. An image
                // message with a null imageList ends up here.
                Log.e("message", message.message.text)
                tv_messageSent.visibility = View.VISIBLE
                rl_image.visibility = View.GONE
                tv_messageSent.text = message.message.text
            }


        // A tap toggles time and status together, keyed off tv_timeSent's visibility.
        tv_messageSent.setOnClickListener(View.OnClickListener {
            if (tv_timeSent.visibility == View.GONE) {
                tv_timeSent.visibility = View.VISIBLE
                tv_seen.visibility = View.VISIBLE
            } else {
                tv_timeSent.visibility = View.GONE
                tv_seen.visibility = View.GONE

            }
        })


        iv_image.setOnClickListener(View.OnClickListener {
            Log.e("clicked", "1")

            // A Uri without "https" opens fileList via viewImages. A remote URL opens as a
            // one-item list.
            if(!message.imageList.toString().contains("https")) {
                (mContext as MedcorConversationActivity).viewImages(fileList)
            } else {
                (mContext as MedcorConversationActivity).viewUrlImages(listOf(message.imageList.toString()))
            }
        })

        // Returning true consumes every touch, so the bar cannot be dragged by touch.
        sb_audio.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                return true
            }

        })

        // There are three cases. Same row as currIndex with a live player toggles pause or resume.
        // Same row with no player starts fresh. Another row stops all audio and starts this one.
        // With currIndex 3 and row 5 tapped: all rows are marked stopped, row 5 is marked playing,
        // the old player is released, a new one starts, and currIndex becomes 5.
        iv_play.setOnClickListener(View.OnClickListener {

            Log.e("audiox", position.toString() + "=" + (mContext as MedcorConversationActivity).currIndex().toString())

            try {

                if (position == (mContext as MedcorConversationActivity).currIndex()) {
                    //update state before update currentIndex
                    Log.e("audiox", "here2")

                    if ((mContext as MedcorConversationActivity).mPlayer != null) {
                        (mContext as MedcorConversationActivity).updateMessageAudioList(
                            false,
                            message.message.text,
                            position
                        )
                        // The list was just updated with false whatever happens next. pausePlaying
                        // then marks this row paused, and the resume path of startPlaying marks it
                        // playing again.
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
                    Log.e("audiox", "here5")
                    //stop the others voices

                    (mContext as MedcorConversationActivity).markallAudioStop(false)

                    (mContext as MedcorConversationActivity).updateMessageAudioList(
                        true,
                        message.message.text,
                        position
                    )
                    (mContext as MedcorConversationActivity).updateIndex(position)

                    // A player left over from another row is stopped and released before a new one
                    // is built.
                    if ((mContext as MedcorConversationActivity).mPlayer != null) {
                        stopPlaying()
                    }

                    startPlaying(message, position)
                    (mContext as MedcorConversationActivity).updateCurrIndex(position)
                }
            } catch (e: Exception) {
                // Any failure ends here, including IOException from setDataSource or prepare in
                // startPlaying. The timer text is reset.
                Toast.makeText(mContext, "Cannot play audio", Toast.LENGTH_SHORT).show()
                tv_timer.text = "0:00"
            }
        })
    }

    /**
     * Builds the object path by stripping one of three fixed storage host prefixes, the %20 and
     * %2C escapes and the kind markers. It then asks for one signed URL for that path in the
     * "aide-chat" bucket. For example, "image>>" plus a host prefix plus "a%20b.jpg" becomes "a
     * b.jpg".
     */
    private fun getSignedImages(chatMessage: MessageBean) {
        Log.e("filename", chatMessage.folderName + chatMessage.fileName)
        var type: String = ""
        var messageUrl = chatMessage.message.text.replace("https://storage-one.example/", "").replace("https://storage-two.example/bucket/", "").replace("https://storage-three.example/", "").replace("%20", " ").replace("%2C", ",").replace("recording>>", "").replace("image>>", "")
        // type stays empty when neither marker is present, and the success branch then treats the
        // message as audio.
        if(chatMessage.message.text.contains("recording>>")) {
            type = MessageType.AUDIO.toString()
        } else if(chatMessage.message.text.contains("image>>")) {
            type = MessageType.IMAGE.toString()
        }

        val list = mutableListOf<String>()
        list.add(messageUrl)

        // The request runs on the io scheduler and delivers on the main thread, so views can be
        // touched. It is added to cd so a rebind cancels it.
        cd.add(apiPro.getSignedImages(SignedImages("aide-chat", list))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.e("getSignedImages", "success")
                val requestOptions = RequestOptions()
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.image_placeholder)

                if(type == MessageType.IMAGE.toString()) {
                    pb_image.visibility = View.GONE
                    // payload[0] is the signed URL for the single path sent. The activity receives
                    // it together with the stripped path it was fetched for.
                    Glide.with(mContext).load(it.payload[0]).apply(requestOptions).into(iv_image)
                    (mContext as MedcorConversationActivity).updateMessageList(it.payload[0], messageUrl)

                } else {
                    //audio
                    pb_audio.visibility = View.INVISIBLE
                    iv_play.visibility = View.VISIBLE
                    sb_audio.visibility = View.VISIBLE
                    (mContext as MedcorConversationActivity).updateMessageList(it.payload[0], messageUrl)


                    try {
                        // A throwaway player is prepared off the main thread just to read the
                        // duration. It is released right after, or earlier if the holder is
                        // rebound first.
                        val mPlayer2 = MediaPlayer()
                        cd.add(Disposables.fromAction { mPlayer2.release() })
                        mPlayer2.setDataSource(it.payload[0])
                        // Returning true marks the error as handled, so no completion callback
                        // follows.
                        mPlayer2.setOnErrorListener { mp, _, _ ->
                            mp.release()
                            Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                            tv_timer.text = "0:00"
                            true
                        }
                        mPlayer2.setOnPreparedListener {

                        Log.e("duration", mPlayer2.duration.toString())

                        // For a duration of 125400 ms: 125 seconds, minutes 2, seconds 5, padded
                        // to "2:05". The result is also sent to the activity keyed by the message
                        // text.
                        val minutes = (mPlayer2.duration / 1000) / 60
                        val seconds = (mPlayer2.duration / 1000) - (minutes * 60)

                        var sec = seconds.toString()

                        if (seconds.toString().length == 1) { //m:ss format
                            sec = "0" + sec //pad seconds to two digits
                        }

                        tv_timer.text = "$minutes:$sec"

                        (mContext as MedcorConversationActivity).updateDurationList("$minutes:$sec", chatMessage.message.text)
                        mPlayer2.stop()
                        mPlayer2.release()

                        // Sets the play icon and seek bar for the message's current state once the
                        // duration is known.
                        setUpData(chatMessage)
                        }
                        // Returns at once. The listeners above fire later, after this success
                        // callback has returned.
                        mPlayer2.prepareAsync()

                    } catch (e : Exception) {
                        Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()

                        tv_timer.text = "0:00"
                    }

                }

            }, {
                Log.e("getSignedImages", "failed", it)
            }))

    }

    /**
     * isPlaying takes priority over isPaused. Either state starts the once-per-second seekUpdation
     * loop, while a stopped message only gets the play icon. manageSeekBar is attached in every
     * case.
     */
    private fun setUpData(chatMessage: MessageBean) {

        if(chatMessage.isPlaying) {
            iv_play.setImageResource(R.drawable.ic_receive_pause)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE

            seekUpdation()
        } else if(chatMessage.isPaused) {
            iv_play.setImageResource(R.drawable.ic_received_play)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE

            seekUpdation()
        } else {

            iv_play.setImageResource(R.drawable.ic_received_play)
        }

        //user drag the seekbar

        manageSeekBar()

    }

    /**
     * Seeks only on user changes. Progress set by seekUpdation reports fromUser false, so it never
     * feeds back into the player. The seek targets the activity's shared player, whichever row it
     * is playing.
     */
    fun manageSeekBar() {
        sb_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (((mContext as MedcorConversationActivity).mPlayer != null) && fromUser) {

                    //we're changing the progress ,to the song position
                    (mContext as MedcorConversationActivity).mPlayer!!.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }


    /**
     * When the activity reports playing, this resumes the shared player from lastProgress.
     * Otherwise it builds a new player and installs it on the activity.
     */
    @Throws(IOException::class)
    private fun startPlaying(chatMessage: MessageBean, pos: Int) {
        if (!(mContext as MedcorConversationActivity).getIsPlaying()) {
            (mContext as MedcorConversationActivity).updateMPlayer(MediaPlayer())
            Log.e("audiox", "play")
            (mContext as MedcorConversationActivity).mPlayer!!.setDataSource(chatMessage.imageList.toString())
            (mContext as MedcorConversationActivity).mPlayer!!.prepare()
            (mContext as MedcorConversationActivity).mPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
                override fun onPrepared(player: MediaPlayer?) {
                    (mContext as MedcorConversationActivity).mPlayer!!.start()

                }
            })
        } else {
            Log.e("audiox", "resume")
            Log.e("audiox", (mContext as MedcorConversationActivity).lastProgress.toString())

            (mContext as MedcorConversationActivity).mPlayer!!.seekTo((mContext as MedcorConversationActivity).lastProgress)
            (mContext as MedcorConversationActivity).mPlayer!!.start()
            (mContext as MedcorConversationActivity).updateMessageAudioList(true, chatMessage.message.text, pos)
            (mContext as MedcorConversationActivity).updateIndex(pos)
        }
        // The max is in milliseconds, the same unit as currentPosition and seekTo used elsewhere.
        sb_audio.max = (mContext as MedcorConversationActivity).mPlayer!!.duration //song length
        isPlaying = true

        (mContext as MedcorConversationActivity).mPlayer!!.setOnCompletionListener {
            chatMessage.isPlaying = false
            (mContext as MedcorConversationActivity).markallAudioStop(false)
            (mContext as MedcorConversationActivity).updateIsPlaying(false)
            (mContext as MedcorConversationActivity).mPlayer!!.stop()
            (mContext as MedcorConversationActivity).mPlayer!!.release()
            (mContext as MedcorConversationActivity).updateMPlayer(null)
        }


    }

    /**
     * Copies the shared player's position into the bar and timer, and saves it in lastProgress for
     * pausePlaying. For example, 65000 ms shows "1:05". It reposts runnable even when there is no
     * player, so the loop runs until bind removes it or the activity finishes.
     */
    private fun seekUpdation() {
        if ((mContext as MedcorConversationActivity).mPlayer != null) {
            val mCurrentPosition = (mContext as MedcorConversationActivity).mPlayer!!.currentPosition
            sb_audio.max = (mContext as MedcorConversationActivity)!!.mPlayer!!.duration
            sb_audio.progress = mCurrentPosition
            lastProgress = mCurrentPosition

            Log.e("progress", mCurrentPosition.toString())
            Log.e("progress", (mContext as MedcorConversationActivity).mPlayer!!.duration.toString())


            val minutes = mCurrentPosition / 1000 / 60
            val seconds = mCurrentPosition / 1000 - minutes * 60
            var sec = seconds.toString()

            if (sec.toString().length == 1) { //m:ss format
                sec = "0" + sec //pad seconds to two digits
            }

            tv_timer.text = "$minutes:$sec"


        }
        mHandler.postDelayed(runnable, 1000)
    }

    /**
     * Requires a non-null mPlayer. Both callers check it before calling.
     */
    private fun stopPlaying() {


            (mContext as MedcorConversationActivity).mPlayer!!.stop()
            (mContext as MedcorConversationActivity).mPlayer!!.release()
            (mContext as MedcorConversationActivity).updateMPlayer(null)
            isPlaying = false
            (mContext as MedcorConversationActivity).updateIsPlaying(false)

    }


    /**
     * Saves the holder's lastProgress, last set by seekUpdation, so a later resume seeks there.
     * Passing true to updateIsPlaying keeps the activity's playing flag set while paused. That
     * makes the next startPlaying take the resume branch instead of building a new player.
     */
    private fun pausePlaying(chatMessage: MessageBean, pos: Int) {
        (mContext as MedcorConversationActivity).mPlayer!!.pause()
        (mContext as MedcorConversationActivity).updateLastProgress(this.lastProgress)
        (mContext as MedcorConversationActivity).updateIsPaused(true, chatMessage.message.text, pos)
        (mContext as MedcorConversationActivity).updateIndex(pos)
        (mContext as MedcorConversationActivity).updateIsPlaying(true)

    }

    /**
     * Last position in milliseconds from seekUpdation. It starts at 0, so pausing before the first
     * update saves 0.
     */
    private var lastProgress = 0
}
