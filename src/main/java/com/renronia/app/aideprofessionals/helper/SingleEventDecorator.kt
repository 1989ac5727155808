/*
 * Acts as a day decorator for days with a single event: each matching day gets one black DotSpan
 * of radius 5 under its date.
 */
package com.renronia.app.aideprofessionals.helper

import android.graphics.Color

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan

class SingleEventDecorator(singleEventDates: Collection<CalendarDay>) : DayViewDecorator {
    /**
     * Copied into a HashSet, so later changes to the caller's collection don't affect decoration
     * and each per-day lookup is constant time.
     */
    private val single: HashSet<CalendarDay> = HashSet(singleEventDates)

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        return single.contains(day)
    }

    override fun decorate(view: DayViewFacade?) {
        view?.addSpan(DotSpan(5F, Color.BLACK))
    }

}
