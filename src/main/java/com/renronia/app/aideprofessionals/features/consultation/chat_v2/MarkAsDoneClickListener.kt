/*
 * Asks the user to confirm "Mark as Done" and, on Yes, ends the consultation in one of three ways.
 * It shows the activity's progress dialog and sends a completion text over rtmClient.
 * Nutritionists then get the request set to COMPLETE on the server. For other professions, the
 * cached request is checked: known payment details lead straight to ChatSoapActivity, otherwise
 * the request is reloaded and checked again. Every server call runs on the io scheduler, delivers
 * its result on the main thread and is added to activity.cd.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.request_bodies.RequestId
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.features.chatsoap.ChatSoapActivity
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import com.renronia.app.aideprofessionals.prefs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MarkAsDoneClickListener(
    val activity: ConversationActivityV2
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Declared before the listener so the No branch can dismiss it. It is assigned from show()
        // at the end of onClick, before any button can be pressed.
        lateinit var dialog: AlertDialog
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // dialogbar is asserted non-null, so a null value throws here before any
                    // message is sent.
                    activity.dialogbar!!.show()
                    println("--> " + activity.request.payment_method)
                    println("--> " + activity.request.fees?.service_fee.toString())
                    // The completion text goes out before any server call. It is sent even if the
                    // status update or the reload later fails.
                    val messageImpl = activity.rtmClient.createMessage()
                    messageImpl.text = "User mark as complete"
                    activity.sendChannelMessage(messageImpl)

                    // Nutritionists skip the SOAP screen and mark the request complete straight
                    // away; the result goes to the CompleteChat consumers.
                    if (prefs.mpProfession == "Nutritionist") {

                        // request.id is asserted non-null. Each consumer gets its own
                        // CompleteChatDialogListener wrapping this listener.
                        activity.cd.add(activity.apiPro.updateRequestStatus(
                            UpdateRequestStatus(
                                id = activity.request.id!!,
                                status = ConsultationStatus.COMPLETE.toString()
                            )
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(CompleteChatSuccessConsumer(CompleteChatDialogListener(this)), CompleteChatFailureConsumer(CompleteChatDialogListener(this))))

                    } else {

                        // Open the SOAP screen directly when a payment method or a non-zero fee is known; otherwise reload the request first
                        if (activity.request.payment_method != "" || activity.request.fees?.service_fee != null && activity.request.fees?.service_fee != 0.0) {
                            // This branch runs when payment_method is not the empty string, which
                            // includes null, or when the fee is present and non-zero, because &&
                            // binds tighter than ||. For example, payment_method "" with fee 0.0
                            // falls through to the reload branch.
                            val intent = Intent(activity, ChatSoapActivity::class.java)
                            val bundle = Bundle()
                            // Every value goes through toString(), so a null field arrives as the
                            // text "null" rather than a missing extra. A null profile gives the
                            // profile_name "null null".
                            bundle.putString("request_id", activity.request.id.toString().trim())
                            bundle.putString("convo_id", activity.request.conversation_id.toString().trim())
                            bundle.putString("user_id", activity.request.user_id.toString().trim())
                            bundle.putString("profile_id", activity.request.profile_id.toString().trim())
                            bundle.putString("avatar_id", activity.request.profile?.avatar_id.toString().trim())
                            bundle.putString("mp_id", activity.request.mp_id.toString().trim())
                            // A null or non-ArrayList reason is passed as an empty list.
                            bundle.putStringArrayList("reason", (activity.request.chat?.reason as? java.util.ArrayList<String>) ?: java.util.ArrayList())
                            bundle.putString("need_med_cert", activity.request.chat?.request_medcert.toString().trim())
                            bundle.putString("date_created", activity.request.created_at.toString().trim())
                            bundle.putString("profile_name", activity.request.profile?.first_name.toString().trim() + " " + activity.request.profile?.last_name.toString().trim())
                            // The extras are attached and the screen is launched after 3000 ms on
                            // the main looper. This activity then finishes, so ChatSoapActivity
                            // takes its place.
                            Handler(Looper.getMainLooper()).postDelayed({
                                intent.putExtras(bundle)
                                activity.startActivity(intent)
                                activity.overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
                                activity.finish()
                            }, 3000)

                        } else {
                            // The reload is keyed on activity.requestId, not request.id, and
                            // requestId is asserted non-null.
                            activity.cd.add(
                                activity.apiPro.getSingleRequest(RequestId(activity.requestId!!))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        Log.e("profileViews", "success")
                                        // The reloaded payload replaces the cached request, so the
                                        // checks below and the extras use server values.
                                        activity.request = it.payload
                                        // A non-empty payment method with a fee of exactly 0.0, or
                                        // with no fee, completes the request without the SOAP
                                        // screen. For example, method set with fee 0.0 ends here,
                                        // while fee 50.0 or an empty method goes to SOAP.
                                        if (activity.request.payment_method.isNullOrEmpty() == false && activity.request.fees?.service_fee == 0.0) { //service fee is 0
                                            activity.updateRequestChatStatus(ConsultationStatus.COMPLETE.toString())
                                        } else if (activity.request.payment_method.isNullOrEmpty() == false && activity.request.fees?.service_fee == null) {
                                            activity.updateRequestChatStatus(ConsultationStatus.COMPLETE.toString())
                                        } else {
                                            Handler(Looper.getMainLooper()).postDelayed({ }, 300)
                                            // Same extras and 3000 ms delayed launch as the direct
                                            // branch, now built from the reloaded request.
                                            val intent = Intent(activity, ChatSoapActivity::class.java)
                                            val bundle = Bundle()
                                            bundle.putString("request_id", activity.request.id.toString().trim())
                                            bundle.putString("convo_id", activity.request.conversation_id.toString().trim())
                                            bundle.putString("user_id", activity.request.user_id.toString().trim())
                                            bundle.putString("profile_id", activity.request.profile_id.toString().trim())
                                            bundle.putString("avatar_id", activity.request.profile?.avatar_id.toString().trim())
                                            bundle.putString("mp_id", activity.request.mp_id.toString().trim())
                                            bundle.putStringArrayList("reason", (activity.request.chat?.reason as? java.util.ArrayList<String>) ?: java.util.ArrayList())
                                            bundle.putString("need_med_cert", activity.request.chat?.request_medcert.toString().trim())
                                            bundle.putString("date_created", activity.request.created_at.toString().trim())
                                            bundle.putString("profile_name", activity.request.profile?.first_name.toString().trim() + " " + activity.request.profile?.last_name.toString().trim())
                                            Handler(Looper.getMainLooper()).postDelayed({
                                                intent.putExtras(bundle)
                                                activity.startActivity(intent)
                                                activity.overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
                                                activity.finish()
                                            }, 3000)
                                        }
                                    }, {
                                        // On a failed reload a log line is written and the
                                        // progress dialog shown above is closed.
                                        Log.e("profileViews", "declined")
                                        activity.dialogbar?.dismiss()
                                    })
                            )
                        }

                    }
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    // No only closes the confirmation, so nothing is sent and no call is made.
                    dialog.dismiss()
                }
            }
        }

        // Built on activity.mContext with the AlertDialogStyle theme, and both buttons share the
        // one listener defined above.
        dialog = AlertDialog.Builder(activity.mContext, R.style.AlertDialogStyle).setTitle("Mark as Done")
            .setMessage(activity.getString(R.string.finish_chat))
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show()
    }
}
