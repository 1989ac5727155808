/*
 * Fixed set of six scope constants, whose ordinals follow the declaration order.
 */
package com.renronia.app.aideprofessionals.data.models.mp

enum class Scopes {
    DOCTOR_VISIT,
    PHYSICAL_THERAPY,
    NURSING_CARE,
    PET_GROOMING,
    PET_VACCINATION,
    DIAGNOSTIC,
}
