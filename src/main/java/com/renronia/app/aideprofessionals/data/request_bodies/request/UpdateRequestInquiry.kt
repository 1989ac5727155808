/*
 * Holds an id, a status and an mp_id, all as required strings.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

class UpdateRequestInquiry (val id: String,
                            val status: String,
                            val mp_id: String)
