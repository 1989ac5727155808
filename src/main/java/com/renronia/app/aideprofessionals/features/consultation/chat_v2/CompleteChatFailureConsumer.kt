package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.renronia.app.aideprofessionals.R
import io.reactivex.functions.Consumer

/**
 * Runs when completing the chat fails; logs the message, then shows a dialog whose Okay closes the
 * activity.
 */
class CompleteChatFailureConsumer(private var dialogListener: CompleteChatDialogListener) : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        Log.e("updateDecline", "failed" + (t?.message))

        // Dialog building must run on the main thread.
        dialogListener.clickListener.activity.runOnUiThread(object : Runnable{
            override fun run() {
                val dialog = AlertDialog.Builder(dialogListener.clickListener.activity, R.style.DialogTheme)
                dialog.create()
                dialog.setTitle("")
                dialog.setMessage("This consultation could not be completed. Please try again.")
                dialog.setCancelable(false)
                dialog.setPositiveButton("Okay", object : DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, i: Int) {
                        dialogListener.clickListener.activity.finish()
                        // Calls finish again 300 ms later on the main looper.
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            dialogListener.clickListener.activity.finish()
                        }, 300)
                    }
                })
                dialog.show()
            }
        })
    }
}
