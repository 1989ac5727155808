/*
 * Rx error consumer that discards every throwable it receives, with no logging or rethrow.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import io.reactivex.functions.Consumer

//onCreate

internal object OnCreateErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
