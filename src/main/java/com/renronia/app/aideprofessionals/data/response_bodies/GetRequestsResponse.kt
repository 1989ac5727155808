/*
 * Response whose RequestsPayload is non-nullable, with code and message handed to the AideApi
 * base.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.RequestsPayload

class GetRequestsResponse(code: Int, message: String, val payload: RequestsPayload):
    AideApi(code, message) {
}
