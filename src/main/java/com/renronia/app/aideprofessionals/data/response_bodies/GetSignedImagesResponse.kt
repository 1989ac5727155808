/*
 * Response returning a non-nullable list of strings, with code and message held by AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi

class GetSignedImagesResponse (code: Int, message: String, val payload: List<String>):
    AideApi(code, message)
