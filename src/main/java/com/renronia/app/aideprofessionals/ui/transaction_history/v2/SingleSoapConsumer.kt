/*
 * Handles a successful single-SOAP response by logging it and its payload as JSON, then passing it
 * to SingleSoapUiUpdate.
 */
package com.renronia.app.aideprofessionals.ui.transaction_history.v2

import android.util.Log
import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.response_bodies.GetSingleSoapResponse
import com.google.gson.Gson
import io.reactivex.functions.Consumer

/**
 * The request is kept so the UI step can store the payload on it and launch a viewer.
 */
internal class SingleSoapConsumer(
    val activity: TransactionHistoryV2Activity, val request: Request
): Consumer<GetSingleSoapResponse> {
    override fun accept(t: GetSingleSoapResponse) {
        Log.e("getSoapSingle", "success")
        Log.e("getSoapSingle", "data = ${Gson().toJson(t.payload)}")

        // Runs the UI change on the activity's UI thread, whatever thread delivered the response.
        activity.runOnUiThread(SingleSoapUiUpdate(this, t))
    }
}
