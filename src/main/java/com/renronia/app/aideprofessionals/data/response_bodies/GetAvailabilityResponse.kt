/*
 * Response holding a non-nullable list of Availability items, with code and message passed to
 * AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.Availability

class GetAvailabilityResponse (code: Int, message: String, val payload: List<Availability>):
    AideApi(code, message)
