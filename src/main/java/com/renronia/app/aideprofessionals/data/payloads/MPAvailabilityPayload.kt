package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.request_bodies.videocall_availability.MPAvailability

/**
 * Model class as a payload sent by the server for mp availability
 */
class MPAvailabilityPayload(val id:String,
                            val created_at: String,
                            val mp_availability: List<MPAvailability>?,
                            val mp_id: String,
                            val mp_name:String,
                            val reg_no:String,
                            val updated_at: String)
