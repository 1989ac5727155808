/*
 * Click listener that holds one AlertDialog and dismisses it on every click, whichever view was
 * clicked.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
