/*
 * Error consumer that writes only a fixed "declined" line, without logging the throwable itself.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log

import io.reactivex.functions.Consumer

internal object ProfileViewsErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("profileViews","declined")
    }
}
