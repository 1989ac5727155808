/*
 * Runs on the UI thread after a single-SOAP response and stores the payload on the request. It
 * then shows the patient record row and sets its click handler. The click picks a viewer from the
 * request type and passes the request as a Parcelable extra.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.renronia.app.aideprofessionals.data.Constants
import com.renronia.app.aideprofessionals.data.models.chatsoap.ChatSoapViewer
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleSoapResponse
import com.renronia.app.aideprofessionals.features.soap.SoapActivity

internal class SingleSoapUiUpdate(
    private val consumer: SingleSoapConsumer, private val response: GetSingleSoapResponse
): Runnable {
    override fun run() {
        consumer.request.soap = response.payload

        consumer.activity.ll_goToPatientRecord.visibility = View.VISIBLE
        // The type is read when the row is clicked, not when the handler is set. A type that
        // matches none of the three branches does nothing.
        consumer.activity.ll_goToPatientRecord.setOnClickListener {
            when {
                // The match is exact and case sensitive, so a type that differs only in case falls
                // through.
                consumer.request.type.equals(Constants.REQ_TYPE_DOCTOR_VISIT, ignoreCase = false) -> {

                    val intent = Intent(consumer.activity.mContext, SoapActivity::class.java)
                    intent.putExtra(Constants.REQUEST, consumer.request as Parcelable)
                    // Only SoapActivity gets the "view" mode extra; ChatSoapViewer gets just the
                    // request.
                    intent.putExtra("mode", "view")
                    consumer.activity.mContext.startActivity(intent)
                }
                consumer.request.type.equals("CHAT_DOCTOR", ignoreCase = false) || consumer.request.type.equals(
                    "VIDEO_CONSULT",
                    ignoreCase = false
                ) -> {

                    val intent = Intent(consumer.activity.mContext, ChatSoapViewer::class.java)
                    intent.putExtra(Constants.REQUEST, consumer.request as Parcelable)
                    consumer.activity.mContext.startActivity(intent)
                }
            }
        }
    }
}
