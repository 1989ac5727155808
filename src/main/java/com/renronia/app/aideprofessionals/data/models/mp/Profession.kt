/*
 * Plain profession record holding scope strings and an active value; it is not Parcelable.
 */
package com.renronia.app.aideprofessionals.data.models.mp

class Profession(
    val id: String,
    val profession: String,
    val scope: List<String>,
    val active: Int,
)
