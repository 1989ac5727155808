/*
 * Renders one sent chat message in a RecyclerView row as text, image, audio, file or a bare label,
 * chosen by markers found in the message text. `bind` formats the send time relative to now, shows
 * one content section and hides the rest, and attaches the click and touch handlers. Image and
 * audio messages that have no resolved Uri yet, and any file tap, send the message's storage key
 * to `apiPro.getSignedImages` and use the first returned URL. For files, that URL is then opened
 * in a PDF chooser or handed to `DownloadingImplementation`. Every request is added to `cd`. Each
 * response touches the row only if `boundMessage` is still the message that started it, because
 * holders are reused for other rows.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat.chat

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.api.AideProApi
import com.renronia.app.aideprofessionals.api.AideRxService
import com.renronia.app.aideprofessionals.data.consultation.Message
import com.renronia.app.aideprofessionals.data.request_bodies.signed_images.SignedImages
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.SimpleChatActivity
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.UriAdapter
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.agora.model.MessageBean
import com.renronia.app.aideprofessionals.features.consultation.video_chat.VideoChatViewActivity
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
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * `mContext` is expected to be the hosting Activity. Image loading casts it to Activity, and so do
 * the permission request and the viewer and list-update callbacks, which cast it to
 * `VideoChatViewActivity` or `SimpleChatActivity`.
 */
class SentMessageHolderV2(itemView: View, mContext: Context) : RecyclerView.ViewHolder(itemView) {
    var tv_messageSent: TextView
    var tv_timeSent: TextView
    var tv_seen: TextView
    var tv_meanTime: TextView
    private var pb_image: ProgressBar
    private var rl_image: RelativeLayout
    var rl_audio: RelativeLayout
    private var iv_play: ImageView
    private var tv_timer: TextView
    private var tv_consultComplete: TextView
    private var pb_audio: ProgressBar
    private var iv_image: ImageView
    private var sb_audio: SeekBar
    private var rlFile: RelativeLayout
    private var ivOpenFile: ImageView
    private var tvFileName: TextView
    private var tvFileSize: TextView
    private var ivDownloadFile: ImageView

    var mContext: Context
    private val mHandler = Handler()
    private var isPlaying = false
    private var isPaused = false
    private var lastIndex = 0
    private var lastProgress = 0
    private var last_index = -1
    /**
     * Holds the message last passed to `bind`. Async callbacks compare against it by identity
     * (`===`), so a late response for a row that has since been rebound leaves the new content
     * alone.
     */
    private var boundMessage: MessageBean? = null

    var fileList = mutableListOf<File>()

    /**
     * Collects the subscriptions started by `getSignedImages` and `getSignedPdf` so they can be
     * disposed together.
     */
    private val cd = CompositeDisposable()
    private val apiProv2: AideProApi
    private val apiPro: AideProApi

    private var messageList: List<Message> = ArrayList()
    private var uriAdapter: UriAdapter = UriAdapter(mContext)

    init {
        tv_messageSent = itemView.findViewById(R.id.tv_messageSent)
        tv_timeSent = itemView.findViewById(R.id.tv_timeSent)
        tv_seen = itemView.findViewById(R.id.tv_seen)
        tv_meanTime = itemView.findViewById(R.id.tv_meanTime)
        pb_image = itemView.findViewById(R.id.pb_image)
        rl_image = itemView.findViewById(R.id.rl_image)
        rl_audio = itemView.findViewById(R.id.rl_audio)
        iv_play = itemView.findViewById(R.id.iv_play)
        tv_timer = itemView.findViewById(R.id.tv_timer)
        tv_consultComplete = itemView.findViewById(R.id.tv_consultComplete)
        pb_audio = itemView.findViewById(R.id.pb_audio)
        iv_image = itemView.findViewById(R.id.iv_image)
        sb_audio = itemView.findViewById(R.id.sb_audio)
        rlFile = itemView.findViewById(R.id.rlFile)
        ivOpenFile = itemView.findViewById(R.id.ivOpenFile)
        tvFileName = itemView.findViewById(R.id.tvFileName)
        tvFileSize = itemView.findViewById(R.id.tvFileSize)
        ivDownloadFile = itemView.findViewById(R.id.ivDownloadFile)
        this.mContext = mContext

        // The `!!` throws during construction if `AideRxService` has not yet set these APIs, so
        // the service must be set up before the first holder is created.
        apiProv2 = AideRxService.proV2Api!!
        apiPro = AideRxService.proApi!!
    }


