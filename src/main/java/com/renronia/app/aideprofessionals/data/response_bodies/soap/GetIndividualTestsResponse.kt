/*
 * Response wrapper that passes code and message to AideApi and carries a non-null mutable list of
 * IndividualTests.
 */
package com.renronia.app.aideprofessionals.data.response_bodies.soap

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.soap.IndividualTests

class GetIndividualTestsResponse (code: Int, message: String, val payload: MutableList<IndividualTests>) : AideApi(code, message) {
}
