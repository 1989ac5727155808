/*
 * Closes the AlertDialog given at construction whenever the view it is attached to is clicked.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        alertDialog.dismiss()
    }
}
