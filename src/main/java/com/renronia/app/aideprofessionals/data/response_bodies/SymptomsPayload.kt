/*
 * Holds a list of symptom strings; the list itself may be null.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

class SymptomsPayload (
    val symptoms: List<String>?
)
