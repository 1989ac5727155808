/*
 * Error handler for an Rx stream that logs a failed avatar load under tag W-T; the throwable's
 * details are not logged.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.util.Log
import io.reactivex.functions.Consumer

internal object AvatarNotLoadedConsumer: Consumer<Throwable> {

    // region Avatar Not Loaded

    override fun accept(t: Throwable?) {
        Log.e("W-T", "avatar not loaded")
    }

    // endregion

}
