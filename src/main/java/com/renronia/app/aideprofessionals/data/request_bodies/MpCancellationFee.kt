package com.renronia.app.aideprofessionals.data.request_bodies

/**
 * Pairs an mp_id with a request_id; neither may be null.
 */
class MpCancellationFee(
    val mp_id: String,
    val request_id: String
)
