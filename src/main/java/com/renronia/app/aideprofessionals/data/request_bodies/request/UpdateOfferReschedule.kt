/*
 * Updates an offer by id; unlike the offer bodies, its schedule strings and Reschedule object are
 * nullable, so they may be omitted.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

import com.renronia.app.aideprofessionals.data.models.Reschedule

class UpdateOfferReschedule (val id: String,
                             val request_id: String,
                             val status: String,
                             val mp_id: String,
                             val request_schedule_from: String?,
                             val request_schedule_to: String?,
                             val reschedule: Reschedule?)
