/*
 * Logs a throwable at error level under the "chatnotif" tag, right after a fixed "failed" line.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log

import io.reactivex.functions.Consumer

internal object ChatNotifFailureConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("chatnotif", "failed")
        Log.e("chatnotif", t.toString())
    }
}
