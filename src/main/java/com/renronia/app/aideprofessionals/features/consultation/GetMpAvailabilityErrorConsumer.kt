/*
 * A stateless RxJava error handler, shared as a single object, that logs the throwable with its
 * stack trace under the tag getMpAvailability.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * Without the professional's availability no time slots are listed; the failure is only logged.
 */
object GetMpAvailabilityErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("getMpAvailability", "failed", t)
    }
}
