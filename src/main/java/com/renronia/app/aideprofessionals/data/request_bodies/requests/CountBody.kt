/*
 * Extends MpIdDate with profession_id, always passing an empty string as tier_id, so only mp_id,
 * date and profession_id vary.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.requests

class CountBody (
    mp_id: String,
    date: String,
    val profession_id: String) :
    MpIdDate(mp_id, date, "")
