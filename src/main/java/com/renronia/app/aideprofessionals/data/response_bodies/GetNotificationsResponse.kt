/*
 * Response carrying a nullable NotificationsPayload, which callers must handle, while AideApi
 * receives code and message.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.payloads.NotificationsPayload

class GetNotificationsResponse(code: Int, message: String, val payload: NotificationsPayload?):
    AideApi(code, message) {
}
