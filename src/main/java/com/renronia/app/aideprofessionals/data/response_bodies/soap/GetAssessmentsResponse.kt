/*
 * Response wrapper that passes code and message to AideApi and carries a non-null list of strings.
 */
package com.renronia.app.aideprofessionals.data.response_bodies.soap

import com.renronia.app.aideprofessionals.data.models.AideApi

class GetAssessmentsResponse(code: Int, message: String, val payload: List<String>) : AideApi(code, message)
