/*
 * On a click, builds and shows a Yes/No confirmation dialog for declining the chat request, using
 * the activity's context and AlertDialogStyle theme. Both buttons share one
 * DeclineDialogClickListener, which reaches the dialog through a Ref.ObjectRef holder because the
 * dialog only exists once create() has run.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R
import kotlin.jvm.internal.Ref

internal class DeclineChatClickListener(val activity: MedcorConversationActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // filled in after creation so the listener sees the created dialog
        val dialog = Ref.ObjectRef<AlertDialog>()
        val alert =
            AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle).setTitle("Decline Chat Request")
                .setMessage(activity.getString(R.string.decline_chat))

        // One listener instance serves both buttons and tells them apart by the button code it
        // receives.
        val dialogClickListener = DeclineDialogClickListener(this@DeclineChatClickListener, dialog)
        alert.setPositiveButton("Yes", dialogClickListener)
        alert.setNegativeButton("No", dialogClickListener)

        // The holder must be filled before show(), so that a No click can dismiss this dialog
        // through it.
        dialog.element = alert.create()
        dialog.element.show()
    }


}
