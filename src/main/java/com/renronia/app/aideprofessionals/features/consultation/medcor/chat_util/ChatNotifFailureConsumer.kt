/*
 * Logs an Rx error under the "chatnotif" tag: a fixed "failed" line, then the throwable's string
 * form.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.util.Log
import io.reactivex.functions.Consumer

internal object ChatNotifFailureConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("chatnotif", "failed")
        Log.e("chatnotif", t.toString())
    }
}
