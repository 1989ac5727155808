/*
 * Pairs a conversation_id with an author_id, both non-null strings.
 */
package com.renronia.app.aideprofessionals.data.request_bodies

class UpdateUnreads (
        val conversation_id: String,
        val author_id: String
)
