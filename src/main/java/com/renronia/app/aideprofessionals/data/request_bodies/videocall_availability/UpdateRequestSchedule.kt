/*
 * Gson body for rescheduling a request. The Kotlin names differ from the JSON keys: schedule_to is
 * sent as new_end_date and schedule_from as new_start_date, alongside id and status.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateRequestSchedule (
    @SerializedName("id")
    @Expose
    val id: String,

    @SerializedName("new_end_date")
    @Expose
    val schedule_to: String,

    @SerializedName("new_start_date")
    @Expose
    val schedule_from: String,
    @SerializedName("status")
    @Expose
    val status: String
)
