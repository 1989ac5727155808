/*
 * Turns the stream of failures into a retry signal by passing each error through
 * AuthRetryFunction, which decides what each error produces.
 */
package com.renronia.app.aideprofessionals.features.patient_profile

import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.features.consultation.chat_v2.AuthRetryFunction
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * Retries the census call after a token refresh, at most MAX_TRIES times; other errors end it.
 */
internal object CensusRetryFunction : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(t: Flowable<Throwable>): Publisher<*> {
        // take completes the signal after MAX_TRIES errors, so later errors never reach
        // AuthRetryFunction.
        return t.take(Constants.MAX_TRIES).flatMap(AuthRetryFunction)
    }
}
