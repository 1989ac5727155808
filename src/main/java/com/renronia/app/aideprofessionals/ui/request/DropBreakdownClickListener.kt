/*
 * Toggles a section between visible and gone. Anything that is not VISIBLE, including INVISIBLE,
 * counts as hidden and gets opened. The view argument is ignored, so one instance serves whatever
 * view it is set on.
 */
package com.renronia.app.aideprofessionals.ui.request

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.renronia.app.aideprofessionals.R

/**
 * Arrow of the vaccine price breakdown: each tap shows or hides the breakdown rows and turns the
 * arrow to match.
 */
class DropBreakdownClickListener(private val content: LinearLayout, private val arrow: ImageView) : View.OnClickListener {
    override fun onClick(view: View) {
        if (content.visibility == View.VISIBLE) {
            content.visibility = View.GONE
            arrow.setImageResource(R.drawable.ic_arrow_down_24)
        } else {
            content.visibility = View.VISIBLE
            arrow.setImageResource(R.drawable.ic_arrow_up_24)
        }
    }
}
