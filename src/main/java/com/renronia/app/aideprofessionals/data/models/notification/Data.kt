/*
 * Holds three nullable identifiers carried as a notification's data payload.
 */
package com.renronia.app.aideprofessionals.data.models.notification

class Data(
    val request_id: String?,
    val avatar_id: String?,
    val offer_id: String?
)
