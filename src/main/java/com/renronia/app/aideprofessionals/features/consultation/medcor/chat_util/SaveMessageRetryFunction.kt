/*
 * Maps each error from a save-message request to a retry decision. HTTP 401 and 403 refresh the
 * token and emit a single item after Constants.RETRY_DELAY_MILLISECONDS, which signals a retry.
 * Every other throwable is re-emitted as an error, which stops further retries and surfaces the
 * original failure.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import com.renronia.app.aideprofessionals.api.Authorizer
import com.renronia.app.aideprofessionals.data.Constants
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher
import retrofit2.HttpException

internal object SaveMessageRetryFunction : Function<Throwable, Publisher<*>> {
    override fun apply(t: Throwable): Publisher<*> {
        // The checks run in order, 401 and then 403. Non-HTTP throwables and other status codes go
        // to the error branch, which wraps the same throwable.
        return when {
            t is HttpException && t.code() == 401 -> {
                // The refresh runs as soon as the error arrives, before the delay starts, not when
                // the delayed item fires.
                Authorizer.refreshToken()
                Flowable.just(Unit).delay(
                    Constants.RETRY_DELAY_MILLISECONDS,
                    TimeUnit.MILLISECONDS
                )
            }
            t is HttpException && t.code() == 403 -> {
                Authorizer.refreshToken()
                Flowable.just(Unit).delay(
                    Constants.RETRY_DELAY_MILLISECONDS,
                    TimeUnit.MILLISECONDS
                )
            }
            else -> Flowable.error<Unit>(t)
        }
    }
}
