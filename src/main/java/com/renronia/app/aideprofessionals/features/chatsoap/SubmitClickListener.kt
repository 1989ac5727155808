/*
 * Click handler for the submit control that asks for confirmation before the record is completed.
 * No dismisses the dialog through DismissListener. Yes goes to ConfirmCompleteListener, which
 * calls updateRequestChatStatus with COMPLETE.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R

internal class SubmitClickListener(val activity: ChatSoapActivity): View.OnClickListener {

    // region Submit Click

    override fun onClick(view: View) {
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(activity, R.style.DialogTheme)
        alertDialogBuilder.create()
        alertDialogBuilder.setTitle("")
        alertDialogBuilder.setMessage("Are you sure you want to submit this e-consultation record?")
        alertDialogBuilder.setNegativeButton("No", DismissListener)
        // This listener is passed along so the Yes handler can reach activity through its parent
        // field.
        alertDialogBuilder.setPositiveButton("Yes", ConfirmCompleteListener(this))
        alertDialogBuilder.show()
    }

    // endregion
}
