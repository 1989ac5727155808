/*
 * API response wrapping a nullable list of lab packages, with code and message handed to the
 * AideApi base.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.diagnostic.LabPackage

class GetAllLabPackageResponse (code: Int, message: String, val payload: List<LabPackage>?):
    AideApi(code, message)
