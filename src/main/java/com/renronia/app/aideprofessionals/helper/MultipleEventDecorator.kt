/*
 * Acts as a day decorator for days with several events: each day in the given set gets a black
 * TwoDotSpan.
 */
package com.renronia.app.aideprofessionals.helper

import android.graphics.Color

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class MultipleEventDecorator(multiEventDates: Collection<CalendarDay>) : DayViewDecorator {
    /**
     * Copied into a HashSet, so each lookup during rendering is constant time. Matching relies on
     * CalendarDay equality, and a null day never matches.
     */
    private val multiple: HashSet<CalendarDay> = HashSet(multiEventDates)

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        return multiple.contains(day)
    }

    override fun decorate(view: DayViewFacade?) {
        view?.addSpan(TwoDotSpan(5F, Color.BLACK))
    }

}
