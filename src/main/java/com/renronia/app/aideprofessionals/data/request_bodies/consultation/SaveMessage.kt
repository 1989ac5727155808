/*
 * Holds one message's content, conversation, author and type as required strings.
 */
package com.renronia.app.aideprofessionals.data.request_bodies.consultation

class SaveMessage (val content: String,
                   val conversation_id: String,
                   val author_id: String,
                    val message_type: String)
