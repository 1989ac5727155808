/*
 * On click, shows a Yes or No dialog. Yes passes COMPLETE and the request id to the activity's
 * updateRequestStatus; No dismisses. Nothing happens while the activity has no request.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.R

/**
 * Marks a confirmed video consultation done after a confirmation; the screen closes when the
 * request is updated.
 */
class UpdateDoneClickListener(private val activity: VideoConsultRequestActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val request = activity.request ?: return

        lateinit var dialog: AlertDialog
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                // The status is sent whatever the request's current status is. This listener does
                // not check for CONFIRMED itself.
                DialogInterface.BUTTON_POSITIVE ->
                    activity.updateRequestStatus(ConsultationStatus.COMPLETE.toString(), request.id!!)
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }
        }
        dialog = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle)
            .setTitle("Mark as Done")
            .setMessage("Is this video consultation done?")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener)
            .create()
        dialog.show()
    }
}
