/*
 * Carries an offer on a request: two fees as Doubles, a status, a schedule start, a clinic name,
 * and lists of single and multiple vaccine breakdowns.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown

/**
 * Both vaccine lists are required but may be empty; only is_discount_granted may be null.
 */
class PostRequestOffer (val mp_id: String,
                        val request_id: String,
                        val booking_fee: Double,
                        val mp_fee: Double,
                        val status: String,
                        val request_schedule_from: String,
                        val clinic_name: String,
                        val vaccination_single: List<VaccineBreakDown>,
                        val vaccination_multiple: List<VaccineBreakDown>,
                        val is_discount_granted: Boolean?)
