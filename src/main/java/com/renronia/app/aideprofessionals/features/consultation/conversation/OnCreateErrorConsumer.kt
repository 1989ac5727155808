/*
 * Takes each error and ignores it, leaving no log or state.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import io.reactivex.functions.Consumer

object OnCreateErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {

    }
}
