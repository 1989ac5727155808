/*
 * downloadForViewing starts the work, and the Listener receives onResult first. After that comes
 * either onSuccess, or progress calls followed by onSuccess or onFailure.
 */
package com.renronia.app.aideprofessionals.helper

import java.io.File

/**
 * Saves a document from a link to the device for viewing, telling a [Listener] how it went.
 */
interface Downloading {

    /**
     * Downloads [url] into the app's download folder under [fileName], unless that file is there
     * already.
     */
    fun downloadForViewing(url: String, fileName: String)

    /**
     * Called on the thread of the handler the download was given.
     */
    interface Listener {
        fun onProgressUpdate(percent: Int, downloadedSize: Int)

        /**
         * Whether the file was on the device before; comes before any other call.
         */
        fun onResult(exist: Boolean)

        // exist repeats the value given to onResult, and pdfFile is the file on the device in both
        // cases.
        fun onSuccess(url: String?, pdfFile: File?, exist: Boolean)

        fun onFailure(e: Exception)
    }
}
