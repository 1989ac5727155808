package com.renronia.app.aideprofessionals.data.request_bodies.request

/**
 * Same fields as UpdateRequestStatus, for the same endpoint.
 */
class UpdateRequestStatus2 (
    val id: String,
    val status: String,
    var is_discount_granted: Boolean? = null
)
