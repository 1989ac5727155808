/*
 * Wraps a single required offer_id string as its only field.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.request_offers

class OfferId (
    val offer_id: String){
}
