package com.renronia.app.aideprofessionals.data.payloads.agora_chat

/**
 * Model class for the chat messages response
 */
class GetChatMessagesResponse (
    var code:Int,
    var message:String,
    var payload: GetMessagesPayload
)
