/*
 * Works like CalendarAccordion's click toggle, plus a separator view that is shown while the
 * calendar is collapsed and removed from layout (GONE) while it is expanded.
 */
package com.renronia.app.aideprofessionals.features.calendar

import android.view.View
import android.widget.ImageView

import com.renronia.app.aideprofessionals.R

import net.cachapa.expandablelayout.ExpandableLayout

open class CalendarAccordionV2(val el_calendar: ExpandableLayout, val iv_upDown: ImageView, val vLine: View, val isCollapsed: Boolean): View.OnClickListener {

    init {
        // Only the icon is set up here; vLine keeps its layout visibility until the first click.
        if (!isCollapsed)
            iv_upDown.setImageResource(R.drawable.ic_down)
    }

    override fun onClick(p0: View?) {
        if(el_calendar.isExpanded) {
            el_calendar.collapse()
            iv_upDown.setImageResource(R.drawable.ic_down)
            vLine.visibility = View.VISIBLE
        } else {
            el_calendar.expand()
            iv_upDown.setImageResource(R.drawable.ic_up)
            vLine.visibility = View.GONE
        }
    }
}
