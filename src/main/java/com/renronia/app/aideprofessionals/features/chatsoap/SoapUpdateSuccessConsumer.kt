/*
 * Success handler for the status-update request: it ignores the StringPayload and posts
 * SoapUpdateSuccessRunnable to the UI thread to finish the flow.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import com.renronia.app.aideprofessionals.data.payloads.StringPayload
import io.reactivex.functions.Consumer

internal class SoapUpdateSuccessConsumer(val parent: SoapUpdateConsumer): Consumer<StringPayload> {

    // region Update Success

    override fun accept(t: StringPayload?) {
        parent.activity.runOnUiThread(
            SoapUpdateSuccessRunnable(
                this
            )
        )
    }

    // endregion

}
