/*
 * Holds a nullable list of notifications with total count and current page number.
 */
package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.notification.Notification

class NotificationPayload(
        val total : Int,
        val data: List<Notification>?,
        val current_page : Int
)
