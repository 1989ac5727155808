/*
 * Okay-button handler for the success dialog; it follows three parent links back to the chat SOAP
 * activity and finishes it.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.DialogInterface

internal class SoapUpdateSuccessOkListener(val parent: SoapUpdateSuccessRunnable): DialogInterface.OnClickListener {

    // region Done Listener

    override fun onClick(di: DialogInterface, i: Int) {
        parent.parent.parent.activity.finish()
    }

    // endregion

}
