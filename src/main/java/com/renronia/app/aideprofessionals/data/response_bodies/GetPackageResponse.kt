/*
 * Same shape as GetLabPackageResponse, except that the LabPackage payload here is declared
 * non-nullable.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.diagnostic.LabPackage

class GetPackageResponse (code: Int, message: String, val payload: LabPackage):
    AideApi(code, message)
