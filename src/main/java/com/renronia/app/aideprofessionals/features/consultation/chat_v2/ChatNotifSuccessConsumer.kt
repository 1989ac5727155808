/*
 * Success consumer for a GetChatNotifResponse. It writes a fixed "success" line and then the
 * response's toString at error level, both under the chatnotif tag.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import android.util.Log

import com.renronia.app.aideprofessionals.data.response_bodies.GetChatNotifResponse

import io.reactivex.functions.Consumer

internal object ChatNotifSuccessConsumer : Consumer<GetChatNotifResponse> {
    override fun accept(response: GetChatNotifResponse) {
        Log.e("chatnotif","success")
        Log.e("chatnotif",response.toString())
    }
}
