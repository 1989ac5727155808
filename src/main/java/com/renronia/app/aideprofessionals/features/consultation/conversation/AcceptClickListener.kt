/*
 * Asks for confirmation before a conversation is accepted. Each click builds and shows a new
 * Yes/No dialog. Yes calls the activity's acceptConvo, and No dismisses the dialog.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.R

class AcceptClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The button lambda needs this before it is assigned. It is set when the dialog is
        // created, before any button can be pressed.
        lateinit var dialog: AlertDialog
        val builder = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle)
            .setTitle("Accept Conversation")
            .setMessage(activity.getString(R.string.accept_chat))

        val dialogClickListener = DialogInterface.OnClickListener { di, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> activity.acceptConvo()

                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }

        }

        builder.setPositiveButton("Yes", dialogClickListener)
        builder.setNegativeButton("No", dialogClickListener)

        dialog = builder.create()
        dialog.show()
    }
}
