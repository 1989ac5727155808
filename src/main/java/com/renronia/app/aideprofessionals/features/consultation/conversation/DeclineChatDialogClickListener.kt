/*
 * Acts on the decline confirmation that the decline click listener builds. The positive button
 * starts the DECLINED status update through that listener's activity, and the negative button
 * closes the dialog held in the shared reference.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus

import kotlin.jvm.internal.Ref

/**
 * Handles both buttons of the decline confirmation; Yes declines the chat request.
 */
internal class DeclineChatDialogClickListener(
    val clickListener: DeclineChatClickListener,
    private val dialogRef: Ref.ObjectRef<AlertDialog?>
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The wait dialog stays up until the status update answers.
                clickListener.activity.dialogbar!!.show()
                clickListener.activity.updateRequestChatStatus(ConsultationStatus.DECLINED.toString())
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                // Does nothing when the reference holds no dialog yet.
                dialogRef.element?.dismiss()
            }
        }
    }
}
