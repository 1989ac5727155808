/*
 * Keeps only payload, because code and message are accepted but not stored.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

class DoctorVisitSymptomsResponse (code: Int, message: String, val payload: SymptomsPayload)
