/*
 * Response carrying a RequestOffer that may be null, with code and message passed to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.RequestOffer

class GetRequestOfferResponse (code: Int, message: String, val payload: RequestOffer?):
    AideApi(code, message)
