/*
 * Response shape whose payload, code and message may each be null.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

class MedcorCreateRequestResponse (
    val payload: String?,
    val code: Int?,
    val message: String?
)
