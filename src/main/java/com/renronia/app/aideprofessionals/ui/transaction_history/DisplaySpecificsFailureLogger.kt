/*
 * RxJava error consumer that writes any thrown error to the Android error log under tag getTierId.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history

import android.util.Log

import io.reactivex.functions.Consumer

object DisplaySpecificsFailureLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("getTierId", "failed", e)
    }
}
