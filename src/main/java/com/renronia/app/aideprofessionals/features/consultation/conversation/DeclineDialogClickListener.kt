/*
 * Handles the buttons of a decline dialog whose instance is held in dialogRef: Yes shows the
 * activity's dialogbar and sends the DECLINED status, and No dismisses the dialog.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus

import kotlin.jvm.internal.Ref

class DeclineDialogClickListener(private val activity: ConversationActivity, private val dialogRef: Ref.ObjectRef<Any?>) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (i) {


            DialogInterface.BUTTON_POSITIVE -> {

                activity.dialogbar!!.show()

                activity.updateRequestChatStatus(ConsultationStatus.DECLINED.toString())


            }

            // dialogRef.element must hold the AlertDialog by the time a button is pressed, or the
            // cast fails.
            DialogInterface.BUTTON_NEGATIVE -> (dialogRef.element as AlertDialog).dismiss()

        }

    }

}
