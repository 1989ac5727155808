package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.AideApi

/**
 * Payload which has the result of the api as a String
 */
class StringPayload(code: Int, message: String, val payload: String?) : AideApi(code, message)
