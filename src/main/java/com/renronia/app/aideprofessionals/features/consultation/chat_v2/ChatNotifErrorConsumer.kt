/*
 * Error consumer that logs a fixed "failed" line under the chatnotif tag, followed by the
 * throwable's toString.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log

import io.reactivex.functions.Consumer

internal object ChatNotifErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("chatnotif","failed")
        Log.e("chatnotif",e.toString())
    }
}
