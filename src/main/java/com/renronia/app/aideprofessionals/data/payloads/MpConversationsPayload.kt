/*
 * Holds a page number, total count and a nullable list of conversations.
 */
package com.renronia.app.aideprofessionals.data.payloads

import com.renronia.app.aideprofessionals.data.models.fitness_coach.Conversation

class MpConversationsPayload(
        val total:Int,
        val data : List<Conversation>?,
        val page:Int
)