    /**
     * Resets every section this holder may have shown for a previous message, then picks one
     * layout from the text. The text checks run in order, so the first marker that matches wins.
     */
    fun bind(message: MessageBean, position: Int) {
        // A recycled holder may still show the progress of an earlier audio row.
        sb_audio.progress = 0
        boundMessage = message
        tv_timeSent.visibility = View.VISIBLE
        // `tv_seen` gets its text here but stays hidden until the user taps the text bubble (see
        // the toggle listener below).
        tv_seen.visibility = View.GONE
        tv_consultComplete.visibility = View.GONE
        tv_seen.text = if (message.isRead) "Seen" else "Delivered"
        tv_timeSent.setTextColor(ContextCompat.getColor(mContext, R.color.soap_unfilled))
        tv_seen.setTextColor(ContextCompat.getColor(mContext, R.color.soap_unfilled))

        // `dateSent` must match the first pattern to parse. The second pattern keeps only the
        // calendar day, so two instants can be compared as dates.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd")

        var date: Date? = null
        val cal = Calendar.getInstance()
        val currentTime = cal.time

        // If parsing fails, `date` stays null and `i` stays 0, so the row shows the `--/--/--`
        // placeholder.
        if (message.dateSent != null) {
            var i = 0
            try {
                date = simpleDateFormat.parse(message.dateSent!!) as Date
                // days elapsed since the message was sent
                val difference = Date().time - date.time
                // Integer division counts only whole days. For example, 92 hours is 331,200,000
                // ms, and dividing by 86,400,000 gives 3. A future timestamp gives a negative
                // count, which still passes the `i < 7` test.
                i = (difference / (1000 * 60 * 60 * 24)).toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            Log.e("date", i.toString())
            val today = simpleDateFormat2.format(Date())
            val convertedDate = date?.let { simpleDateFormat2.format(it) }
            // A same-day message shows only the time, such as "02:15 PM". Anything under 7 whole
            // days shows the weekday and time. Older messages show the full date. A message sent
            // at 23:00 and viewed at 01:00 the next day counts 0 days but falls on a different
            // date, so it gets the weekday form.
            if (date == null) {
                tv_timeSent.text = "--/--/--"
            } else if (today == convertedDate) {
                tv_timeSent.text = SimpleDateFormat("hh:mm aaa").format(date)
                Log.e("date", "this day")
            } else if (i < 7) {
                tv_timeSent.text = SimpleDateFormat("EEEE hh:mm aaa").format(date)
                Log.e("date", "before or after")
            } else {
                tv_timeSent.text = SimpleDateFormat("MM/dd/yyyy hh:mm aaa").format(date)
                Log.e("date", "before or after")
            }

        } else {
            tv_timeSent.text = "--/--/--"
        }

        try {
            Log.e("message", message.message.text)
            // Uses `contains`, not a prefix check, so a marker anywhere in the text selects this
            // branch.
            if (message.message.text.toString().contains("image>>")) {
                tv_messageSent.visibility = View.GONE
                rl_audio.visibility = View.GONE
                rlFile.visibility = View.GONE
                rl_image.visibility = View.VISIBLE
                Log.e("message", message.imageList.toString())
                Log.e("image", message.imageList.toString())
                // An `imageList` equal to `Uri.EMPTY` means no displayable URL is known yet, so a
                // signed URL is fetched and `pb_image` stays visible until it arrives. A null
                // `imageList` makes `!!` throw, and the outer catch then shows the raw text
                // instead.
                if (message.imageList!! == Uri.EMPTY) {
                    getSignedImages(message)
                } else {
                    pb_image.visibility = View.GONE
                    val options = RequestOptions()
                    // If `mContext` is not an Activity, this cast throws and the outer catch falls
                    // back to plain text.
                    Glide.with(mContext as Activity)
                        .load(message.imageList!!)
                        .apply(options)
                        .into(iv_image)
                }
            } else if (message.message.text.toString().contains("recording>>")) {
                rl_audio.visibility = View.VISIBLE
                tv_messageSent.visibility = View.GONE
                rlFile.visibility = View.GONE
                rl_image.visibility = View.GONE
                // This inner try catches audio failures itself, so a bad audio row shows a toast
                // rather than the text fallback below.
                try {
                    if (message.imageList!! == Uri.EMPTY) {
                        getSignedImages(message)
                    } else {
                        // Once a URL is known, the spinner gives way to the play button and seek
                        // bar, and the timer shows the stored duration string.
                        pb_audio.visibility = View.INVISIBLE
                        iv_play.visibility = View.VISIBLE
                        sb_audio.visibility = View.VISIBLE
                        tv_timer.text = message.audioDuration
                    }
                } catch (e: Exception) {
                    Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT).show()
                }

            } else if (message.message.text.toString().contains("file>>")) {
                // adjust visibilities
                rlFile.visibility = View.VISIBLE
                tv_messageSent.visibility = View.GONE
                rl_image.visibility = View.GONE
                rl_audio.visibility = View.GONE
                // File rows also hide the time and status labels. With `tv_messageSent` gone, the
                // tap toggle below has no visible view to bring them back.
                tv_timeSent.visibility = View.GONE
                tv_seen.visibility = View.GONE
                tv_consultComplete.visibility = View.GONE

                var fileNameDisplay = ""
                var fileSizeDisplay = ""
                var fileUrl = ""
                // The text is split on "|", and each segment is matched against a marker. For
                // example, "file>>docs/a.pdf|filename>>a.pdf|size>>1.2 MB" gives a URL of
                // "docs/a.pdf", a name of "a.pdf" and a size of "1.2 MB". A missing segment leaves
                // its value empty. If a marker repeats, the last segment wins.
                val fileNameLong = message.message.text.split("|")
                if (fileNameLong != null) {
                    fileNameLong.forEach {
                        when {
                            it.contains("size>>") -> fileSizeDisplay = it.replace("size>>", "").trim()
                            it.contains("file>>") -> fileUrl = it.replace("file>>", "").trim()
                            it.contains("filename>>") -> fileNameDisplay = it.replace("filename>>", "").trim()
                            else -> {
                            }
                        }
                    }
                }

                // display
                tvFileName.text = fileNameDisplay
                tvFileSize.text = fileSizeDisplay

                // With storage write permission, the tap fetches a signed URL and downloads the
                // file. Without it, the tap only asks for the permission, and the user must tap
                // again after granting it. Below API N nothing happens.
                ivDownloadFile.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The Android framework delivers this request code to the hosting
                        // Activity's permission-result callback.
                        val PERMISSION_REQUEST_CODE = 42042
                        val permissions =
                            arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        // download and save
                        if (ContextCompat.checkSelfPermission(
                                mContext,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            Toast.makeText(
                                mContext,
                                "Downloading file...",
                                Toast.LENGTH_SHORT
                            ).show()

                            getSignedPdf(fileUrl, false, fileNameDisplay)

                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                (mContext as Activity).requestPermissions(
                                    permissions,
                                    PERMISSION_REQUEST_CODE
                                )
                            }
                        }
                    }
                })

