/*
 * Logs errors from the signed-images request at error level, with the throwable's stack trace.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log

import io.reactivex.functions.Consumer

object SignedImagesErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("getSignedImages", "failed", t)
    }
}
