/*
 * Renders one sent chat message in the conversation list as text, an image or an audio clip, and
 * plays audio through a MediaPlayer held by ConversationActivity. bind() resets the row, picks the
 * views by message type, loads local files directly or fetches a signed URL when the message holds
 * Uri.EMPTY, and installs the click handlers. Playback state is split between the message's flags,
 * the activity's player, index and progress fields, and this holder's polling loop, which reposts
 * every 100 ms to move the seek bar and timer. bind() must cancel the previous loop and requests
 * first, because RecyclerView reuses holders for other positions.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.type.MessageType
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Must be constructed with a ConversationActivity as the context: every access to shared state
 * casts mContext to that class, so any other Context throws ClassCastException on first use.
 */
class SentMessageHolder(itemView: View, mContext: Context) : RecyclerView.ViewHolder(itemView) {

    //Consolidate all UI views that are associated with the layout
    var tv_messageSent: TextView = itemView.findViewById(R.id.tv_messageSent)
    var tv_timeSent: TextView = itemView.findViewById(R.id.tv_timeSent)
    var tv_seen: TextView = itemView.findViewById(R.id.tv_seen)
    var tv_meanTime: TextView = itemView.findViewById(R.id.tv_meanTime)
    private var pb_image: ProgressBar = itemView.findViewById(R.id.pb_image)
    private var rl_image: RelativeLayout = itemView.findViewById(R.id.rl_image)

    //For audio data
    var rl_audio: RelativeLayout = itemView.findViewById(R.id.rl_audio)
    private var iv_play: ImageView = itemView.findViewById(R.id.iv_play)
    private var tv_timer: TextView = itemView.findViewById(R.id.tv_timer)
    private var tv_consultComplete : TextView = itemView.findViewById(R.id.tv_consultComplete)
    private var isPlaying = false
    private var isPaused = false
    private var lastProgress = 0
    private var pb_audio: ProgressBar = itemView.findViewById(R.id.pb_audio)
    private var iv_image: ImageView = itemView.findViewById(R.id.iv_image)
    private var sb_audio: SeekBar = itemView.findViewById(R.id.sb_audio)
    private var lastIndex = 0
    /**
     * Handler() with no looper argument attaches to the looper of the thread that builds the
     * holder, and the progress loop posted by seekUpdation runs there.
     */
    private val mHandler = Handler()
    private var last_index: Int = -1
    /**
     * Holds only the local file of the last bound local image; the image click hands it to the
     * activity's viewer.
     */
    var fileList = mutableListOf<File>()

