/*
 * Data class with a single string payload and no AideApi base.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

data class GetChatNotifResponse (
    val payload: String,
)
