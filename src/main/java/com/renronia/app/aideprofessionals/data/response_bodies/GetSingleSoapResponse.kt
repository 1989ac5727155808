/*
 * Response with a nullable SoapResponse payload, with code and message passed to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.soap.SoapResponse

class GetSingleSoapResponse(code: Int, message: String, val payload: SoapResponse?):
    AideApi(code, message) {
}
