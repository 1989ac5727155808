/*
 * Checks for the file on the calling thread. When it is missing, the link is streamed into a .part
 * file on a new thread, which is renamed into place once complete. Every listener call is posted
 * to handler, so the calls arrive in order on that handler's thread.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context
import android.os.Environment
import android.os.Handler
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads on a worker thread into the app's external Downloads/Aide folder and reports to
 * [listener] through [handler].
 */
class DownloadingImplementation(
    private val context: Context,
    private val handler: Handler,
    private val listener: Downloading.Listener
) : Downloading {

    override fun downloadForViewing(url: String, fileName: String) {
        val folder = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Aide")
        val file = File(folder, fileName)
        // Checked before any thread starts, so an existing file costs no network request.
        val exist = file.exists()
        handler.post { listener.onResult(exist) }
        if (exist) {
            handler.post { listener.onSuccess(url, file, true) }
            return
        }

        Thread {
            // The file is written under a temporary name first, so a broken download never
            // looks like a finished one.
            val part = File(folder, "$fileName.part")
            try {
                folder.mkdirs()
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    // Any reply outside 2xx fails before anything is written; a 404, for example,
                    // ends in onFailure.
                    if (connection.responseCode !in 200..299) {
                        throw java.io.IOException("HTTP ${connection.responseCode} for $url")
                    }
                    // This is -1 when the server sends no length; progress then stays at 0 while
                    // the byte count still rises.
                    val total = connection.contentLength
                    connection.inputStream.use { input ->
                        FileOutputStream(part).use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // For example, 8192 of 16384 bytes gives 50.
                                val progress = if (total > 0) done * 100 / total else 0
                                // Copied into a val so that each posted lambda reports the count
                                // at that moment, not the later value of done.
                                val downloaded = done
                                handler.post { listener.onProgressUpdate(progress, downloaded) }
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                // Renamed only after use has closed both streams, so the final name always holds a
                // complete body.
                if (!part.renameTo(file)) {
                    throw java.io.IOException("Could not save $fileName")
                }
                handler.post { listener.onSuccess(url, file, false) }
            } catch (e: Exception) {
                // Removes the partial data, so the next attempt starts with no leftover bytes.
                part.delete()
                handler.post { listener.onFailure(e) }
            }
        }.start()
    }
}
