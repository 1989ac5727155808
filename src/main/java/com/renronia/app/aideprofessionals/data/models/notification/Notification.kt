/*
 * Holds one notification's id, read value, short message, Data payload and creation time.
 */
package com.renronia.app.aideprofessionals.data.models.notification

class Notification (
    val id: String?,
    val read: Int?,
    val short_msg: String?,
    val data: Data?,
    val created_at: String?
)
