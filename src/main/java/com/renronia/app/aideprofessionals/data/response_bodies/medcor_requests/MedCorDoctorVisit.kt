/*
 * Holds nullable reason strings plus a required budget_range_from and budget_range_to pair.
 */
package com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests

class MedCorDoctorVisit (
    val reason: List<String>?,
    val budget_range_from: Double,
    val budget_range_to: Double
)
