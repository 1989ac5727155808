/*
 * Handles the buttons of the "Mark as Done" dialog. On Yes it shows the activity's dialogbar and
 * then checks the activity's current request. If that request has a payment method or a non-zero
 * service fee, it opens ChatSoapActivity with the request's fields and finishes the conversation
 * screen 300 ms later. Otherwise it reloads the request by conversation id on an io thread, and on
 * the main thread FinishChatRequestConsumer(this) makes the decision, with errors going to
 * FinishChatDeclinedConsumer. No only dismisses the dialog held in the shared Ref.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.request_bodies.consultation.GetRequestByConvoId
import com.renronia.app.aideprofessionals.features.chatsoap.ChatSoapActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

internal class FinishChatDialogClickListener(val clickListener: FinishChatClickListener, private val dialogRef: Ref.ObjectRef<AlertDialog?>) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        // Only the positive and negative buttons are matched; any other value of which does
        // nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The !! throws if dialogbar is null.
                clickListener.activity.dialogbar!!.show()
                println("--> ${clickListener.activity.request.payment_method}")
                println("--> ${clickListener.activity.request.fees?.service_fee}")

                // The test payment_method != "" is also true when payment_method is null. Example:
                // "" with service_fee 50.0 opens ChatSoapActivity, while "" with a fee of null or
                // 0.0 takes the reload branch.
                if(clickListener.activity.request.payment_method != "" || (clickListener.activity.request.fees?.service_fee != null && clickListener.activity.request.fees?.service_fee != 0.0)) {
                    // This is posted to the main looper, so finish() runs only after this handler
                    // has returned, which is after the startActivity and transition calls below.
                    Handler(Looper.getMainLooper()).postDelayed({
                        clickListener.activity.finish()
                    }, 300)

                    val intent = Intent(clickListener.activity, ChatSoapActivity::class.java)
                    val bundle = Bundle()
                    // Each value is turned into text with toString(), so a null field arrives as
                    // the string "null" rather than being absent.
                    bundle.putString("request_id", clickListener.activity.request.id.toString().trim())
                    bundle.putString("convo_id", clickListener.activity.request.conversation_id.toString().trim())
                    bundle.putString("user_id", clickListener.activity.request.user_id.toString().trim())
                    bundle.putString("profile_id", clickListener.activity.request.profile_id.toString().trim())
                    bundle.putString("avatar_id", clickListener.activity.request.profile?.avatar_id.toString().trim())
                    bundle.putString("mp_id", clickListener.activity.request.mp_id.toString().trim())
                    // The cast throws if chat or reason is null or if reason is not a
                    // java.util.ArrayList.
                    bundle.putStringArrayList("reason", clickListener.activity.request.chat?.reason as java.util.ArrayList<String>)
                    bundle.putString("need_med_cert", clickListener.activity.request.chat?.request_medcert.toString().trim())
                    bundle.putString("date_created", clickListener.activity.request.created_at.toString().trim())
                    // The name is "first last", and a missing profile gives "null null".
                    bundle.putString("profile_name", "${clickListener.activity.request.profile?.first_name.toString().trim()} ${clickListener.activity.request.profile?.last_name.toString().trim()}")
                    intent.putExtras(bundle)
                    clickListener.activity.startActivity(intent)
                    clickListener.activity.overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
                } else {
                    // Reload the request before deciding how to close the chat
                    clickListener.activity.cd.add(clickListener.activity.apiPro.getRequestByConvoId(GetRequestByConvoId(clickListener.activity.convo_id!!))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(FinishChatRequestConsumer(this), FinishChatDeclinedConsumer))
                }
            }
            // The dialog is taken from the Ref, so this does nothing if the Ref was never filled.
            DialogInterface.BUTTON_NEGATIVE -> {
                dialogRef.element?.dismiss()
            }
        }
    }
}
