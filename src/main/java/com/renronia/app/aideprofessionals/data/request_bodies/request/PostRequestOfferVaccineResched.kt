/*
 * Combines the vaccine and reschedule offer shapes: three Double prices, a schedule range as two
 * strings, a Reschedule object and both vaccine lists.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

import com.renronia.app.aideprofessionals.data.models.Reschedule
import com.renronia.app.aideprofessionals.data.models.vaccine_breakdown.VaccineBreakDown

/**
 * Every property is a val, so an instance cannot change after construction; only
 * is_discount_granted accepts null, and nothing checks that the start comes before the end.
 */
class PostRequestOfferVaccineResched (val mp_id: String,
                                      val request_id: String,
                                      val booking_fee: Double,
                                      val mp_fee: Double,
                                      val vaccine_price: Double,
                                      val status: String,
                                      val request_schedule_from: String,
                                      val request_schedule_to: String,
                                      val reschedule: Reschedule,
                                      val vaccination_single: List<VaccineBreakDown>,
                                      val vaccination_multiple: List<VaccineBreakDown>,
                                      val is_discount_granted: Boolean?)
