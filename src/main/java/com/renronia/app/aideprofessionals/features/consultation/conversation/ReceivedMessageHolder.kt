/*
 * Renders one received chat row as text, a consultation-complete notice, an image or an audio
 * clip, and drives audio playback through the single MediaPlayer held by the hosting
 * ConversationActivity. bind picks the layout from the message type. An image or remote clip with
 * no stored address first gets a signed one through getSignedImages, which stores it via the
 * activity and then loads the image or reads the clip's duration. Playback runs from the play
 * button through startPlaying, pausePlaying and stopPlaying, while seekUpdation polls the shared
 * player every 100 ms to move the seek bar and timer. Because holders are recycled, bind first
 * cancels the previous message's polling and pending requests, and the context must be a
 * ConversationActivity or the casts throw ClassCastException.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.data.response_bodies.GetSignedImagesResponse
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
 * Holds the views of one received-message row. The same instance is rebound to different messages
 * as the list scrolls, so each bind reads the playing and paused state again from the Message and
 * from the activity.
 */
class ReceivedMessageHolder(itemView: View, mContext: Context) : RecyclerView.ViewHolder(itemView) {

    private lateinit var pb_image: ProgressBar
    private lateinit var rl_image: RelativeLayout
    lateinit var rl_audio: RelativeLayout
    private lateinit var iv_play: ImageView
    private lateinit var tv_timer: TextView
    private lateinit var pb_audio: ProgressBar
    private lateinit var tv_seen: TextView
    private lateinit var tv_consultComplete: TextView
    private lateinit var iv_image: ImageView
    private lateinit var sb_audio: SeekBar
    /**
     * Created without a Looper argument, so it posts to the thread that built the holder; it
     * drives the 100 ms seek-bar polling loop.
     */
    private val mHandler = Handler()
    /**
     * Set true in startPlaying and false in stopPlaying. The choice between starting fresh and
     * resuming is made by the activity's own isPlaying flag, not this one.
     */
    private var isPlaying = false
    private var last_index = -1
    var fileList: MutableList<File> = ArrayList()
    /**
     * Holds the signed-address request and the release action of the duration-probe player. It is
     * cleared at every bind, so a late response can't write into a row that now shows another
     * message.
     */
    private val cd = CompositeDisposable()
    private val apiProv2 : AideProApi
    private val apiPro : AideProApi
    internal var messageText: TextView
    internal var timeText: TextView
    /**
     * Last playback position in milliseconds read by seekUpdation; pausePlaying hands it to the
     * activity as the resume point.
     */
    private var lastProgress=0

    private var uriAdapter = UriAdapter(mContext)
    var mContext: Context

    /**
     * Both API instances are force-unwrapped, so building a holder before AideRxService has them
     * throws NullPointerException.
     */
    init {
        apiProv2 = AideRxService.proV2Api!!
        apiPro = AideRxService.proApi!!

        messageText = itemView.findViewById<View>(R.id.tv_messageReceived) as TextView
        timeText = itemView.findViewById<View>(R.id.tv_timeReceived) as TextView

        pb_image = itemView.findViewById(R.id.pb_image)
        rl_image = itemView.findViewById(R.id.rl_image)
        rl_audio = itemView.findViewById(R.id.rl_audio)
        iv_play = itemView.findViewById(R.id.iv_play)
        tv_timer = itemView.findViewById(R.id.tv_timer)
        pb_audio = itemView.findViewById(R.id.pb_audio)
        tv_seen = itemView.findViewById(R.id.tv_seen)
        tv_consultComplete = itemView.findViewById(R.id.tv_consultComplete)
        iv_image = itemView.findViewById(R.id.iv_image)
        sb_audio = itemView.findViewById(R.id.sb_audio)

        this.mContext = mContext
    }

