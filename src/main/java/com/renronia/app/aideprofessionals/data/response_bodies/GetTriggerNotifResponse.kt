/*
 * Response wrapper that passes code and message to AideApi and carries a nullable
 * TriggerPatientNotifPayload.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.TriggerPatientNotifPayload

class GetTriggerNotifResponse(code: Int, message: String, val payload: TriggerPatientNotifPayload?) : AideApi(code, message)
