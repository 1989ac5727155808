/*
 * Toggles an expandable calendar panel on each click and swaps an arrow icon to match. The
 * ExpandableLayout's own isExpanded state decides each toggle, while isCollapsed only affects the
 * starting icon.
 */
package com.renronia.app.aideprofessionals.features.calendar

import android.view.View
import android.widget.ImageView

import com.renronia.app.aideprofessionals.R

import net.cachapa.expandablelayout.ExpandableLayout

open class CalendarAccordion(val el_calendar: ExpandableLayout, val iv_upDown: ImageView, val isCollapsed: Boolean) : View.OnClickListener {

    init {
        if (!isCollapsed)
            iv_upDown.setImageResource(R.drawable.ic_down)
    }

    override fun onClick(view: View?) {
        if(el_calendar.isExpanded) {
            el_calendar.collapse()
            iv_upDown.setImageResource(R.drawable.ic_down)
        } else {
            el_calendar.expand()
            iv_upDown.setImageResource(R.drawable.ic_up)
        }
    }
}
