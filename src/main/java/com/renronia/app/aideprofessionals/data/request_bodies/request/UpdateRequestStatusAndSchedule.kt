/*
 * Adds schedule_from and schedule_to strings to an id and status; is_discount_granted defaults to
 * null and stays mutable.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

class UpdateRequestStatusAndSchedule (
    val id: String,
    val status: String,
    val schedule_to : String,
    val schedule_from : String,
    var is_discount_granted: Boolean? = null
){}
