/*
 * Response with a non-nullable MPAvailabilityPayload, forwarding code and message to the AideApi
 * base class.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.MPAvailabilityPayload

class GetMpAvailabilityResponse(code: Int, message: String, val payload: MPAvailabilityPayload):
    AideApi(code, message) {
}
