/*
 * Receives errors and discards them, since accept does nothing.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import io.reactivex.functions.Consumer

object GetMpDetailsErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {

    }
}
