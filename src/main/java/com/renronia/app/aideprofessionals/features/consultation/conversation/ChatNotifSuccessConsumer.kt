/*
 * A stateless singleton that logs a received GetChatNotifResponse's string form at error level
 * under "chatnotif", after a fixed "success" line.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.util.Log

import com.renronia.app.aideprofessionals.data.response_bodies.GetChatNotifResponse

import io.reactivex.functions.Consumer

internal object ChatNotifSuccessConsumer : Consumer<GetChatNotifResponse> {
    override fun accept(t: GetChatNotifResponse) {
        Log.e("chatnotif", "success")
        Log.e("chatnotif", t.toString())
    }
}
