/*
 * Declares five enum constants; each constant's name() returns its identifier exactly as written.
 */
package com.renronia.app.aideprofessionals.data.enums

enum class FirebaseTopics {
    v3_doctors,
    v3_pt,
    v3_nurses,
    v3_labs,
    v3_vets
}
