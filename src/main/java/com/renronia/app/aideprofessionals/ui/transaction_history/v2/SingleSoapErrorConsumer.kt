/*
 * Handles a failed single-SOAP request only by logging a failure marker and the throwable's text.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.util.Log
import io.reactivex.functions.Consumer

internal object SingleSoapErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("getSoapSingle", "failed")
        Log.e("getSoapSingle", t.toString())
    }
}
