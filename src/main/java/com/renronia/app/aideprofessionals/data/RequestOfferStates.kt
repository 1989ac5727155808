/*
 * Lists the six states an offer made on a request can hold.
 */
package com.renronia.app.aideprofessionals.data

enum class RequestOfferStates {
    SENT, CONFIRMED, DECLINED, CANCELLED, EXPIRED, COMPLETE,
}
