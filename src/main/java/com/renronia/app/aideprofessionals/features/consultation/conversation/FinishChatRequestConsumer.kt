/*
 * Receives the reloaded request, stores it on ConversationActivity, and then chooses how to close
 * the chat. If the request has a payment method and no service fee (null or 0.0), it marks the
 * request COMPLETE and ends the conversation in place. In every other case it opens
 * ChatSoapActivity with the request's fields and finishes the activity 300 ms later through
 * FinishActivityRunnable.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleRequest
import com.renronia.app.aideprofessionals.features.chatsoap.ChatSoapActivity
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus

import io.reactivex.functions.Consumer

internal class FinishChatRequestConsumer(val listener: FinishChatDialogClickListener) : Consumer<GetSingleRequest> {
    override fun accept(response: GetSingleRequest) {
        Log.e("profileViews", "success")
        // The request is replaced first, so the check below and every bundle value read the fresh
        // payload.
        listener.clickListener.activity.request = response.payload

        // Examples: a non-empty payment_method with service_fee 0.0 or null completes the chat
        // here. An empty or null payment_method goes to ChatSoapActivity whatever the fee is, as
        // does a non-empty payment_method with a fee of 25.0.
        if(!listener.clickListener.activity.request.payment_method.isNullOrEmpty() && (listener.clickListener.activity.request.fees?.service_fee == 0.0 || listener.clickListener.activity.request.fees?.service_fee == null)) {
            listener.clickListener.activity.updateRequestChatStatus(ConsultationStatus.COMPLETE.toString())
            listener.clickListener.activity.endConversation()
        } else {
            // FinishActivityRunnable reaches the same activity through
            // listener.clickListener.activity, and it runs after this method returns.
            Handler(Looper.getMainLooper()).postDelayed(
                FinishActivityRunnable(this),
                300
            )

            val intent = Intent(listener.clickListener.activity, ChatSoapActivity::class.java)
            val bundle = Bundle()
            // As in the dialog listener, null fields become the text "null" through toString().
            bundle.putString("request_id", listener.clickListener.activity.request.id.toString().trim())
            bundle.putString("convo_id", listener.clickListener.activity.request.conversation_id.toString().trim())
            bundle.putString("user_id", listener.clickListener.activity.request.user_id.toString().trim())
            bundle.putString("profile_id", listener.clickListener.activity.request.profile_id.toString().trim())
            bundle.putString("avatar_id", listener.clickListener.activity.request.profile?.avatar_id.toString().trim())
            bundle.putString("mp_id", listener.clickListener.activity.request.mp_id.toString().trim())
            // The cast throws if chat or reason is null or if reason is not a java.util.ArrayList.
            bundle.putStringArrayList("reason", listener.clickListener.activity.request.chat?.reason as java.util.ArrayList<String>)
            bundle.putString("need_med_cert", listener.clickListener.activity.request.chat?.request_medcert.toString().trim())
            bundle.putString("date_created", listener.clickListener.activity.request.created_at.toString().trim())
            bundle.putString("profile_name", "${listener.clickListener.activity.request.profile?.first_name.toString().trim()} ${listener.clickListener.activity.request.profile?.last_name.toString().trim()}")
            intent.putExtras(bundle)
            listener.clickListener.activity.startActivity(intent)
            listener.clickListener.activity.overridePendingTransition(R.anim.transition_in, R.anim.transition_out)
        }
    }
}
