/*
 * Stateless dialog button handler that only dismisses the dialog; the submit confirmation uses it
 * for No.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.content.DialogInterface

internal object DismissListener: DialogInterface.OnClickListener {

    // region Dismiss

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    // endregion

}