                // view pdf
                rlFile.setOnClickListener { getSignedPdf(fileUrl, true, fileNameDisplay) }
            } else if (message.message.text == "001") {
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
                tv_messageSent.setText(message.message.text)
                // Turns web addresses in the text into tappable links after the text is set.
                Linkify.addLinks(tv_messageSent, Linkify.WEB_URLS)
                // Copying happens only on API 23 and above, but returning true consumes the long
                // press on every version.
                tv_messageSent.setOnLongClickListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val clipboard =
                            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("Aide", message.message.text)
                        clipboard.primaryClip = clip
                        Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
            }

        } catch (e: Exception) {
            Log.e("message", message.message.text)
            tv_messageSent.visibility = View.VISIBLE
            rl_image.visibility = View.GONE
            tv_messageSent.setText(message.message.text)
        }

        // Tapping the text bubble shows or hides the time and "Seen"/"Delivered" labels together,
        // using the time label's current visibility as the state.
        tv_messageSent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (tv_timeSent.visibility == View.GONE) {
                    tv_timeSent.visibility = View.VISIBLE
                    tv_seen.visibility = View.VISIBLE
                } else {
                    tv_timeSent.visibility = View.GONE
                    tv_seen.visibility = View.GONE
                }
            }
        })

        // Passes the message's Uri as a string to the host Activity's image viewer. Hosts other
        // than the two Activities listed ignore the tap.
        iv_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.e("clicked", "1")

                when (mContext) {
                    is VideoChatViewActivity -> (mContext as VideoChatViewActivity).viewUrlImages(
                        listOf(message.imageList.toString())
                    )
                    is SimpleChatActivity -> (mContext as SimpleChatActivity).viewUrlImages(
                        listOf(message.imageList.toString())
                    )
                }
            }
        })

        // Returning true consumes every touch, so the seek bar only displays progress and cannot
        // be dragged.
        sb_audio.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Ignore all touch events
                return true
            }
        })
    }


    /**
     * Turns the stored message text into a storage key, asks the API to sign it under the
     * "aide-chat" bucket name, and treats the first entry of the response payload as the URL to
     * use.
     */
    private fun getSignedImages(message: MessageBean) {
        val msg = message.folderName + message.fileName
        Log.e("filename", msg)

        var messageType = ""
        var messageUrl = message.message.text
            .replace("https://chat-bucket.storage.example/", "")
            .replace("https://storage.example/chat-bucket/", "")
            .replace("https://chat-bucket.global-storage.example/", "")
            .replace("https://storage.example/upload-bucket/", "")
            .replace("https://upload-bucket.storage.example/", "")
            .replace("https://upload-bucket.storage.example/", "")
            .replace("https://chat-bucket.storage.example/", "")
            .replace("%20", " ")
            .replace("%2C", ",")
            .replace("recording>>","")
            .replace("image>>","")
            .replace("%20", " ")
            .replace("%2C", ",")
            .replace("%3D", "=")
            .replace("%3A", ":")

        // The type decides how the response is used below. Text with neither marker leaves the
        // type empty and takes the audio-style branch.
        if (message.message.text.contains("recording>>"))
            messageType = MessageType.AUDIO.toString()
        else if (message.message.text.contains("image>>"))
            messageType = MessageType.IMAGE.toString()

        val fileNames: MutableList<String> = ArrayList()
        fileNames.add(messageUrl)
        this.cd.add(apiPro.getSignedImages(SignedImages("aide-chat", fileNames))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    Log.e("getSignedImages", "success")

                    val options = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.image_placeholder)

                    // By the time the response arrives, the holder may have been rebound to
                    // another message. The views are only updated if it still holds this
                    // message.
                    when (messageType) {
                        // The image is drawn only if this holder still shows the same message. The
                        // signed URL and key are still passed to the host Activity's
                        // `updateMessageList`, because that update concerns the message rather
                        // than this row.
                        MessageType.IMAGE.toString() -> {
                            if (boundMessage === message) {
                                pb_image.visibility = View.GONE
                                Glide.with(mContext)
                                    .load(response.payload.get(0))
                                    .apply(options)
                                    .into(iv_image)
                            }

                            when (mContext) {
                                is VideoChatViewActivity -> (mContext as VideoChatViewActivity).updateMessageList(
                                    response.payload.get(0),
                                    messageUrl
                                )
                                is SimpleChatActivity -> (mContext as SimpleChatActivity).updateMessageList(
                                    response.payload.get(0),
                                    messageUrl
                                )
                            }
                        }
                        else -> {
                            // For audio, the response only reveals the controls. The signed URL is
                            // not stored here, and the timer text is not set.
                            if (boundMessage === message) {
                                pb_audio.visibility = View.INVISIBLE
                                iv_play.visibility = View.VISIBLE
                                sb_audio.visibility = View.VISIBLE
                            }
                        }
                    }

                },
                { error ->
                    Log.e("getSignedImages", "failed", error)
                }
            ))
    }

    /**
     * Uses the same key derivation as `getSignedImages` and also strips the file, filename and
     * size markers. `viewPdf` decides whether the signed URL opens in a chooser (true) or is
     * downloaded (false).
     */
    private fun getSignedPdf(message: String, viewPdf: Boolean, fileNameDisplay: String) {
        val fileUrl = message
            .replace("https://chat-bucket.storage.example/", "")
            .replace("https://storage.example/chat-bucket/", "")
            .replace("https://chat-bucket.global-storage.example/", "")
            .replace("https://storage.example/upload-bucket/", "")
            .replace("https://upload-bucket.storage.example/", "")
            .replace("https://upload-bucket.storage.example/", "")
            .replace("https://chat-bucket.storage.example/", "")
            .replace("%20", " ")
            .replace("%2C", ",")
            .replace("recording>>","")
            .replace("image>>","")
            .replace("file>>", "")
            .replace("filename>>", "")
            .replace("size>>", "")
            .replace("%20", " ")
            .replace("%2C", ",")
            .replace("%3D", "=")
            .replace("%3A", ":")

        val fileNames = mutableListOf<String>()
        fileNames.add(fileUrl)
        cd.add(
            apiPro.getSignedImages(SignedImages("aide-chat", fileNames))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.payload != null) {
                            val signedUrl = response.payload[0]
                            if (viewPdf) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.setDataAndType(Uri.parse(signedUrl), "application/pdf")
                                val intentChooser = Intent.createChooser(intent, "Open with")
                                // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` run even when
                                // `mContext` is not an Activity context.
                                intentChooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                mContext.startActivity(intentChooser)
                            } else {
                                // The display name serves as both the saved file name and the
                                // display name.
                                downloadForViewing(signedUrl, fileNameDisplay, fileNameDisplay)
                            }
                        }
                    },
                    { error ->
                        Log.e("getSignedPdf", "failed", error)
                    }
                )
        )
    }

    /**
     * Takes the last path segment of the signed URL and adds ".pdf" if it lacks one. For example,
     * ".../report" gives "report.pdf", while ".../a.pdf?sig=x" keeps "a.pdf?sig=x" because it
     * already contains ".pdf".
     */
    private fun downloadForViewing(url: String, fileName: String, fileNameDisplay: String) {
        val documentKey = url.substring(url.lastIndexOf('/') + 1)
        val documentName = if (!documentKey.toLowerCase().contains(".pdf")) {
            "$documentKey.pdf"
        } else {
            documentKey
        }

        // `Handler()` binds to the calling thread's looper. This method runs from the main-thread
        // observer in `getSignedPdf`, so listener toasts can be posted back to the UI thread.
        val downloading = DownloadingImplementation(mContext, Handler(), object : Downloading.Listener {
            override fun onProgressUpdate(progress: Int, total: Int) {

            }

            override fun onSuccess(
                url: String?,
                pdfFile: File?,
                exist: Boolean,
            ) {
                Log.e("pdf", "success")

                // The `exist` flag tells a new download apart from a file already present, and
                // each case gets its own toast.
                if (!exist) {
                    Toast.makeText(mContext, "Document successfully downloaded.", Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(mContext, "Document has already been downloaded.", Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(e: Exception) {
                Log.e("pdf", "failed")

                val error = e.message
                // A failure with no message logs an empty string.
                Log.e("pdf", error ?: "")
                Toast.makeText(mContext, "PDF download was unsuccessful.", Toast.LENGTH_SHORT).show()
            }

            override fun onResult(b: Boolean) {

            }
        })

        // Starts the download with the signed URL. The listener above reports the outcome.
        downloading.downloadForViewing(url, fileName)
    }


}
