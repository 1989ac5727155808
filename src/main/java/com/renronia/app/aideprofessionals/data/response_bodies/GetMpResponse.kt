/*
 * Response for a MedicalProfessional that may be null, with code and message kept by AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.mp.MedicalProfessional

class GetMpResponse(code: Int, message: String, val payload: MedicalProfessional?):
    AideApi(code, message) {
}
