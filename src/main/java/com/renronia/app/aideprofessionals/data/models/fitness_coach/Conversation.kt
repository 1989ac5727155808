/*
 * Groups a chat thread's identifiers and timestamps with its optional request and last message;
 * the user profile is the only field that must be non-null when one is built.
 */
package com.renronia.app.aideprofessionals.data.models.fitness_coach

import com.renronia.app.aideprofessionals.data.models.Request
import com.renronia.app.aideprofessionals.data.models.patient_profile.PatientProfile
import com.renronia.app.aideprofessionals.data.payloads.agora_chat.MessageHistory

class Conversation (
    val id: String?,
    val created_at: String?,
    val updated_at: String?,
    val mp_id: String?,
    val user_id: String?,
    val request_id: String?,

    val request: Request?,
    val last_message: MessageHistory?,
    val user: PatientProfile
        )
