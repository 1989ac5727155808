/*
 * Response wrapper that passes code and message to AideApi and carries a non-null User.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.patient.User

class GetUserResponse(code: Int, message: String, val payload: User) : AideApi(code, message)
