package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.helper.StringFormatter
import com.renronia.app.aideprofessionals.helper.internet_connectivity.ConnectivityReceiver
import com.zhihu.matisse.Matisse
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

// This file shows part 5 of 9 of the class ConversationActivityV2. It covers
// creating capture files, handling the results of picking images, taking photos
// and choosing PDFs, the camera and storage permission prompts, and audio recording.
// Members used here but declared in other parts:
//   private fun uploadImage(fileName: String, ext: String, file: File, isAudio: Boolean, isFile: Boolean, displayName: String, fileSize: String)
//   private fun takePicture()
//   fun setDocumentUri(uriFile: Uri): File?
class ConversationActivityV2 : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {
    private lateinit var audioFile: String
    private var audioKey: String? = null
    lateinit var request: Request
    private var isText: Boolean = false
    private var isAudio: Boolean = false

    private val REQUEST_CODE_CHOOSE = 23
    private var imageList: MutableList<Uri> = mutableListOf()
    lateinit var mContext: Context
    private lateinit var mAdapter: UriAdapter
    private var from: String? = null
    internal var isMessageSent: Boolean = false
    internal var status: String? = null

    private val PERMISSION_EXTERNAL_STORAGE = 1
    private val PERMISSION_REQUEST_CAMERA = 2
    private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 3
    private var photoFile: File? = null
    private var lastProgress = 0
    private var fileName: String? = null
    private var mRecorder: MediaRecorder? = null
    private val REQUEST_CODE_PDF = 999
    private var imageFileName: String? = null
    private var temporaryFile: File? = null

    @Throws(IOException::class)
    fun createImageFile(): File {
        // The timestamp has one-second resolution, but createTempFile appends a random suffix, so
        // captures within the same second still get distinct files.
        imageFileName =
            "AIDE_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // check exists and create the pictures folder in the external storage
        val storageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // mkdirs can fail silently. In that case createTempFile throws an IOException, which this
        // method declares.
        if (!storageDir.exists()) {
            storageDir.mkdirs()
            Log.d("MSG", "Created Directory")
        }
        else
            Log.d("MSG", "Directory Exists")
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    private fun galleryAddPic(mCurrentPhotoPath: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(File(mCurrentPhotoPath))
        mediaScanIntent.data = contentUri
        this.sendBroadcast(mediaScanIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            if (from.equals("consultation")) {
                Log.e("firstMessage", "yes")
                // The !! throws a NullPointerException when request.status is null, so a selection
                // result can crash the activity before the upload starts.
                if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                    Log.e("firstMessage", "new")
                }
            }
            isMessageSent = false
            isText = false
            isAudio = false
            imageList.add(Matisse.obtainResult(data)[0])

            val currentTime = System.currentTimeMillis()
            val realPath = UriAdapter.getRealPathFromUri(mContext, Matisse.obtainResult(data)[0])
            // getRealPathFromUri signals failure with the string "false" rather than null. In that
            // case the file is built from the Uri path itself.
            val file = if (realPath == "false") {
                File(Matisse.obtainResult(data)[0].path!!)
            } else {
                // The real path is written back into the list returned by obtainResult. The
                // extension below reads obtainResult again, so whether it sees this value depends
                // on Matisse returning the same list.
                Matisse.obtainResult(data).set(0, Uri.parse(realPath))
                File(realPath)
            }
            // The extension is everything after the last dot in the Uri path. With no dot,
            // lastIndexOf gives -1, so the whole path becomes the extension; for example "/a/b"
            // yields "./a/b".
            uploadImage(
                "$currentTime",
                "." + Matisse.obtainResult(
                    data
                )[0].path.toString().substring(
                    Matisse.obtainResult(data)[0].path.toString().lastIndexOf(".") + 1
                ),
                file,
                false,
                false,
                "", "")
        }
        else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                if (from.equals("consultation")) {
                    Log.e("firstMessage", "yes")
                    if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                        Log.e("firstMessage", "new")
                    }
                }
                isMessageSent = false
                isText = false
                isAudio = false
                // The captured file is remembered so that a later cancelled capture can restore
                // photoFile.
                temporaryFile = photoFile
                // The media scanner broadcast makes the saved photo appear in the device gallery,
                // since it lives in the public Pictures folder.
                galleryAddPic(photoFile!!.absolutePath)
                mAdapter.addData(photoFile!!.absolutePath)

