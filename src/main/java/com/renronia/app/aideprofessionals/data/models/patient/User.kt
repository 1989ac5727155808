/*
 * Holds a single non-null mobile number and no other fields.
 */
package com.renronia.app.aideprofessionals.data.models.patient

class User(
    val mobile_number: String,
)
