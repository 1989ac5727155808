/*
 * Builds and shows a dialog on the UI thread telling the user that the consultation could not be
 * completed. Its only button hands off to SoapUpdateFailureOkListener, which closes the activity.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R

internal class SoapUpdateFailureRunnable(val parent: SoapUpdateFailureConsumer): Runnable {

    // region Update Failure

    override fun run() {
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(
                parent.parent.activity,
                R.style.DialogTheme
            )
        alertDialogBuilder.create()
        alertDialogBuilder.setTitle("")
        // The text tells the user that the consultation was not completed.
        alertDialogBuilder.setMessage("This consultation could not be completed. Please try again.")
        // Not cancelable, so back or outside taps cannot close the dialog; Okay is the only way
        // out.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("Okay", SoapUpdateFailureOkListener(this))
        alertDialogBuilder.show()
    }

    // endregion

}
