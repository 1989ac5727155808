/*
 * Logs a fixed "declined" line under the "profileViews" tag for any error; the throwable's own
 * details are not logged.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.util.Log
import io.reactivex.functions.Consumer

internal object ProfileViewsErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("profileViews", "declined")
    }
}
