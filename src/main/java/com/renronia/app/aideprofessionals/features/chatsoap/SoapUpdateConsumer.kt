/*
 * Runs after the SOAP record post succeeds and sends a second request that sets the consultation's
 * request status to COMPLETE. The outcome goes to the success and failure consumers. Each receives
 * this object so it can reach the activity and the progress dialog. The request runs on the IO
 * scheduler, and results arrive on the main thread.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.app.ProgressDialog
import android.util.Log
import com.renronia.app.aideprofessionals.data.request_bodies.request.UpdateRequestStatus
import com.renronia.app.aideprofessionals.features.consultation.ConsultationStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

internal class SoapUpdateConsumer(val activity: ChatSoapActivity, val progressDialog: ProgressDialog): Consumer<ResponseBody> {

    // region Update Success

    override fun accept(t: ResponseBody?) {
        Log.e("W-T", "post soap success : " + activity.strRequestID)
        // strRequestID!! throws a NullPointerException if the activity has no request ID when this
        // success callback fires.
        activity.cd.add(
            activity.apiPro.updateRequestStatus(
                UpdateRequestStatus(
                    activity.strRequestID!!,
                    ConsultationStatus.COMPLETE.toString()
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SoapUpdateSuccessConsumer(this),
                    SoapUpdateFailureConsumer(
                        this
                    )
                )
        )
    }

    // endregion

}
