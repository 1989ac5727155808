/*
 * Holds a page of requests with total count, page number and follow-up total.
 */
package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.Request

class RequestsPayload(
        val total : Int,
        val data: List<Request>?,
        val page: Int,
        val total_follow_up: Int
)
