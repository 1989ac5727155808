/*
 * Response wrapper that passes code and message to AideApi and carries a non-null mutable list of
 * Medicines.
 */
package com.renronia.app.aideprofessionals.data.response_bodies.soap

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.soap.Medicines

class GetMedicinesResponse(code: Int, message: String, val payload: MutableList<Medicines>) : AideApi(code, message)
