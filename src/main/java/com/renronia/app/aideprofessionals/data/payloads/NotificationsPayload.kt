/*
 * Same shape as NotificationPayload: total, current page and a nullable notification list.
 */
package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.notification.Notification

class NotificationsPayload(
        val total:Int,
        val data: List<Notification>?,
        val current_page : Int
)
