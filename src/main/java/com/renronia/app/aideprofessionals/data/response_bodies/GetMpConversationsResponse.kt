/*
 * Response whose payload is a non-nullable MpConversationsPayload, with code and message passed up
 * to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.MpConversationsPayload

class GetMpConversationsResponse (code: Int, message: String, val payload: MpConversationsPayload):
    AideApi(code, message)
