/*
 * Gives the video consultation its own layout on top of the shared consultation chat, puts the
 * patient's name where the remote video would be, and closes the screen when the call is ended.
 */
package com.renronia.app.aideprofessionals.features.consultation.video_chat

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.renronia.app.aideprofessionals.R
import com.renronia.app.aideprofessionals.features.consultation.video_chat.chat.VideoConsultChatActivity

/**
 * The video consultation: the call's place with the chat beside it. The patient's video and the
 * professional's camera need a device and a video renderer, so this screen shows plain
 * placeholders where they would be; the chat works as on the chat screen.
 */
class VideoChatViewActivity : VideoConsultChatActivity() {
    override val layoutId: Int = R.layout.activity_video_chat_view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, which has already set the layout and read request; a missing
        // profile or name part shows as "null".
        findViewById<TextView>(R.id.tv_remoteVideo).text =
            "${request.profile?.first_name} ${request.profile?.last_name}"
        findViewById<Button>(R.id.btn_endCall).setOnClickListener { finish() }
    }
}
