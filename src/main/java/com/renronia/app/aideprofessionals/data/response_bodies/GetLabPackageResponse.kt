/*
 * Response for one lab package that may be null, with code and message passed to AideApi.
 */
package com.renronia.app.aideprofessionals.data.response_bodies

import com.renronia.app.aideprofessionals.data.models.AideApi
import com.renronia.app.aideprofessionals.data.models.diagnostic.LabPackage

class GetLabPackageResponse (code: Int, message: String, val payload: LabPackage?):
    AideApi(code, message)
