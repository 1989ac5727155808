/*
 * Hides the conversation screen's image pager and resets its open flag; the view and the flag
 * change together so the screen's state matches what is shown.
 */
package com.renronia.app.aideprofessionals.features.consultation.conversation

import android.view.View
import android.widget.RelativeLayout

import com.renronia.app.aideprofessionals.R

/**
 * Closes the full-screen image viewer, which lets Back leave the screen again.
 */
class CloseImageClickListener(private val activity: ConversationActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.findViewById<RelativeLayout>(R.id.rl_viewImages).visibility = View.GONE
        activity.isImageOpen = false
    }
}
