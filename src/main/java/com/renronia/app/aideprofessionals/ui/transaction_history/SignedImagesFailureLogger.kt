/*
 * RxJava error consumer that writes any thrown error to the Android error log under tag
 * getSignedImages.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history

import android.util.Log

import io.reactivex.functions.Consumer

object SignedImagesFailureLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("getSignedImages", "failed", e)
    }
}
