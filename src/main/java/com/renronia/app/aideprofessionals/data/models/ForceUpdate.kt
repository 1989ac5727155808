package com.renronia.app.aideprofessionals.data.models

/**
 * Carries seven immutable non-null strings; version_no and build_no are kept as text rather than
 * numbers.
 */
class ForceUpdate (val id: String,
                   val type: String,
                   val status: String,
                   val url: String,
                   val platform: String,
                   val version_no: String,
                   val build_no: String)
