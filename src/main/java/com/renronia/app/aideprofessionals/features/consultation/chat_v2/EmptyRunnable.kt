package com.renronia.app.aideprofessionals.features.consultation.chat_v2

/**
 * Runnable that does nothing when run.
 */
object EmptyRunnable : Runnable {
    override fun run() {

    }

}