    //instance of apiservice
    private val cd = CompositeDisposable()
    /**
     * Both services are read with !!, so building a holder throws if either is still null.
     */
    private val api = AideRxService.proV2Api!!
    private val apiPro = AideRxService.proApi!!
    private var messageList: MutableList<Message> = mutableListOf()
    private var uriAdapter: UriAdapter = UriAdapter(mContext)
    var mContext = mContext
    fun bind(message: Message, position: Int) {
        // Stops the 100 ms progress loop started by an earlier bind; without this a reused holder
        // would keep writing another message's playback position into this row.
        mHandler.removeCallbacks(runnable)

        // Disposes pending signed-URL requests and releases any duration player added by the
        // earlier bind, so a late response cannot load a stale image or duration into the reused
        // views. clear() leaves the container usable for this bind's additions.
        cd.clear()

        // Time and status start hidden; the text branch shows them only for the row at the
        // activity's current index.
        sb_audio.progress = 0
        tv_timeSent.visibility = GONE
        tv_seen.visibility = GONE
        tv_consultComplete.visibility = GONE

        if(message.isRead){
            tv_seen.text="Seen"
        }
        else{
            tv_seen.text="Delivered"
        }

        try {
            Log.e("message", message.messageType.toString())
            // The type is matched by its string name; IMAGE is checked next, and every other type
            // falls into the audio branch.
            if (message.messageType.toString().equals("TEXT")) {
                // A message with id "001" shows only the consult-complete label and none of the
                // content views.
                if(message.id=="001"){
                    tv_messageSent.visibility = GONE
                    rl_image.visibility = GONE
                    rl_audio.visibility = GONE
                    tv_consultComplete.visibility = VISIBLE
                }else{
                    pb_image.visibility = GONE

                    tv_messageSent.visibility = VISIBLE
                    rl_image.visibility = GONE
                    rl_audio.visibility = GONE

                    tv_messageSent.setText(message.message)
                }
                if(position!=(mContext as ConversationActivity).currIndex()){
                    tv_timeSent.visibility = GONE
                    tv_seen.visibility = GONE
                }else{
                    tv_timeSent.visibility = VISIBLE
                    tv_seen.visibility = VISIBLE
                }

            } else if (message.messageType.toString().equals("IMAGE")) {
                tv_messageSent.visibility = GONE
                rl_audio.visibility = GONE
                rl_image.visibility = VISIBLE
                Log.e("message", message.imageList.toString())
                // The local branch runs when folderName is empty and the Uri text is not exactly
                // "https"; a message with a folderName takes the remote branch.
                if (message.imageList.toString() != "https" && message.folderName == "") {

                    pb_image.visibility = VISIBLE
                    var uri = message.imageList
                    // getRealPathFromUri signals failure with the string "false", and the file is
                    // then built from the Uri's own path. On success the message's Uri is
                    // rewritten to the resolved path.
                    var filePath = UriAdapter.getRealPathFromUri(mContext, uri!!)
                    var file: File
                    if (filePath == "false") {
                        var filePath = message.imageList!!.path!!
                        file = File(filePath)
                    } else {
                        message.imageList = Uri.parse(filePath)
                        file = File(filePath)
                    }
                    val requestOptions = RequestOptions()
                    Glide.with(mContext as ConversationActivity)
                        .load(file)
                        .apply(requestOptions)
                        .into(iv_image)
                    // Reset so the image click opens only this row's file, not files collected by
                    // earlier binds of the holder.
                    fileList.clear()
                    fileList.add(file)

                } else {
                    Log.e("image", message.imageList.toString())
                    // Uri.EMPTY marks a remote file whose URL is not known yet; getSignedImages
                    // hides the spinner and loads the image once the URL arrives. Otherwise the
                    // stored URL is loaded at once.
                    if (message.imageList!! == Uri.EMPTY) {
                        getSignedImages(message)
                    } else {
                        pb_image.visibility = GONE
                        val requestOptions = RequestOptions()
                        Glide.with(mContext as ConversationActivity)
                            .load(message.imageList!!)
                            .apply(requestOptions)
                            .into(iv_image)
                    }
                }
            } else {
                rl_audio.visibility = VISIBLE
                tv_messageSent.visibility = GONE
                rl_image.visibility = GONE
                // Same local-or-remote test as the image branch; for a local clip the timer text
                // is not set here.
                if (message.imageList.toString() != "https" && message.folderName == "") {
                    pb_audio.visibility = INVISIBLE
                    iv_play.visibility = VISIBLE
                    sb_audio.visibility = VISIBLE
                    setUpData(message)
                } else {
                    if (message.imageList!! == Uri.EMPTY) {
                        getSignedImages(message)
                    } else {
                        pb_audio.visibility = INVISIBLE
                        iv_play.visibility = VISIBLE
                        sb_audio.visibility = VISIBLE
                        // A remote clip whose URL is already known shows the duration string saved
                        // on the message.
                        tv_timer.text = message.audioDuration
                        setUpData(message)

                    }
                }

            }
        } catch (e: Exception) {
            // Any exception in the branches above, such as a !! on a null Uri, lands here and the
            // row falls back to showing the message text.
            Log.e("message", message.message)
            tv_messageSent.visibility = VISIBLE
            rl_image.visibility = GONE
            tv_messageSent.setText(message.message)
        }

        tv_timeSent.setText(message.createdAt)

        // Tapping the text of the current row toggles time and status. Tapping another row shows
        // them here, makes this position current and asks the activity to refresh the adapter; on
        // rebind only the row at the new current index shows its labels.
        tv_messageSent.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                if(position == (mContext as ConversationActivity).currIndex()){
                    if(tv_timeSent.visibility == GONE){
                        tv_timeSent.visibility = VISIBLE
                        tv_seen.visibility = VISIBLE
                    }else{
                        tv_timeSent.visibility = GONE
                        tv_seen.visibility = GONE
                    }
                }else{
                    tv_timeSent.visibility = VISIBLE
                    tv_seen.visibility = VISIBLE
                    (mContext as ConversationActivity).updateCurrIndex(position)
                    (mContext as ConversationActivity).refreshAdapter()
                }
            }
        })

        iv_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.e("clicked","1")
                // A Uri without "https" is treated as local and opens the fileList viewer; a
                // remote one opens the URL viewer with that single URL.
                if(!message.imageList.toString().contains("https")){
                    (mContext as ConversationActivity).viewImages(fileList)
                }else{
                    (mContext as ConversationActivity).viewUrlImages(listOf(message.imageList.toString()))
                }
            }
        })

        // Returning true consumes every touch, so the user cannot drag the seek bar; it only
        // reflects progress written by seekUpdation.
        sb_audio.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return true
            }
        })


        iv_play.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.e("audiox", "$position=${(mContext as ConversationActivity).currIndex().toString()}")

                // Tapping the play button on the current row, or on the row whose audio is playing
                // or paused (a text tap may have moved the current index), toggles between pause
                // and resume. Tapping it on another row stops any shared player, then starts this
                // row's audio from the beginning.
                if (position == (mContext as ConversationActivity).currIndex() || message.isPlaying == true || message.isPaused == true) {
                    Log.e("audiox", "here2")

                    // With a shared player present, the message's audio flag is cleared first; a
                    // resume through startPlaying sets it back to true, while a pause leaves it
                    // false and records the paused state through updateIsPaused.
                    if ((mContext as ConversationActivity).mPlayer != null) {
                        (mContext as ConversationActivity).updateMessageAudioList(
                            false,
                            message.fileName,
                            position
                        )
                        // pausePlaying sets the activity's playing flag to true, so the next tap
                        // reaches startPlaying's resume branch, which seeks to the saved progress
                        // and restarts the same player.
                        if ((mContext as ConversationActivity).mPlayer!!.isPlaying) {
                            Log.e("audiox", "pause")
                            pausePlaying(message, position)
                        } else {
                            Log.e("audiox", "start play/resume")
                            startPlaying(message, position)
                        }
                    } else {
                        (mContext as ConversationActivity).updateMessageAudioList(
                            true,
                            message.fileName,
                            position
                        )
                        // No shared player exists, for example after a clip completed and released
                        // it, so startPlaying builds a new one.
                        startPlaying(message, position)
                    }

                    (mContext as ConversationActivity).updateIndex(position)
                } else {
                    Log.e("audiox", "here5")

                    (mContext as ConversationActivity).markallAudioStop(false)
                    (mContext as ConversationActivity).updateMessageAudioList(
                        true,
                        message.fileName,
                        position
                    )
                    (mContext as ConversationActivity).updateIndex(position)
                    // The old player must be stopped before startPlaying: stopPlaying clears the
                    // activity's playing flag, so startPlaying creates a new player for this clip
                    // instead of resuming the released one.
                    if ((mContext as ConversationActivity).mPlayer != null) {
                        stopPlaying()
                    }
                    startPlaying(message, position)
                    (mContext as ConversationActivity).updateCurrIndex(position)
                }
            }
        })

    }

    private fun getSignedImages(message: Message) {
        Log.e("filename", message.folderName + message.fileName)
        var msg: MutableList<String> = mutableListOf()
        msg.add(message.folderName + "/" + message.fileName)

        // One key, folderName/fileName, is sent with the "aide-chat" value, and only the first
        // returned URL is used.
        val imageArray = SignedImages("aide-chat", msg)
        cd.add(
            apiPro.getSignedImages(imageArray)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        Log.e("getSignedImages", "success")
                        val requestOptions = RequestOptions()
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.image_placeholder)
                        // Images load the URL straight away; audio also hands the URL to the
                        // activity and then measures the clip's length.
                        if (message.messageType!! == MessageType.IMAGE) {
                            pb_image.visibility = GONE
                            Glide.with(mContext)
                                .load(response.payload[0])
                                .apply(requestOptions)
                                .into(iv_image)
                            (mContext as ConversationActivity).updateMessageList(
                                response.payload[0],
                                message.fileName!!
                            )
                        } else {
                            pb_audio.visibility = INVISIBLE
                            iv_play.visibility = VISIBLE
                            sb_audio.visibility = VISIBLE
                            (mContext as ConversationActivity).updateMessageList(
                                response.payload[0],
                                message.fileName!!
                            )
                            // A throwaway player is used only to read the duration, and it is
                            // released right after, or earlier if the holder is rebound first.
                            // prepareAsync() keeps the loading off the main thread.
                            val mPlayer = MediaPlayer()
                            cd.add(Disposables.fromAction { mPlayer.release() })
                            mPlayer.setDataSource(message.imageList.toString())
                            mPlayer.setOnPreparedListener {
                            Log.e("duration", mPlayer.duration.toString())
                            // mins holds the seconds remainder: for a 125000 ms clip, 125 - 60 * 2
                            // = 5, padded to "05", so the timer reads "2:05".
                            var mins = (mPlayer.duration / 1000 - 60 * (mPlayer.duration / 1000 / 60)).toString()
                            if ((mPlayer.duration / 1000 - 60 * (mPlayer.duration / 1000 / 60)).toString().length==1){
                                mins =  "0$mins"
                            }
                            tv_timer.text =
                                "${mPlayer.duration / 1000 / 60}:${mins}"
                            (mContext as ConversationActivity).updateDurationList(
                                "${mPlayer.duration / 1000 / 60}:${mins}",
                                message.fileName!!
                            )
                            mPlayer.stop()
                            mPlayer.release()
                            setUpData(message)
                            }
                            mPlayer.prepareAsync()
                        }
                    }, { error ->
                        Log.e("getSignedImages", "failed", error)
                    }
                )
        )

    }

    /**
     * Sets the play or pause icon from the message flags; a playing or paused clip also restarts
     * the progress loop, so a rebound row picks up the shared player's position.
     */
    private fun setUpData(message: Message) {
        if (message.isPlaying == true) {
            iv_play.setImageResource(R.drawable.ic_receive_pause)
            sb_audio.visibility = VISIBLE
            tv_timer.visibility = VISIBLE
            seekUpdation()
        } else if (message.isPaused == true) {
            iv_play.setImageResource(R.drawable.ic_received_play)
            sb_audio.visibility = VISIBLE
            tv_timer.visibility = VISIBLE
            seekUpdation()
        } else {
            iv_play.setImageResource(R.drawable.ic_received_play)
        }
        // Attached on every call; setOnSeekBarChangeListener replaces the previous listener rather
        // than adding one.
        manageSeekBar()
    }

    /**
     * Reposts itself through seekUpdation every 100 ms; the loop ends once the activity is
     * finishing or when bind removes it.
     */
    private var runnable = Runnable {
        if (!(mContext as ConversationActivity).isFinishing) {
            seekUpdation()
        }
    }

    fun manageSeekBar() {
        sb_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user-driven changes seek the shared player; progress set by seekUpdation
                // arrives with fromUser false and is ignored.
                if ((mContext as ConversationActivity).mPlayer != null && fromUser) {
                    (mContext as ConversationActivity).mPlayer!!.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    private fun startPlaying(message: Message, position: Int) {
        // The activity's playing flag decides between a fresh start and a resume. A fresh start
        // installs a new player, and prepare() loads the clip synchronously before start().
        if (!(mContext as ConversationActivity).getIsPlaying()) {
            (mContext as ConversationActivity).updateMPlayer(MediaPlayer())
            Log.e("audiox", "play")

            //Begins the playing of the audio
            (mContext as ConversationActivity).mPlayer!!.setDataSource(message.imageList.toString())
            (mContext as ConversationActivity).mPlayer!!.prepare()
            (mContext as ConversationActivity).mPlayer!!.start()

        } else {
            // Resume seeks to the progress saved by pausePlaying before restarting, then sets the
            // message's audio flag and index again.
            Log.e("audiox", "resume")
            Log.e("audiox",(mContext as ConversationActivity).lastProgress.toString())
            (mContext as ConversationActivity).mPlayer!!.seekTo((mContext as ConversationActivity).lastProgress)
            (mContext as ConversationActivity).mPlayer!!.start()
            (mContext as ConversationActivity).updateMessageAudioList(
                true,
                message.fileName,
                position
            )
            (mContext as ConversationActivity).updateIndex(position)
        }

        // The bar's range is the clip length in milliseconds, matching the millisecond positions
        // seekUpdation writes as progress.
        sb_audio.max = (mContext as ConversationActivity).mPlayer!!.duration
        isPlaying = true


        (mContext as ConversationActivity).mPlayer!!.setOnCompletionListener(object :
            MediaPlayer.OnCompletionListener {
            // On completion the player is released and removed from the activity, so the next play
            // tap finds no player and starts fresh.
            override fun onCompletion(mp: MediaPlayer?) {
                message.isPlaying = false
                (mContext as ConversationActivity).markallAudioStop(false)
                (mContext as ConversationActivity).updateIsPlaying(false)
                (mContext as ConversationActivity).mPlayer!!.stop()
                (mContext as ConversationActivity).mPlayer!!.release()
                (mContext as ConversationActivity).updateMPlayer(null)
            }
        })
    }

    private fun seekUpdation() {
        // With no shared player the bar and timer are left as they are, but the loop still
        // reposts.
        if ((mContext as ConversationActivity).mPlayer != null) {
            var mCurrentPosition =
                (mContext as ConversationActivity).mPlayer!!.currentPosition
            sb_audio.max = (mContext as ConversationActivity).mPlayer!!.duration
            sb_audio.progress = mCurrentPosition
            // This value is what pausePlaying hands to the activity for the next resume.
            lastProgress = mCurrentPosition
            Log.e("progress", mCurrentPosition.toString())
            Log.e("progress", (mContext as ConversationActivity).mPlayer!!.duration.toString())

            // Formats m:ss: at 65300 ms, 65 s gives 1 minute and 65 - 60 = 5 seconds, shown as
            // "1:05".
            var seconds = (mCurrentPosition / 1000 - 60 * (mCurrentPosition / 1000 / 60)).toString()
            if (seconds.length == 1) {
                seconds = "0$seconds"
            }
            tv_timer.text = "${mCurrentPosition / 1000 / 60}:$seconds"
        }

        mHandler.postDelayed(runnable, 100)
    }

    /**
     * Expects a non-null shared player; its only caller checks that first.
     */
    private fun stopPlaying() {
        (mContext as ConversationActivity).mPlayer!!.stop()
        (mContext as ConversationActivity).mPlayer!!.release()
        (mContext as ConversationActivity).updateMPlayer(null)
        isPlaying = false
        (mContext as ConversationActivity).updateIsPlaying(false)
    }

    /**
     * Stores this holder's last polled position in the activity for the resume branch of
     * startPlaying.
     */
    private fun pausePlaying(
        message: Message,
        pos: Int
    ) {
        (mContext as ConversationActivity).mPlayer!!.pause()
        (mContext as ConversationActivity).updateLastProgress(lastProgress)
        (mContext as ConversationActivity).updateIsPaused(true, message.fileName, pos)
        (mContext as ConversationActivity).updateIndex(pos)
        (mContext as ConversationActivity).updateIsPlaying(true)
    }

}
