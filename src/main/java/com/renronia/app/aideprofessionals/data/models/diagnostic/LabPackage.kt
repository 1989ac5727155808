/*
 * Holds one lab package: its name, included tests, price and image reference.
 */
package com.renronia.app.aideprofessionals.data.models.diagnostic

class LabPackage(
    val id: String,
    val package_name: String,
    val tests: List<String>,
    val price: Float,
    val image_url: String
)
