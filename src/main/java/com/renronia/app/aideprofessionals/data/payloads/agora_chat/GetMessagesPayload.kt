package com.renronia.app.aideprofessionals.data.payloads.agora_chat

/**
 * Model class for storing the messages in chat section
 */
class GetMessagesPayload(
    var messages: List<MessageHistory>
)
