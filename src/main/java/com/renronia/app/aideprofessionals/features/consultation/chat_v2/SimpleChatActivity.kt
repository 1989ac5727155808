/*
 * Reuses all of the video consultation chat screen's behaviour and changes only the layout id that
 * the parent screen inflates.
 */
package com.renronia.app.aideprofessionals.features.consultation.chat_v2

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.video_chat.chat.VideoConsultChatActivity

/**
 * The chat of a confirmed video consultation without the call, opened from the request screen.
 */
class SimpleChatActivity : VideoConsultChatActivity() {
    override val layoutId: Int = R.layout.activity_simple_chat
}
