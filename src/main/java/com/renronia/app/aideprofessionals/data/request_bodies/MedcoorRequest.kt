/*
 * Bundles the data for one request: its type, user and profile ids, schedule window, address,
 * payment details, fees, discount and promo code. It also holds one optional sub-object for each
 * service kind: doctor visit, vaccination, diagnostic or covid test.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

import com.renronia.app.aideprofessionals.data.models.Address
import com.renronia.app.aideprofessionals.data.models.Fees
import com.renronia.app.aideprofessionals.data.models.request_types.CovidTest
import com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests.MedCorDiagnostic
import com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests.MedCorDoctorVisit
import com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests.MedCorVaccination

/**
 * Only type is non-null. status, schedule_from and schedule_to are var, so they can be reassigned
 * after the object is built, while every other field stays fixed.
 */
class MedcoorRequest(
        val type: String,
        var status:String?,
        val user_id: String?,
        var schedule_from: String?,
        var schedule_to: String?,
        val address: Address?,
        val note_to_mp: String?,
        val payment_method: String?,
        val fees: Fees?,
        val discount: Double?,
        val profile_id: String?,
        val doctor_visit: MedCorDoctorVisit?,
        val vaccination: MedCorVaccination?,
        val diagnostic: MedCorDiagnostic?,
        val covid_test: CovidTest?,
        val promo_code: String?,
        val follow_up: Int?,
        val conversation_id: String?,
        val tag: List<String>?,
        val mp_id: String?
)
