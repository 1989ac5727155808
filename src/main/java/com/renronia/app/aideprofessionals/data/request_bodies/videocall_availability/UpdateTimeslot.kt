/*
 * Gson body that sends TimeSlotUpdate entries under the JSON key data, tagged with the mp_id they
 * belong to.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateTimeslot (

    @SerializedName("mp_id")
    @Expose
    val mp_id: String,

    @SerializedName("data")
    @Expose
    val mp_availability: List<TimeSlotUpdate>

    )
