/*
 * Response holding a non-nullable list of Profession items, with code and message forwarded to
 * AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.mp.Profession

class GetProfessionsResponse(code: Int, message: String, val payload: List<Profession>):
    AideApi(code, message) {
}
