package com.renronia.app.aideprofessionals.data.payloads

/**
 * Result of a patient-notification trigger; message is the text that was sent.
 */
class TriggerPatientNotifPayload(val message: String)