    /**
     * Resets the row, shows only the views for this message's type and wires the click handlers.
     * position is captured by the listeners and compared with the activity's current index to
     * decide which row shows its timestamp and which clip a tap controls.
     */
    internal fun bind(message: Message, position: Int) {

        messageText.setText(message.message)
        timeText.setText(message.createdAt)

        // Stops the seek-bar loop left over from the message this holder showed before, so it no
        // longer moves this bar.
        mHandler.removeCallbacks(runnable)
        // A pending signed-address request from the previous message is dropped as well.
        cd.clear()
        // Each row starts at zero; setUpData restarts polling only when this message is playing or
        // paused.
        sb_audio.setProgress(0);

        timeText.visibility = View.GONE
        tv_seen.visibility = View.GONE

        try {
            Log.e("messageReceived", message.messageType.toString())
            // Only an explicit false is reported to the activity, and a null isRead is skipped. A
            // null createdAt throws here and ends in the fallback below.
            if(message.isRead==false){
                Log.e("read",message.id+message.createdAt)
                (mContext as ConversationActivity).updateUnreadCount(message.id,message.createdAt!!)
            }

            // The type is matched by its string name, and anything other than TEXT or IMAGE is
            // handled as audio.
            if (message.messageType.toString().equals("TEXT")) {
                // id "001" marks the consultation-complete notice
                if(message.id.equals("001")){
                    messageText.visibility = View.GONE
                    tv_consultComplete.visibility = View.VISIBLE
                    rl_image.visibility = View.GONE
                    rl_audio.visibility = View.GONE
                }else{
                    pb_image.visibility = View.GONE
                    messageText.visibility = View.VISIBLE
                    tv_consultComplete.visibility = View.GONE
                    rl_image.visibility = View.GONE
                    rl_audio.visibility = View.GONE
                }
                // The timestamp and seen label stay visible only on the text row whose position
                // equals the activity's current index.
                if (position!= (mContext as ConversationActivity).currIndex()) {
                    timeText.visibility = View.GONE
                    tv_seen.visibility = View.GONE
                }
            else
            {
                timeText.visibility = View.VISIBLE
                tv_seen.visibility = View.VISIBLE
            }
            } else if (message.messageType.toString().equals("IMAGE")) {
                messageText.visibility = View.GONE
                rl_audio.visibility = View.GONE
                tv_consultComplete.visibility = View.GONE
                rl_image.visibility = View.VISIBLE
                Log.e("messageReceived",message.imageList.toString())
                // Uri.EMPTY means no address is stored yet, so a signed one is requested and the
                // image loads when it arrives. A null imageList throws and falls to the catch
                // block.
                if(message.imageList!! == Uri.EMPTY){
                    getSignedImages(message)
                }else{
                    Log.e("messageReceivedlocal",message.imageList.toString())
                    pb_image.visibility = View.GONE
                    val requestOptions = RequestOptions()
                    Glide.with(mContext as ConversationActivity)
                            .load(message.imageList)
                            .apply(requestOptions)
                            .into(iv_image)
                }
            } else {
                rl_audio.visibility = View.VISIBLE
                messageText.visibility = View.GONE
                rl_image.visibility = View.GONE
                tv_consultComplete.visibility = View.GONE

                Log.e("message",message.imageList.toString())
                Log.e("message",message.fileName.toString())

                // A clip counts as remote when it has a folder name or its address string is
                // exactly "https". A remote clip with no address fetches a signed one, and one
                // that has an address shows the stored audioDuration. Any other clip goes straight
                // to setUpData without setting the timer.
                if(message.imageList.toString().equals("https") || !message.folderName.equals("")){
                    if(message.imageList!! == Uri.EMPTY){
                        getSignedImages(message)
                    }else{
                        pb_audio.visibility = View.INVISIBLE
                        iv_play.visibility = View.VISIBLE
                        sb_audio.visibility = View.VISIBLE
                        tv_timer.setText(message.audioDuration)
                        setUpData(message)
                    }
                }else{
                    pb_audio.visibility = View.INVISIBLE
                    iv_play.visibility = View.VISIBLE
                    sb_audio.visibility = View.VISIBLE
                    setUpData(message)
                }

            }
        } catch (e: Exception) {
            // Fall back to showing the plain text if the message can't be rendered
            Log.e("messageReceived", message.message)
            messageText.visibility = View.VISIBLE
            rl_image.visibility = View.GONE
            messageText.setText(message.message)
        }
        // Opens this message's stored address, as a one-item list, in the activity's image viewer.
        iv_image.setOnClickListener {
            Log.e("clicked","1")
            (mContext as ConversationActivity).viewUrlImages(listOf(message.imageList.toString()))
        }

        // Consuming every touch keeps the user from dragging the bar, so it only shows the
        // progress that seekUpdation sets.
        sb_audio.setOnTouchListener { v, event -> true }

        // A tap on the current row toggles its timestamp. A tap on any other row shows the
        // timestamp here, makes this row current and refreshes the adapter, so the previously
        // current row is rebound with its timestamp hidden.
        messageText.setOnClickListener {
            if(position==(mContext as ConversationActivity).currIndex()){
                if (timeText.visibility == View.GONE){
                    timeText.visibility = View.VISIBLE
                    tv_seen.visibility = View.VISIBLE
                }
                else {
                    timeText.visibility = View.GONE
                    tv_seen.visibility = View.GONE
                }
            }else{
                timeText.visibility = View.VISIBLE
                tv_seen.visibility = View.VISIBLE
                (mContext as ConversationActivity).updateCurrIndex(position)
                (mContext as ConversationActivity).refreshAdapter()
            }
        }

        iv_play.setOnClickListener {

            Log.e("audiox",position.toString()+"="+(mContext as ConversationActivity).currIndex().toString())
            if(position==(mContext as ConversationActivity).currIndex() || message.isPlaying == true || message.isPaused == true){
                Log.e("audiox","here2")
                // With a player present and this row current, or its audio playing or paused (a
                // text tap may have moved the current index), a tap toggles between pause and play
                // or resume. With no player, playback starts from the beginning.
                if((mContext as ConversationActivity).mPlayer!=null){
                    (mContext as ConversationActivity).updateMessageAudioList(false,message.fileName,position)
                    // The pause path saves the last polled position. Because pausePlaying sets the
                    // activity's playing flag, the next tap reaches startPlaying's resume branch.
                    if((mContext as ConversationActivity).mPlayer!!.isPlaying){
                        Log.e("audiox","pause")
                        pausePlaying(message,position)
                    }else{
                        Log.e("audiox","start play/resume")
                        startPlaying(message,position)
                    }
                }else{
                    (mContext as ConversationActivity).updateMessageAudioList(true,message.fileName,position)
                    startPlaying(message,position)
                }
                (mContext as ConversationActivity).updateIndex(position)
            }else{
                // Tapping a clip on another row marks all clips stopped and releases any shared
                // player. stopPlaying also clears the activity's playing flag, so startPlaying
                // builds a new player from zero and this row becomes the current index.
                Log.e("audiox","here5")
                (mContext as ConversationActivity).markallAudioStop(false)
                (mContext as ConversationActivity).updateMessageAudioList(true,message.fileName,position)
                (mContext as ConversationActivity).updateIndex(position)
                if((mContext as ConversationActivity).mPlayer!=null){
                    stopPlaying()
                }
                startPlaying(message,position)
                (mContext as ConversationActivity).updateCurrIndex(position)
            }
        }

    }

