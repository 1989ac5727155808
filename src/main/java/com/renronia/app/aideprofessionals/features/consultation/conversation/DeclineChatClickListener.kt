/*
 * Asks the user to confirm declining a chat. It builds an AlertDialog from the activity's context
 * and strings, gives both buttons one DeclineChatDialogClickListener, then creates and shows the
 * dialog.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.R

import kotlin.jvm.internal.Ref

internal class DeclineChatClickListener(val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The dialog goes in a Ref because the button handler is built before create() exists to
        // return it; the Ref is filled just before show().
        val dialog = Ref.ObjectRef<AlertDialog?>()
        val builder = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle)
            .setTitle("Decline Chat Request")
            .setMessage(activity.getString(R.string.decline_chat))
        DeclineChatDialogClickListener(this, dialog).run {
            builder.setPositiveButton("Yes", this)
            builder.setNegativeButton("No", this)
        }
        dialog.element = builder.create()
        dialog.element?.show()
    }
}
