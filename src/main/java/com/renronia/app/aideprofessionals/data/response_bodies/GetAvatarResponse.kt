/*
 * Response whose AvatarPayload may be null, so callers must check it, with code and message passed
 * to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.AvatarPayload

class GetAvatarResponse (code: Int, message: String, val payload: AvatarPayload?):
    AideApi(code, message)
