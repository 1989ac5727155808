/*
 * Carries an offer that adds a separate vaccine_price Double next to booking_fee and mp_fee, and
 * has no clinic_name; nothing checks that any price is non-negative.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown

/**
 * Only is_discount_granted may be null.
 */
class PostRequestOfferVaccine (val mp_id: String,
                               val request_id: String,
                               val booking_fee: Double,
                               val mp_fee: Double,
                               val vaccine_price: Double,
                               val status: String,
                               val request_schedule_from: String,
                               val vaccination_single: List<VaccineBreakDown>,
                               val vaccination_multiple: List<VaccineBreakDown>,
                               val is_discount_granted: Boolean?)
