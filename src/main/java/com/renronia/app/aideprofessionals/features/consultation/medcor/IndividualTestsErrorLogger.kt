/*
 * Consumer that logs a fixed message under the tag "getLabPartners" and ignores the throwable.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor

import android.util.Log

import io.reactivex.functions.Consumer

internal object IndividualTestsErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable?) {
        Log.e("getLabPartners", "error")
    }
}
