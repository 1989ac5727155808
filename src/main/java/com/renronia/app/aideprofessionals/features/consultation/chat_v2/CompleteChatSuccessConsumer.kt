package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.DialogInterface
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import io.reactivex.functions.Consumer

/**
 * Runs when completing the chat succeeds; shows a confirmation and closes the activity on Okay.
 */
class CompleteChatSuccessConsumer(dialog: CompleteChatDialogListener) : Consumer<StringPayload> {

    private var dialogListener = dialog

    override fun accept(response: StringPayload?) {
        // The consumer may be called off the main thread, so dialog work is posted to it.
        dialogListener.clickListener.activity.runOnUiThread(object : Runnable{
            override fun run() {
                Log.e("updateDecline", "success")
                val dialog = AlertDialog.Builder(dialogListener.clickListener.activity, R.style.DialogTheme)
                dialog.create()
                dialog.setTitle("")
                // Not cancelable, so the activity only finishes through the Okay button.
                dialog.setCancelable(false)
                dialog.setMessage("You have successfully completed this consultation.")
                dialog.setPositiveButton("Okay", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {

                        dialogListener.clickListener.activity.finish()
                    }
                })
                dialog.show()
            }
        })
    }
}
