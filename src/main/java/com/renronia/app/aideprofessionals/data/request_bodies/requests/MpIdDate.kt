/*
 * Open base holding mp_id, date and tier_id as read-only strings; CountBody subclasses it and
 * fixes tier_id to empty.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.requests

open class MpIdDate(
    val mp_id: String,
    val date:String,
    val tier_id:String) {
}
