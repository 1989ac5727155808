/*
 * Carries five nullable values, so any field may be absent; credit is the only number.
 */
package com.renronia.app.aideprofessionals.data.models

class CancellationFee(val id: String?,
                      val credit: Double?,
                      val status: String?,
                      val request_id: String?,
                      val user_id: String?)
