/*
 * Response wrapping one non-nullable Request, forwarding code and message to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.Request

class GetSingleRequest(code: Int, message: String, val payload: Request):
    AideApi(code, message) {
}
