/*
 * Exposes three payment label strings as companion properties, so they can be read without an
 * instance.
 */
package com.renronia.app.aideprofessionals.data.enums

class PaymentMethods {

    companion object {
        val CASH: String = "Cash"
        val GCASH: String = "GCash"
        val CC: String = "Credit Card"
    }
}
