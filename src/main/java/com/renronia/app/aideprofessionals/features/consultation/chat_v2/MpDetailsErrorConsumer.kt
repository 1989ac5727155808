/*
 * Error handler for an RxJava stream that discards the throwable without logging it.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import io.reactivex.functions.Consumer

object MpDetailsErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
