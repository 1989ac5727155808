/*
 * On click, picks DECLINED for a NEW request and CANCELLED for any other status, and words the
 * confirmation dialog to match. On Yes, it passes that status and the request id to the activity's
 * updateRequestStatus; No only dismisses the dialog. Nothing happens while the activity has no
 * request.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.R

/**
 * Declines a new video consult request, or cancels one already accepted (which also frees its
 * time slot), after a confirmation.
 */
class DeclineClickListener(private val activity: VideoConsultRequestActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val request = activity.request ?: return
        // Any status other than NEW, such as OPEN or CONFIRMED, is treated as already accepted and
        // gets the cancel wording.
        val isNew = request.status == ConsultationStatus.NEW.toString()

        lateinit var dialog: AlertDialog
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val status = if (isNew) ConsultationStatus.DECLINED else ConsultationStatus.CANCELLED
                    // request.id must be set by this point; a null id throws here.
                    activity.updateRequestStatus(status.toString(), request.id!!)
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }
        }
        dialog = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle)
            .setTitle(if (isNew) "Decline Video Consult Request" else "Cancel Video Consultation")
            .setMessage(
                if (isNew) "Do you want to decline this video consultation request?"
                else "Do you want to cancel this video consultation?"
            )
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener)
            .create()
        dialog.show()
    }
}
