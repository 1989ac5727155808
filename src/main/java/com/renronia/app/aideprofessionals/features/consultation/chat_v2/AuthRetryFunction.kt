/*
 * Maps an HTTP 401 or 403 error to a one-item Flowable that emits Unit after
 * Constants.RETRY_DELAY_MILLISECONDS, having first asked Authorizer for a new token. Any other
 * error is passed back as a failing Flowable.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants

import io.reactivex.Flowable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

import org.reactivestreams.Publisher

import retrofit2.HttpException

internal object AuthRetryFunction : Function<Throwable, Publisher<out Unit>> {

    override fun apply(error: Throwable): Publisher<out Unit> {
        return if ((error is HttpException && (error as HttpException).code() == 401) || (error is HttpException && (error as HttpException).code() == 403)) {
            // The refresh is called as soon as apply runs, not when the returned Flowable is
            // subscribed. The delay is a fixed wait and is not tied to the refresh finishing.
            Authorizer.refreshToken()
            Flowable.just(Unit).delay(
                Constants.RETRY_DELAY_MILLISECONDS.toLong(),
                TimeUnit.MILLISECONDS
            )
        } else {
            Flowable.error<Unit>(error)
        }
    }
}
