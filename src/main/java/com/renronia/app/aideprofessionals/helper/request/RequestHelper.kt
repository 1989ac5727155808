/*
 * The maintenance fee is 20% of the amount, so 150.0 gives 30.0.
 */
package com.renronia.app.aideprofessionals.helper.request

class RequestHelper {
    companion object {
        val maintenanceFee: (amount: Double) -> Double = { it * 0.2 }
    }
}
