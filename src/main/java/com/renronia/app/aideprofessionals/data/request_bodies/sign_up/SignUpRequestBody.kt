/*
 * Data class of eleven required strings, with equals, hashCode, toString and copy generated; no
 * field is nullable or defaulted, so middle_name and suffix must always be supplied.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.sign_up

data class SignUpRequestBody(
    val first_name: String,
    val middle_name: String,
    val last_name: String,
    val suffix: String,
    val mobile_number: String,
    val email_address: String,
    val profession_id: String,
    val gender: String,
    val civil_status: String,
    val birthdate: String,
    val type: String,
)
