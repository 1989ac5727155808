/*
 * Logs a fixed "declined" line under "profileViews" for any throwable and discards the throwable
 * itself.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log

import io.reactivex.functions.Consumer

internal object FinishChatDeclinedConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("profileViews", "declined")
    }
}
