/*
 * Holds nullable dxc_valid text, an administration_only integer and a vaccines list.
 */
package com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests

class MedCorVaccination (
    val dxc_valid: String?,
    val administration_only: Int?,
    val vaccines: List<String>?
)
