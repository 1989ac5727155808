/*
 * Renders one received chat message inside a RecyclerView row, picking text, image, audio
 * recording, file attachment, typing indicator or consultation-complete marker from markers in the
 * message text. bind first resets every sub-view, since holders are recycled, then formats the
 * sent time and branches on the text. Images and recordings that have no resolved Uri yet go
 * through getSignedImages, which fetches a signed URL and reports it to the host activity. File
 * rows parse pipe-separated parts and, on tap, call getSignedPdf, which opens a viewer chooser or
 * hands off to downloadForViewing.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat.chat

import android.Manifest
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * mContext is cast at different points to Activity, VideoChatViewActivity or SimpleChatActivity; a
 * context of another type skips the host callbacks, and the Activity casts throw into bind's outer
 * catch.
 */
class ReceivedMessageHolderV2(itemView: View, var mContext: Context) : RecyclerView.ViewHolder(itemView) {

    internal var messageText: TextView
    internal var timeText: TextView
    private var pb_image: ProgressBar
    private var rl_image: RelativeLayout
    private var rl_chat: RelativeLayout
    var rl_audio: RelativeLayout
    private var iv_play: ImageView
    private var tv_timer: TextView
    private var pb_audio: ProgressBar
    private var tv_seen: TextView
    private var tv_consultComplete: TextView
    private var rlFile: RelativeLayout
    private var ivOpenFile: ImageView
    private var tvFileName: TextView
    private var tvFileSize: TextView
    private var ivDownloadFile: ImageView
    private var iv_image: ImageView
    private var sb_audio: SeekBar
    private val uriAdapter: UriAdapter
    private var isPlaying: Boolean = false
    private var last_index = -1
    private var lastProgress = 0
    var fileList: List<File> = ArrayList()


    /**
     * Holds the signed-URL requests started by this holder; bind clears it, which disposes any
     * request still pending from the previous message bound here, so a late response cannot draw
     * onto the reused views.
     */
    private val cd = CompositeDisposable()
    /**
     * Both APIs are read with !! when the holder is built, so a null service field throws at
     * construction; the requests below go through apiPro.
     */
    private val apiProv2: AideProApi = AideRxService.proV2Api!!
    private val apiPro: AideProApi = AideRxService.proApi!!
    /**
     * Original children of rl_chat, taken out while the typing dots are shown; it is non-empty
     * only between a typing bind at position 0 and the next bind.
     */
    private val chatChildren = ArrayList<View>()
    
    /**
     * Looks up every sub-view once per holder; the inflated layout must contain each id, because a
     * missing one fails on assignment to these non-null fields.
     */
    init {

        messageText = itemView.findViewById<View>(R.id.tv_messageReceived) as TextView
        timeText = itemView.findViewById<View>(R.id.tv_timeReceived) as TextView
        pb_image = itemView.findViewById(R.id.pb_image)
        rl_image = itemView.findViewById(R.id.rl_image)
        rl_chat = itemView.findViewById(R.id.rl_chat)
        rl_audio = itemView.findViewById(R.id.rl_audio)
        iv_play = itemView.findViewById(R.id.iv_play)
        tv_timer = itemView.findViewById(R.id.tv_timer)
        pb_audio = itemView.findViewById(R.id.pb_audio)
        tv_seen = itemView.findViewById(R.id.tv_seen)
        tv_consultComplete = itemView.findViewById(R.id.tv_consultComplete)
        rlFile = itemView.findViewById(R.id.rlFile)
        ivOpenFile = itemView.findViewById(R.id.ivOpenFile)
        tvFileName = itemView.findViewById(R.id.tvFileName)
        tvFileSize = itemView.findViewById(R.id.tvFileSize)
        ivDownloadFile = itemView.findViewById(R.id.ivDownloadFile)
        iv_image = itemView.findViewById(R.id.iv_image)
        sb_audio = itemView.findViewById(R.id.sb_audio)

        uriAdapter = UriAdapter(mContext)
    }


