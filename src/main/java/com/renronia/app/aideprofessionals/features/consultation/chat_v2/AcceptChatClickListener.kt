package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.RequestStates
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile

/**
 * Asks for confirmation before reopening the request linked to this conversation.
 */
class AcceptChatClickListener(
    private val activity: ConversationActivityV2
) : View.OnClickListener {

    override fun onClick(v: View?) {

        // lateinit lets the button listener dismiss a dialog that is only created after the
        // listener exists.
        lateinit var dialog: AlertDialog
        val alertDialog = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle).setTitle("Accept Conversation").setMessage(activity.getString(R.string.accept_chat))
        val onDialogItemClick = object : DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, button: Int) {

                when (button) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Passes true only when the profile has a senior, otherwise null.
                        val accepted = if (getProfile().senior != null) true else null
                        activity.updateRequestStatus(
                            RequestStates.OPEN.toString(),
                            id = activity.requestId!!,
                            is_discount_granted = accepted
                        )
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

    private fun getProfile(): PatientProfile {
        // Throws NullPointerException if the request has no profile.
        return activity.request.profile!!
    }

}
