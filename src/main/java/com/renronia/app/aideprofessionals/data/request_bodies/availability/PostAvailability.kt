/*
 * Holds one availability slot as four strings, with no format checks.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.availability

class PostAvailability (val mp_id: String,
                        val date: String,
                        val time_from: String,
                        val time_to: String)
