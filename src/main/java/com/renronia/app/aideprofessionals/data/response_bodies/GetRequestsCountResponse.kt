/*
 * Response with a nullable list of DateCountPayload entries, where the list itself may be null and
 * not just its items.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.DateCountPayload

class GetRequestsCountResponse (code: Int, message: String, val payload: List<DateCountPayload>?):
    AideApi(code, message)
