/*
 * Rx error consumer whose accept ignores the throwable, with no logging or rethrow.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import io.reactivex.functions.Consumer

internal object FitnessErrorConsumer : Consumer<Throwable> {
    override fun accept(ex: Throwable) {
    }
}