    /**
     * Precondition: message.message and its text are non-null, since the !! checks before the try
     * throw straight out of bind; position matters only for the typing indicator, which shows only
     * at position 0.
     */
    internal fun bind(message: MessageBean, position: Int) {

        // File messages also pass this test, so their raw text is set here too, but the file
        // branch hides messageText afterwards.
        if (!message.message!!.text!!.contains("image>>") &&
            !message.message!!.text!!.contains("recording>>")
        ) {
            // plain text message
            messageText.text = message.message!!.text
        }
        timeText.text = message.dateSent

        timeText.setTextColor(ContextCompat.getColor(mContext, R.color.soap_unfilled))
        tv_seen.setTextColor(ContextCompat.getColor(mContext, R.color.soap_unfilled))

        // inital date formatting
        val originalFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val originalFormat2 = SimpleDateFormat("yyyy-MM-dd")

        var d: Date? = null
        Calendar.getInstance().time
        if (message.dateSent != null) {

            var subtractDays = 0

            try {
                d = originalFormat.parse(message.dateSent!!)
                // Whole days elapsed, truncated: a message sent 36 hours ago gives 129600000 /
                // 86400000 = 1.5, stored as 1; a time in the future gives zero or a negative
                // number, which lands in the weekday case.
                subtractDays = ((Date().time - d!!.time) / 86400000).toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            Log.e("date", subtractDays.toString())
            val dateNow = originalFormat2.format(Date())
            // An unparsable dateSent leaves d null and falls back to the placeholder.
            if (d == null) {
                timeText.text = "--/--/--"
            } else if (dateNow == originalFormat2.format(d)) {
                val myFormat = SimpleDateFormat("hh:mm aaa")


                timeText.text = myFormat.format(d)

                Log.e("date", "this day")
            } else if (subtractDays < 7) {
                val myFormat = SimpleDateFormat("EEEE hh:mm aaa")

                timeText.text = myFormat.format(d)


                Log.e("date", "before or after")
            } else {
                val myFormat = SimpleDateFormat("MM/dd/yyyy hh:mm aaa")
                timeText.text = myFormat.format(d)

                Log.e("date", "before or after")
            }
        } else {
            timeText.text = "--/--/--"
        }

        // From here the holder is reset to a neutral state, because a recycled holder still shows
        // whatever the previous message set.
        sb_audio.progress = 0
        cd.clear()
        itemView.visibility = View.VISIBLE

        // The timestamp starts hidden on every bind; tapping messageText toggles it.
        timeText.visibility = View.GONE
        tv_seen.visibility = View.GONE
        tv_consultComplete.visibility = View.GONE
        rlFile.visibility = View.GONE
        // Must run before the branches so the typing dots from an earlier bind are replaced by the
        // original bubble content.
        restoreChatChildren()

        try {
            // Uri.EMPTY in imageList means the media has no resolved address yet, so a signed URL
            // is requested; any other value is loaded directly. A null imageList throws here and
            // the outer catch shows the raw text instead.
            if (message.message!!.text!!.contains("image>>")) {
                // loading the image
                messageText.visibility = View.GONE
                rl_audio.visibility = View.GONE
                rl_image.visibility = View.VISIBLE

                Log.e("messageReceived", message.imageList.toString())
                if (message.imageList!! == Uri.EMPTY) {

                    getSignedImages(message)
                } else {

                    Log.e("messageReceivedlocal", message.imageList.toString())

                    pb_image.visibility = View.GONE


                    // Needs an Activity context; any other context throws ClassCastException,
                    // which the outer catch turns into a plain-text bubble.
                    Glide.with(mContext as Activity)
                        .load(message.imageList)
                        .apply(RequestOptions())
                        .into(iv_image)
                }

            } else if (message.message!!.text!!.contains("recording>>")) {
                rl_audio.visibility = View.VISIBLE
                messageText.visibility = View.GONE
                rl_image.visibility = View.GONE

                Log.e("message", message.message.toString())
                try {
                    // The inner catch covers a null imageList: it shows a toast and a zero timer
                    // instead of falling through to the outer text fallback.
                    if (message.imageList!! == Uri.EMPTY) {

                        getSignedImages(message)
                    } else {
                        pb_audio.visibility = View.INVISIBLE
                        iv_play.visibility = View.VISIBLE
                        sb_audio.visibility = View.VISIBLE

                        // The duration comes precomputed on the message rather than being read
                        // from the audio.
                        tv_timer.text = message.audioDuration

                    }
                } catch (e: Exception) {

                    Toast.makeText(mContext, "An audio recording failed to load", Toast.LENGTH_SHORT)
                        .show()
                    tv_timer.text = "0:00"
                }


            } else if (message.message!!.text.toString().contains("file>>")) {


                rlFile.visibility = View.VISIBLE
                rl_image.visibility = View.GONE
                rl_audio.visibility = View.GONE
                tv_seen.visibility = View.GONE
                messageText.visibility = View.GONE
                tv_consultComplete.visibility = View.GONE
                var fileName = ""
                var fileUrl = ""
                var size = ""


                // the message is made of "|"-separated "key>>value" parts
                for (elem in message.message!!.text!!.split("|")) {

                    if (elem.contains("size>>")) {
                        size = elem.replace("size>>", "").trim()
                    } else if (elem.contains("file>>")) {
                        fileUrl = elem.replace("file>>", "").trim()
                    } else if (elem.contains("filename>>")) {
                        fileName = elem.replace("filename>>", "").trim()
                    }
                }

                tvFileName.text = fileName
                tvFileSize.text = size

                // The download path needs write-storage permission; without it the tap only asks
                // for it, so the user has to tap again once it is granted.
                ivDownloadFile.setOnClickListener(View.OnClickListener {
                    if (ContextCompat.checkSelfPermission(
                            mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                        // Below API 24 no request is made and the tap does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            (mContext as Activity).requestPermissions(
                                permissions,
                                42042
                            )
                        }
                    } else {
                        Toast.makeText(
                            mContext,
                            "Downloading file...",
                            Toast.LENGTH_SHORT
                        ).show()
                        getSignedPdf(fileUrl, false,fileName)
                    }

                })

                // Tapping anywhere on the row opens the file in a viewer, with no permission
                // check, since nothing is written locally.
                rlFile.setOnClickListener(View.OnClickListener {

                    getSignedPdf(fileUrl, true,fileName)
                })

            } else
            if (message.message!!.text == "User is typing") {
                val dotsLoader: LazyLoader?

                if (position == 0) {
                    // Clears the bubble's children so the dots replace the text content; they are
                    // kept and put back on the next bind of the same holder.
                    for (i in 0 until rl_chat.childCount) chatChildren.add(rl_chat.getChildAt(i))
                    rl_chat.removeAllViewsInLayout()

                    messageText.visibility = View.INVISIBLE
                    messageText.text = ""

                    // All three colour arguments are the same resource, so every dot shares one
                    // colour.
                    dotsLoader = LazyLoader(
                        mContext,
                        8,
                        18,
                        ContextCompat.getColor(mContext, R.color.request_horiz),
                        ContextCompat.getColor(mContext, R.color.request_horiz),

                        ContextCompat.getColor(mContext, R.color.request_horiz)
                    )

                    dotsLoader.setAnimDuration(500)
                    dotsLoader.setFirstDelayDuration(150)
                    dotsLoader.setSecondDelayDuration(200)
                    dotsLoader.setInterpolator(DecelerateInterpolator())

                    // Layout parameter sizes are in pixels: 13 px wide, and as tall as the bubble.
                    val params = RelativeLayout.LayoutParams(13, RelativeLayout.LayoutParams.MATCH_PARENT)


                    dotsLoader.layoutParams = params

                    rl_chat.addView(dotsLoader)
                } else {
                    itemView.visibility = View.GONE

                }
            } else if (message.message!!.text.equals("User mark as complete")) {
                messageText.visibility = View.GONE
                rl_image.visibility = View.GONE
                rl_audio.visibility = View.GONE
                tv_consultComplete.visibility = View.VISIBLE
            } else {
                pb_image.visibility = View.GONE
                messageText.visibility = View.VISIBLE

                tv_consultComplete.visibility = View.GONE

                rl_image.visibility = View.GONE
                rl_audio.visibility = View.GONE

                // Turns web addresses in the text into tappable links.
                Linkify.addLinks(messageText, Linkify.WEB_URLS)
                // Long-press copies the full text. Returning true consumes the press on every API
                // level, but below API 23 nothing is copied.
                messageText.setOnLongClickListener{
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        val clipboard =
                            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("ChatApp",  message.message!!.text)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(mContext,
                            "Copied to clipboard",
                            Toast.LENGTH_SHORT).show()
                    }
                    true
                }
            }

        } catch (ex: Exception) {

            Log.e("messageReceived", message.message!!.text!!)
            messageText.visibility = View.VISIBLE
            rl_image.visibility = View.GONE
            messageText.text = message.message!!.text
        }

