/*
 * Starts the slide-down animation on the viewer layout and sets it GONE on the same click. It then
 * re-enables the activity's toolbar.
 */
package com.renronia.app.aideprofessionals.features.consultation

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import com.renronia.app.aideprofessionals.R

/**
 * Slides the attachment and ID viewer away and gives the toolbar back.
 */
class CloseSeniorVcClickListener(private val activity: VideoConsultRequestActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val viewer = activity.findViewById<RelativeLayout>(R.id.rl_idsForDiscountVC)
        viewer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down))
        viewer.visibility = View.GONE
        activity.toolbar.isEnabled = true
    }
}
