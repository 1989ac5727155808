/*
 * Response whose code and message go to AideApi and whose payload is a non-nullable
 * AppointmentsPayload.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.AppointmentsPayload

class GetAppointmentsResponse(code: Int, message: String, val payload: AppointmentsPayload):
    AideApi(code, message) {
}
