package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.AideApi

/**
 * Payload which has the result of the api as a Float
 */
class FloatPayload(code: Int, message: String, val payload : Float?) : AideApi(code, message)
