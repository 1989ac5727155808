/*
 * Error handler for the status-update request: it logs the message, then shows the failure dialog
 * on the UI thread through SoapUpdateFailureRunnable.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.util.Log
import io.reactivex.functions.Consumer

internal class SoapUpdateFailureConsumer(val parent: SoapUpdateConsumer): Consumer<Throwable> {

    // region Update Failure

    override fun accept(t: Throwable?) {
        Log.e("updateDecline", "failed" + t!!.message)
        parent.activity.runOnUiThread(SoapUpdateFailureRunnable(this))
    }

    // endregion

}