        // Passes the image address as a one-item list to the host activity's image viewer; with
        // any other context the tap does nothing.
        iv_image.setOnClickListener {

            Log.e("clicked", "1")
            if (mContext is VideoChatViewActivity)
                (mContext as VideoChatViewActivity).viewUrlImages(listOf(message.imageList.toString()))
            else if (mContext is SimpleChatActivity)
                (mContext as SimpleChatActivity).viewUrlImages(listOf(message.imageList.toString()))

        }

        // Always returning true swallows every touch, so the user cannot drag the audio seek bar.
        sb_audio.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return true
            }
        })
        // Hiding the timestamp also hides the seen label; showing it leaves that label as it was.
        messageText.setOnClickListener {
            if (timeText.visibility == View.GONE) {
                timeText.visibility = View.VISIBLE
            } else {
                timeText.visibility = View.GONE
                tv_seen.visibility = View.GONE
            }
        }

    }


    /**
     * Called only from bind's image and recording branches, after cd.clear(), so only the newest
     * request of this holder survives.
     */
    private fun getSignedImages(message: MessageBean) {



        Log.e("filename", message.message!!.text!!)
        // Turns the message text into a storage key: it strips the known host prefixes, decodes
        // %20 and %2C, and drops the markers. For example, "image>>" followed by a host prefix and
        // "chat/a%20b.jpg" becomes "chat/a b.jpg".
        val fileName: String = message.message!!.text!!.replace("https://bucket-a.storage.example/","")
            .replace("https://storage.example/bucket-a/","")
            .replace("https://bucket-a.global-storage.example/","")
            .replace("%20"," ")
            .replace("recording>>", "")
            .replace("%2C",",")
            .replace("image>>", "")

        var mediaType = ""
        // The recording marker is tested first, so a text carrying both markers is treated as
        // audio.
        if (message.message!!.text!!.contains("recording>>")) {
            mediaType = MessageType.AUDIO.toString()
        } else if (message.message!!.text!!.contains("image>>")) {
            mediaType = MessageType.IMAGE.toString()
        }

        val filenameList = ArrayList<String>()

        filenameList.add(fileName)


        // getting the signed image url
        cd.add(

                apiPro.getSignedImages(
                        SignedImages(
                                "aide-chat",
                                filenameList
                        )
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer { response ->
                                    Log.e("getSignedImagesReceived", "success")
                                    Log.e("getSignedImagesReceived", "data " + response.payload!![0])

                                    // Signed image URLs are cached to disk in both source and
                                    // result forms, and the placeholder shows while loading.
                                    val options = RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.image_placeholder)

                                    if (mediaType == MessageType.IMAGE.toString()) {


                                        pb_image.visibility = View.GONE
                                        Glide.with(mContext)
                                            .load(response.payload!![0])
                                            .apply(options)
                                            .into(iv_image)

                                        pb_image.visibility = View.GONE


                                        // Hands the signed URL and the key to the host activity's
                                        // updateMessageList.
                                        if (mContext is VideoChatViewActivity) {
                                            (mContext as VideoChatViewActivity).updateMessageList(
                                                    response.payload!!.get(0),
                                                    filenameList[0]
                                            )
                                        } else if (mContext is SimpleChatActivity) {
                                            (mContext as SimpleChatActivity).updateMessageList(
                                                    response.payload!!.get(0),
                                                    filenameList[0]
                                            )
                                        }
                                    } else {
                                        // Audio only shows its controls here; the signed URL is
                                        // handed to the host like the image one.
                                        pb_audio.visibility = View.INVISIBLE
                                        iv_play.visibility = View.VISIBLE
                                        sb_audio.visibility = View.VISIBLE

                                        if (mContext is VideoChatViewActivity) {
                                            (mContext as VideoChatViewActivity).updateMessageList(
                                                    response.payload!!.get(0),
                                                    filenameList[0]
                                            )
                                        } else if (mContext is SimpleChatActivity) {
                                            (mContext as SimpleChatActivity).updateMessageList(
                                                    response.payload!!.get(0),
                                                    filenameList[0]
                                            )
                                        }
                                    }
                                },
                                Consumer { error ->
                                    Log.e("getSignedImagesReceived", "failed", error)
                                }
                        )
        )
    }

    /**
     * removeAllViews also drops the typing dots, then the saved children go back in order and the
     * list is emptied, so a later restore does nothing until another typing bind.
     */
    private fun restoreChatChildren() {
        if (chatChildren.isEmpty()) return
        rl_chat.removeAllViews()
        for (child in chatChildren) rl_chat.addView(child)
        chatChildren.clear()
    }

    /**
     * viewPdf true opens the file in an external viewer; false downloads it under fileNameDisplay.
     * A click sets off each request, which is added to cd, so a bind of this holder cancels it.
     */
    private fun getSignedPdf(url: String, viewPdf: Boolean,fileNameDisplay:String) {
        val filenameList = ArrayList<String>()

        // Builds the storage key like getSignedImages, with more host prefixes and file-row
        // markers, and also decodes %3D and %3A.
        val urlPDF = url.replace("https://bucket-a.storage.example/","")
            .replace("https://storage.example/bucket-a/","")
            .replace("https://bucket-a.global-storage.example/","")
            .replace("https://storage.example/bucket-b/","")
            .replace("https://bucket-b.storage.example/","")
            .replace("https://bucket-b.storage.example/","")
            .replace("https://bucket-a.storage.example/","")
            .replace("%20"," ")
            .replace("%2C",",")
            .replace("recording>>", "")
            .replace("image>>", "")
            .replace("file>>","")
            .replace("filename>>","")
            .replace("size>>","")
            .replace("%20"," ")
            .replace("%2C",",")
            .replace("%3D","=")
            .replace("%3A",":")

        filenameList.add(urlPDF)


        // getting the signed file url

        cd.add(
                apiPro.getSignedImages(
                        SignedImages("aide-chat", filenameList)
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    if (response.payload != null) {

                                        val uriPdf = response.payload!!.get(0)


                                        if (viewPdf) {
                                            val intent = Intent(Intent.ACTION_VIEW)
                                            // The type is forced to application/pdf whatever the
                                            // file is.
                                            intent.setDataAndType(Uri.parse(uriPdf), "application/pdf")
                                            val intentChooser = Intent.createChooser(intent, "Open with")
                                            // Starting an activity from a context that may not be
                                            // an Activity needs NEW_TASK.
                                            intentChooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            mContext.startActivity(intentChooser)
                                        }
                                        else{
                                            // The display name is passed both as the name and as
                                            // the display name.
                                            downloadForViewing(uriPdf,fileNameDisplay,fileNameDisplay)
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
     * Only fileName picks the local file; fileNameDisplay is not read here.
     */
    private fun downloadForViewing(fileURL: String, fileName: String,fileNameDisplay:String) {
        // Last path segment of the signed URL; for example, a URL ending in "/docs/report" gives
        // "report", then "report.pdf".
        var pdfFileName = fileURL.substring(fileURL.lastIndexOf('/') + 1)

        // append the pdf extension when the url has none
        val dontAddPdf = pdfFileName.toLowerCase().contains(".pdf")
        if (!dontAddPdf)
            pdfFileName += ".pdf"

        // The no-argument Handler binds to the calling thread's Looper, which is the main thread
        // here because the response is observed there.
        DownloadingImplementation(mContext, Handler(), object : Downloading.Listener {
            // Existence results and progress updates are ignored; only success and failure produce
            // feedback.
            override fun onResult(exist: Boolean) {

            }

            override fun onSuccess(url: String?, pdfFile: File?, exist: Boolean) {
                Log.e("pdf", "success")
                // exist is true when the file was already on the device, and it selects which
                // toast appears.
                if (!exist) {
                    Toast.makeText(
                            mContext,
                            "Document successfully downloaded.",
                            Toast.LENGTH_SHORT
                    ).show()
                } else
                    Toast.makeText(
                            mContext,
                            "Document has already been downloaded.",
                            Toast.LENGTH_SHORT
                    ).show()

            }

            override fun onProgressUpdate(percent: Int, downloadedSize: Int) {
            }

            override fun onFailure(e: Exception) {
                Log.e("pdf", "failed")
                // A failure with no message logs an empty string.
                Log.e("pdf", e.message ?: "")
                Toast.makeText(
                        mContext,
                        "PDF download was unsuccessful.",
                        Toast.LENGTH_SHORT
                ).show()

            }

        }).downloadForViewing(fileURL, localFileName(fileName, pdfFileName))
    }

    /**
     * Keeps only the last path component of name, so "../x/Report.pdf" becomes "Report.pdf". An
     * empty result, "." or ".." falls back to the name taken from the URL.
     */
    private fun localFileName(name: String, fallback: String): String {
        val base = File(name).name
        return if (base.isEmpty() || base == "." || base == "..") fallback else base
    }

}
