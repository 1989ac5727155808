/*
 * Logs each GetChatNotifResponse it receives under the "chatnotif" tag, at error level, as a fixed
 * "success" line followed by the response's string form.
 */
package com.renronia.app.aideprofessionals.features.consultation.medcor.chat_util

import android.util.Log
import com.renronia.app.aideprofessionals.data.response_bodies.GetChatNotifResponse
import io.reactivex.functions.Consumer

internal object ChatNotifSuccessConsumer : Consumer<GetChatNotifResponse> {
    override fun accept(t: GetChatNotifResponse) {
        Log.e("chatnotif", "success")
        Log.e("chatnotif", t.toString())
    }
}
