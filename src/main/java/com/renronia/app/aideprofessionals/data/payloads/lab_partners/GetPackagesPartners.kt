/*
 * Pairs the code and message handed to AideApi with an optional package list.
 */
package com.renronia.app.aideprofessionals.data.payloads.lab_partners

import com.renronia.app.aideprofessionals.data.models.AideApi

class GetPackagesPartners(code : Int, message : String, val payload : List<LabTestPackage>?) : AideApi(code, message)
