/*
 * Gson body that names one slot by id with its is_taken value; both fields are nullable.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TimeSlotUpdate (

    @SerializedName("is_taken")
    @Expose
    var is_taken: Int?,

    @SerializedName("id")
    @Expose
    val id: String?

    )
