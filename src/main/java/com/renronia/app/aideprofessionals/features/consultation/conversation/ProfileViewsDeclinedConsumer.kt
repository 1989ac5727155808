/*
 * Logs a fixed "declined" line under "profileViews" for any throwable; none of the throwable's
 * details are logged.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log

import io.reactivex.functions.Consumer

internal object ProfileViewsDeclinedConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("profileViews", "declined")
    }
}
