/*
 * Gson fills code and message into the AideApi base, and the vaccine list into payload.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi

/**
 * Vaccines of one vaccine type; each element only needs its name.
 */
class NewVaccinesResponse(code: Int, message: String, val payload: List<Vaccine>) : AideApi(code, message) {
    class Vaccine(val name: String)
}
