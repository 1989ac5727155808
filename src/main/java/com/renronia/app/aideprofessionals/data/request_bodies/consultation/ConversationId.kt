/*
 * Holds an id, a status and a conversation id, all as required strings.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.consultation

class ConversationId (val id: String,
                      val status: String,
                      val conversation_id: String)
