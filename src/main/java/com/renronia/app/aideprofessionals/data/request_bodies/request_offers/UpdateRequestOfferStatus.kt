/*
 * Bundles an id and a status with mp_id and request_id, all four as required read-only strings.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request_offers

class UpdateRequestOfferStatus (
    val id: String,
    val mp_id: String,
    val status:String,
    val request_id: String){
}
