/*
 * Dismisses whichever dialog it is attached to when any of its buttons is clicked.
 */
package com.renronia.app.aideprofessionals.features.soap

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            di?.dismiss()
        }
    }
