/*
 * Retry handler for message retrieval: it passes at most Constants.MAX_TRIES errors to
 * RetrieveMessagesRetryFunction, after which take completes the stream; under retryWhen that
 * completion ends the source without an error.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import com.renronia.app.aideprofessionals.data.Constants
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal object RetrieveMessagesRetryHandler : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(t: Flowable<Throwable>): Publisher<*> {
        return t.take(Constants.MAX_TRIES).flatMap(RetrieveMessagesRetryFunction)
    }
}
