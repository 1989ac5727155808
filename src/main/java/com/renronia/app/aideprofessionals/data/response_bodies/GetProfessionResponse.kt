/*
 * Response for a single Profession that may be null, with code and message passed to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.mp.Profession

class GetProfessionResponse (code: Int, message: String, val payload: Profession?):
    AideApi(code, message)
