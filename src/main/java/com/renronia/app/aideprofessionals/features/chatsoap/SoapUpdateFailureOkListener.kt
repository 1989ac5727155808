/*
 * Okay-button handler for the failure dialog. It finishes the chat SOAP activity, then posts a
 * second finish call to the main looper 300 ms later.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper

internal class SoapUpdateFailureOkListener(val parent: SoapUpdateFailureRunnable): DialogInterface.OnClickListener {

    // region Done Listener

    override fun onClick(di: DialogInterface, i: Int) {
        parent.parent.parent.activity.finish()
        Handler(Looper.getMainLooper()).postDelayed({
            parent.parent.parent.activity.finish()
        }, 300)
    }

    // endregion

}
