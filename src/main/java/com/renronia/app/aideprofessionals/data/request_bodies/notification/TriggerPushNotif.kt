/*
 * Carries a target, a message text and a user_id, all as non-null strings.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.notification

class TriggerPushNotif (val to: String,
                        val message: String,
                        val user_id: String)
