/*
 * Like the inquiry update body, but it also requires a conversation_id string.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

class UpdateRequestMpId (val id: String,
                         val status: String,
                         val mp_id: String,
                         val conversation_id: String)
