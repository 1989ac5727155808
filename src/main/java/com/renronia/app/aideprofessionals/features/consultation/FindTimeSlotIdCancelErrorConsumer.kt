/*
 * A stateless RxJava error handler, shared as a single object, that logs the throwable with its
 * stack trace under the tag findTimeSlotIdCancel.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.util.Log

import io.reactivex.functions.Consumer

/**
 * The slot to free could not be looked up, so it stays taken; the failure is only logged.
 */
object FindTimeSlotIdCancelErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("findTimeSlotIdCancel", "failed", t)
    }
}