                val currentTime = System.currentTimeMillis()
                // Both branches build the same File from the absolute path, so the real-path
                // lookup does not change the result.
                val file = if (UriAdapter.getRealPathFromUri(mContext, Uri.parse(photoFile!!.absolutePath)) == "false") {
                    File(photoFile!!.absolutePath)
                } else {
                    File(photoFile!!.absolutePath)
                }
                uploadImage("$currentTime",
                    "." + photoFile!!.absolutePath.toString().substring(photoFile!!.absolutePath.toString().lastIndexOf(".") + 1),
                    file,
                    false,
                    false,
                    "", "")

            } else if (resultCode == RESULT_CANCELED) {
                // If the camera is cancelled, photoFile is pointed back at the last successful
                // capture. This holds only when takePicture had replaced it with a new temp file.
                if (temporaryFile != null)
                    photoFile = temporaryFile
            }
        }
        else if (requestCode == REQUEST_CODE_PDF && resultCode == RESULT_OK) {
            try {
                val pdfUri = data!!.data
                val uri = pdfUri.toString()
                val file = setDocumentUri(pdfUri)

                var displayName: String? = null
                var fileSize = 0L
                try {
                    // The size comes from the asset descriptor's length. On FileNotFoundException
                    // it stays 0, and a null descriptor throws here and aborts the whole PDF
                    // upload through the outer catch.
                    val fileDescriptor: AssetFileDescriptor? =
                        contentResolver.openAssetFileDescriptor(pdfUri!!, "r")
                    fileSize = fileDescriptor!!.length
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                val fileSizeFormat = StringFormatter.formatFileSize(fileSize)
                // Content Uris carry the user-visible name in the OpenableColumns.DISPLAY_NAME
                // column. File Uris fall back to the name of the resolved file. Any other scheme
                // leaves displayName null, which is sent as an empty string.
                if (uri.startsWith("content://")) {
                    var cursor: Cursor? = null
                    try {
                        cursor = contentResolver.query(pdfUri!!, null, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName =
                                cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                        }
                    } finally {
                        // When the query returns null, this !! throws in the finally block and the
                        // outer catch drops the upload.
                        cursor!!.close()
                    }
                } else if (uri.startsWith("file://")) {
                    displayName = file?.name
                }

                val time = "${System.currentTimeMillis()}"
                // The extension is taken from the resolved file path, not from displayName. For
                // example, ".../report.pdf" gives ".pdf", and the stored name becomes the current
                // millis plus ".pdf".
                val ext = "." + file.toString().substring(file.toString().lastIndexOf(".") + 1)

                val displayFile = time + ext
                Log.e("Time Class ", time + ext)
                Log.e("Path", "Path: " + "${request.id}/$time$ext")
                Log.e("Path", "$file")
                // For PDFs the first upload argument is a path under the request id, unlike images
                // and audio, which pass just the timestamp.
                val link = "${request.id}/$displayFile"
                Log.d("REQUEST_CODE_PDF", "displayName: $displayName" + "size: $fileSizeFormat")
                uploadImage(link,
                    displayFile,
                    file!!,
                    false,
                    true,
                    displayName?:"",
                    fileSizeFormat?:"")
            } catch (e: Exception) {
                Log.e("pdfUpload", "error" + e.message)
            }
        }
    }

    private fun requestForCamera() {
        // Check whether this app has access to the camera
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext!!,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            ) {
                // If do not have then request permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext!! as Activity,
                        Manifest.permission.CAMERA
                    )
                ) {
                    // If we should give explanation of requesting permission
                    // Show an alert dialog here with request explanation

                    val alertBuilder =
                        AlertDialog.Builder(mContext!!,
                            R.style.AideAlertDialogStyle)
                    alertBuilder.setTitle(getString(R.string.request_for_camera))
                    alertBuilder.setPositiveButton(android.R.string.ok, null)
                    alertBuilder.setMessage(getString(R.string.camera_note))
                    // The permission request runs when the explanation dialog is dismissed,
                    // whichever way it closes, so the user always sees the system prompt after the
                    // rationale.
                    alertBuilder.setOnDismissListener {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(
                                arrayOf(Manifest.permission.CAMERA),
                                PERMISSION_REQUEST_CAMERA
                            )
                    }
                    alertBuilder.show()
                } else {
                    // Without a rationale the request goes straight out. The result arrives under
                    // PERMISSION_REQUEST_CAMERA.
                    ActivityCompat.requestPermissions(
                        mContext!! as Activity, arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_REQUEST_CAMERA
                    )
                }
            } else {
                // The camera and storage checks form a chain: only with camera permission granted
                // does the flow move on to the storage check, and only after that does takePicture
                // run.
                requestForWriteStorage()
            }
        } else {
            requestForWriteStorage()
        }
    }

    private fun requestForWriteStorage() {
// Check whether this app has access to write external storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    mContext!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // If do not have then request permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mContext!! as Activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )) {
                    // If we should give explanation of requesting permission
                    // Show an alert dialog here with request explanation

                    val alertBuilder =
                        AlertDialog.Builder(mContext!!,
                            R.style.AideAlertDialogStyle)
                    alertBuilder.setTitle("Storage access needed")
                    alertBuilder.setPositiveButton(android.R.string.ok, null)
                    alertBuilder.setMessage("AIDE needs to access your storage to " +
                            "temporarily save the image you need to take.")
                    alertBuilder.setOnDismissListener {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                PERMISSION_EXTERNAL_STORAGE
                            )
                        }
                    }
                    alertBuilder.show()

                } else {
                    // Request permission
                    ActivityCompat.requestPermissions(
                        mContext!! as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_EXTERNAL_STORAGE
                    )
                }
            } else {
                takePicture()
            }
        } else {
            // Below Android M, permissions are granted at install time, so the picture is taken
            // directly.
            takePicture()
        }
    }


    private fun startRecording() {
        Toast.makeText(mContext, "Audio recording started.", Toast.LENGTH_SHORT).show()
        mRecorder = MediaRecorder()
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mRecorder!!.setAudioSamplingRate(44100)
        // The bit rate is given in bits per second, so 256 is far below the 44100 Hz sampling rate
        // set above.
        mRecorder!!.setAudioEncodingBitRate(256)
        // From Android Q the app-specific external directory is used, which needs no storage
        // permission. Older versions write to the shared public Downloads folder.
        val root = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()
        else
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
        val myDir = File("$root/Aide/Audios")
        if (!myDir.exists()) { myDir.mkdirs() }

        // The millisecond timestamp is the audio key, the file stem and the upload name, so two
        // recordings in the same millisecond would share one file.
        audioKey = System.currentTimeMillis().toString()
        audioFile = "$audioKey.MP3"
        fileName = "$root/Aide/Audios/$audioFile"
        Log.d("filename", "filename$fileName")
        mRecorder!!.setOutputFile(fileName)
        // If prepare or start fails, the error is only logged. The recorder stays assigned and the
        // failure surfaces later in stopRecording.
        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        lastProgress = 0
    }

    private fun stopRecording() {
        isAudio = true
        isText = false

        try {
            // MediaRecorder.stop throws when no valid data was recorded, such as on a very quick
            // tap. The exception is swallowed so that release and the reset of mRecorder still
            // run.
            mRecorder!!.stop()
            mRecorder!!.release()
        } catch(e: Exception)
        {
            e.printStackTrace()
        }
        // Clearing the recorder here means a later stop without a new start fails inside the try
        // above instead of reusing a released recorder.
        mRecorder = null

        try {
            // MediaPlayer.create returns null when the file cannot be opened, for example when
            // stop failed on a too-short recording. The null dereference of mp lands in the catch
            // below, which shows the hold-to-record hint.
            val mp = MediaPlayer.create(mContext, Uri.parse(fileName))
            val duration = mp.duration
            // Clips shorter than 3000 ms are kept on disk but never uploaded; only recordings of
            // at least three seconds reach uploadImage.
            if (duration >= 3000) {
                if (from.equals("consultation")) {
                    Log.e("firstMessage", "yes")
                    if (request.status?.equals(ConsultationStatus.NEW.toString())!!) {
                        Log.e("firstMessage", "new")
                    }
                }
                isMessageSent = false
                Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show()
                val file = if (UriAdapter.getRealPathFromUri(mContext, Uri.parse(fileName)) == "false") {
                    File(fileName)
                } else {
                    File(fileName)
                }
                uploadImage(audioKey!!, ".MP3", file, isAudio, false, "", "")
            } else {
                Toast.makeText(mContext, "Voice record must be at least 3 seconds.", Toast.LENGTH_SHORT).show()
            }
        } catch(e: Exception){
            Toast.makeText(mContext, "Please hold button to record audio.", Toast.LENGTH_SHORT).show()
        }
    }

}
