/*
 * Holds three nullable string lists and a nullable revamp string.
 */
package com.renronia.app.aideprofessionals.data.response_bodies.medcor_requests

class MedCorDiagnostic (
    val individual_test: List<String>?,
    val lab_packages: List<String>?,
    val request_form: List<String>?,
    val revamp: String?
)
