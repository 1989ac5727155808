/*
 * Last success step, run on the UI thread. It ends the conversation, dismisses the progress dialog
 * given to SoapUpdateConsumer, and shows a non-cancelable confirmation whose Okay button finishes
 * the activity.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R

internal class SoapUpdateSuccessRunnable(val parent: SoapUpdateSuccessConsumer): Runnable {

    // region Update Success

    override fun run() {
        Log.e("updateDecline", "success")
        // Runs before the dialog appears, so the conversation is ended even if the user never taps
        // Okay.
        parent.parent.activity.endConversation()
        parent.parent.progressDialog.dismiss()
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(
                parent.parent.activity,
                R.style.DialogTheme
            )
        alertDialogBuilder.create()
        alertDialogBuilder.setTitle("")
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setMessage("You have successfully completed this consultation.")
        alertDialogBuilder.setPositiveButton("Okay", SoapUpdateSuccessOkListener(this))
        alertDialogBuilder.show()
    }

    // endregion

}
