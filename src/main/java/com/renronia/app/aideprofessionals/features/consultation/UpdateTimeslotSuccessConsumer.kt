/*
 * Ignores the StringPayload and writes one line at error level under updateTimeslot, the same tag
 * its error counterpart uses.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.util.Log

import com.renronia.app.aideprofessionals.data.payloads.StringPayload

import io.reactivex.functions.Consumer

/**
 * The slot's taken mark was saved; nothing on screen depends on it.
 */
object UpdateTimeslotSuccessConsumer : Consumer<StringPayload> {
    override fun accept(response: StringPayload) {
        Log.e("updateTimeslot", "success")
    }
}
