/*
 * Holds one page of request offers, their total count and the cancellation policy text.
 */
package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.RequestOffer

class AppointmentsPayload(
        val total: Int,
        val data: List<RequestOffer>?,
        val page: Int,
        val cancellation_policy: String?
)
