/*
 * Holds a notification's target, title, message, type and the ids of its user, request and
 * conversation.
 */
package com.renronia.app.aideprofessionals.data.consultation

class Notification(var to: String,
                   var title: String,
                   var message: String,
                   var user_id: String,
                   var request_id: String,
                   var conversation_id: String,
                   var type: String)
