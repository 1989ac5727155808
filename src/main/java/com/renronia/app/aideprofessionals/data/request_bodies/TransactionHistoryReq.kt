/*
 * Groups an mp_id, a type and a date string; all are required.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class TransactionHistoryReq(
    val mp_id: String,
    val type: String,
    val date: String
)
