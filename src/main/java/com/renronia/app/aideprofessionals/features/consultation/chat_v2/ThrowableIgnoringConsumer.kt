package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import io.reactivex.functions.Consumer

/**
 * Consumer for Rx error callbacks that drops every Throwable.
 */
object ThrowableIgnoringConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        // Errors are deliberately ignored.
    }
}
