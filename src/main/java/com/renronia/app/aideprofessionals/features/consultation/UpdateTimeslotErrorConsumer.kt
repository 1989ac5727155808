/*
 * Logs the throwable and its stack trace under the tag updateTimeslot. As an object, one instance
 * serves every subscription.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * The slot's taken mark could not be saved; the failure is only logged.
 */
object UpdateTimeslotErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("updateTimeslot", "failed", t)
    }
}
