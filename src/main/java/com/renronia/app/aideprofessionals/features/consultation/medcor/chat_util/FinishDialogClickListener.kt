/*
 * Handles the buttons of the finish dialog: Yes shows the activity's progress dialog and sends the
 * COMPLETE status for the current request, and No dismisses the dialog held in the shared Ref.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import kotlin.jvm.internal.Ref

internal class FinishDialogClickListener(val owner:FinishChatClickListener,val dialog:Ref.ObjectRef<AlertDialog>):DialogInterface.OnClickListener{
    override fun onClick(di:DialogInterface?,i:Int) {
        // Codes other than positive and negative fall through with no action.
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                owner.activity.dialogbar!!.show()
                // Throws a NullPointerException if dialogbar or requestId is null.
                owner.activity.updateRequestChatStatus(owner.activity.requestId!!,ConsultationStatus.COMPLETE.toString())
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.element.dismiss()
        }
    }
}
