/*
 * Response with a non-nullable ForceUpdate payload, with code and message handed to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.ForceUpdate

class GetForceUpdateResponse (code: Int, message: String, val payload: ForceUpdate):
    AideApi(code, message)
