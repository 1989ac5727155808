package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus

/**
 * Asks for confirmation before marking the chat request as declined.
 */
class DeclineChatClickListener(
    private val activity: ConversationActivityV2
) : View.OnClickListener {

    override fun onClick(v: View?) {

        // Assigned after the listener is built; the No button relies on it being set before the
        // dialog shows.
        lateinit var dialog: AlertDialog
        val alertDialog = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle).setTitle("Decline Chat Request").setMessage(activity.getString(R.string.decline_chat))
        val onDialogItemClick = object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, button: Int) {

                when (button) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The progress dialog is shown before the status update starts; the !!
                        // throws if it is null.
                        activity.dialogbar!!.show()
                        activity.updateRequestChatStatus(ConsultationStatus.DECLINED.toString(), null)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                    }
                }
            }
        }
        alertDialog.setPositiveButton("Yes", onDialogItemClick)
        alertDialog.setNegativeButton("No", onDialogItemClick)
        dialog = alertDialog.create()
        dialog.show()

    }

}
