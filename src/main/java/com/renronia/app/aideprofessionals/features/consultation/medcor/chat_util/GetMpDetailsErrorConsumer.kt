/*
 * Accepts an RxJava error, null included, and discards it without logging or rethrowing.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import io.reactivex.functions.Consumer

internal object GetMpDetailsErrorConsumer : Consumer<Throwable?> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
    }
}
