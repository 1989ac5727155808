/*
 * Holds one chat message with its sender, an optional image Uri, file location and audio playback
 * flags.
 */
package com.renronia.app.aideprofessionals.data.consultation

import android.net.Uri
import com.renronia.app.aideprofessionals.type.MessageType

/**
 * Only id, message, sender, status, isRead and audioDuration are non-null; every other field may
 * stay null.
 */
class Message
    (
    var id: String,
    var message: String,
    var messageType: MessageType?,
    var imageList: Uri?,
    var sender: Sender,
    var createdAt: String?,
    var status: String,
    var folderName: String?,
    var fileName: String?,
    var isPlaying: Boolean?,
    var isPaused: Boolean?,
    var isRead: Boolean,
    var audioDuration: String

)
