/*
 * Carries an id, a status and a reschedule range as strings; its discount flag defaults to null
 * and, as a var, can be set later.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

class UpdateRequestReschedule (val id: String,
                               val status: String,
                               val reschedule_to: String,
                               val reschedule_from: String,
                               var is_discount_granted: Boolean? = null)
