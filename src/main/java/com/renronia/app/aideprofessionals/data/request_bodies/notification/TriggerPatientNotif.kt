/*
 * Holds request_id and user_id strings; both are required and read-only.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.notification

class TriggerPatientNotif (val request_id: String,
                           val user_id: String)
