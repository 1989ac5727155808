/*
 * Response carrying a nullable CancellationFeePayload, with code and message forwarded to the
 * AideApi constructor.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.CancellationFeePayload

class GetCancellationFeeResponse (code: Int, message: String, val payload: CancellationFeePayload?):
    AideApi(code, message)