    /**
     * Requests a signed address for "folderName/fileName" under "aide-chat" on an IO thread and
     * handles the reply on the main thread, using only the first payload entry. A failure is only
     * logged, and the row stays as it was.
     */
    private fun getSignedImages(message: Message) {
        Log.e("filename", message.folderName+message.fileName)
        val list = ArrayList<String>()
        list.add(message.folderName + "/" + message.fileName)
        cd.add(apiPro.getSignedImages(SignedImages("aide-chat", list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response: GetSignedImagesResponse ->
                            Log.e("getSignedImagesReceived", "success")
                            // Caches both the source and the transformed image on disk and shows
                            // the placeholder until the image loads.
                            val options = RequestOptions()
                            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.image_placeholder)

                            // A null messageType throws here; every non-IMAGE type takes the audio
                            // branch.
                            when (message.messageType!!) {
                                MessageType.IMAGE -> {
                                    pb_image.visibility = View.GONE
                                    Glide.with(mContext).load(response.payload[0]).apply(options).into(iv_image)
                                    (mContext as ConversationActivity).updateMessageList(response.payload[0],message.fileName!!)
                                }

                                else -> {
                                    pb_audio.visibility = View.INVISIBLE
                                    iv_play.visibility = View.VISIBLE
                                    sb_audio.visibility = View.VISIBLE
                                    (mContext as ConversationActivity).updateMessageList(response.payload[0],message.fileName!!)

                                    // A throwaway player is prepared off the main thread only to
                                    // read the duration. It is stopped and released right after, or
                                    // earlier if the holder is rebound first, so it never touches
                                    // the shared activity player.
                                    val mPlayerTemp = MediaPlayer()
                                    cd.add(Disposables.fromAction { mPlayerTemp.release() })
                                    mPlayerTemp.setDataSource(message.imageList.toString())
                                    mPlayerTemp.setOnPreparedListener {
                                    Log.e("duration",mPlayerTemp.duration.toString())

                                    // Worked example: a duration of 65000 ms gives 65 s, so
                                    // minutes is 1 and seconds is 5, padded to "1:05". A duration
                                    // of 83000 ms gives "1:23".
                                    var minutes = (mPlayerTemp.duration/1000)/60
                                    var seconds = ((mPlayerTemp.duration/1000)-(minutes*60)).toString()
                                    if(((mPlayerTemp.duration/1000)-(minutes*60)).toString().length==1){
                                        seconds="0"+seconds
                                    }
                                    tv_timer.setText("$minutes:$seconds")

                                    (mContext as ConversationActivity).updateDurationList("$minutes:$seconds",message.fileName!!)

                                    mPlayerTemp.stop()
                                    mPlayerTemp.release()

                                    setUpData(message)
                                    }
                                    // prepareAsync returns at once, and the listener above runs on
                                    // main-thread callbacks once preparation finishes.
                                    mPlayerTemp.prepareAsync()
                                }
                            }

                        },
                        { throwable: Throwable ->
                            Log.e("getSignedImagesReceived", "failed", throwable)
                        }
                ))
    }

    /**
     * Restores the button icon from the message's flags. A playing or paused clip also restarts
     * the polling loop, so after a rebind the bar and timer show the shared player's position; an
     * idle clip only gets the play icon.
     */
    private fun setUpData(message : Message){
        if(message.isPlaying==true){
            iv_play.setImageResource(R.drawable.ic_sent_stop)
            sb_audio.visibility = View.VISIBLE
            tv_timer.visibility = View.VISIBLE
            seekUpdation()
        }else if(message.isPaused==true){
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
     * Seeks the shared player only for changes flagged as coming from the user. Progress set by
     * seekUpdation has fromUser false and is ignored.
     */
    fun manageSeekBar(){
        sb_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if((mContext as ConversationActivity).mPlayer!=null && fromUser)
                    (mContext as ConversationActivity).mPlayer!!.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
    }

    /**
     * The activity's isPlaying flag chooses the branch. pausePlaying sets it true, and stopPlaying
     * and completion set it false, so true means a paused player is waiting to be resumed from the
     * activity's lastProgress.
     */
    private fun startPlaying(message: Message,position: Int) {

        // Starts a fresh player unless a paused one is being resumed
        if (!(mContext as ConversationActivity).isPlaying) {
            (mContext as ConversationActivity).updateMPlayer(MediaPlayer())
            Log.e("audiox", "play")

            (mContext as ConversationActivity).mPlayer!!.setDataSource(message.imageList.toString())
            (mContext as ConversationActivity).mPlayer!!.prepare()
            (mContext as ConversationActivity).mPlayer!!.start()
        } else {
            Log.e("audiox", "resume")
            Log.e("audiox",(mContext as ConversationActivity).lastProgress.toString())
            (mContext as ConversationActivity).mPlayer!!.seekTo((mContext as ConversationActivity).lastProgress)
            (mContext as ConversationActivity).mPlayer!!.start()
            (mContext as ConversationActivity).updateMessageAudioList(true,message.fileName,position)
            (mContext as ConversationActivity).updateIndex(position)
        }
        // The bar's range is the clip length in milliseconds, the same unit as the currentPosition
        // values that seekUpdation writes.
        sb_audio.max = ((mContext as ConversationActivity).mPlayer!!.duration)
        isPlaying = true
        (mContext as ConversationActivity).mPlayer!!.setOnCompletionListener {
            message.isPlaying=false
            (mContext as ConversationActivity).markallAudioStop(false)
            (mContext as ConversationActivity).updateIsPlaying(false)
            (mContext as ConversationActivity).mPlayer!!.stop()
            (mContext as ConversationActivity).mPlayer!!.release()
            (mContext as ConversationActivity).updateMPlayer(null)
        }
    }

    /**
     * Skips the update once the activity is finishing. Since only seekUpdation reposts this
     * runnable, that also ends the loop.
     */
    private val runnable = Runnable {
        if(!(mContext as ConversationActivity).isFinishing){
            seekUpdation()
        }
    }

    /**
     * Reposts itself every 100 ms even when no player exists. The loop ends only through
     * removeCallbacks in bind or the isFinishing check in the runnable.
     */
    private fun seekUpdation() {
        if ((mContext as ConversationActivity).mPlayer != null) {
            val mCurrentPosition = (mContext as ConversationActivity).mPlayer!!.currentPosition
            this.sb_audio.max = (mContext as ConversationActivity).mPlayer!!.duration
            this.sb_audio.progress = mCurrentPosition

            lastProgress = mCurrentPosition

            Log.e("progress",mCurrentPosition.toString())
            // Example: a position of 125400 ms gives 125 s, so minutes is 2 and seconds is 5,
            // shown as "2:05".
            var minutes=((mCurrentPosition/1000)/60)
            var seconds= ((mCurrentPosition/1000)-(minutes*60))
            var stringseconds=seconds.toString()
            if(seconds.toString().length==1){
                stringseconds="0"+stringseconds
            }
            tv_timer.setText("$minutes:$stringseconds")
        }
        mHandler.postDelayed(runnable, 100)
    }

    /**
     * Needs a non-null shared player, and the only caller checks for one before calling.
     */
    private fun stopPlaying() {
        (mContext as ConversationActivity).mPlayer!!.stop()
        (mContext as ConversationActivity).mPlayer!!.release()
        (mContext as ConversationActivity).updateMPlayer(null)
        isPlaying = false
        (mContext as ConversationActivity).updateIsPlaying(false)
    }

    /**
     * The resume point is this holder's lastProgress, so it is only as recent as the last 100 ms
     * poll. Setting the activity's playing flag to true is what sends the next startPlaying into
     * its resume branch.
     */
    private fun pausePlaying(message: Message,pos:Int) {
        (mContext as ConversationActivity).mPlayer!!.pause()
        (mContext as ConversationActivity).updateLastProgress(lastProgress)
        (mContext as ConversationActivity).updateIsPaused(true,message.fileName,pos)
        (mContext as ConversationActivity).updateIndex(pos)
        (mContext as ConversationActivity).updateIsPlaying(true)
    }

}
