/*
 * Response holding a non-nullable NurseTier payload, with code and message passed to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.NurseTier

class GetNurseTier (code: Int, message: String, val payload: NurseTier):
    AideApi(code, message)
