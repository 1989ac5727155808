/*
 * Carries an id and a status; is_discount_granted defaults to null and, being a var, can be set
 * after construction.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request

class UpdateRequestStatus (
    val id: String,
    val status: String,
    var is_discount_granted: Boolean? = null
){}
