/*
 * Wraps a list of cancellation fees with a total; both may be null.
 */
package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.CancellationFee

class CancellationFeePayload(val total : Int? ,val data : List<CancellationFee>?)
