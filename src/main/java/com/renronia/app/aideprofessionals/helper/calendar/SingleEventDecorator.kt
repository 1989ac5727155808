/*
 * Decorator that marks every day in a given set with one black dot of radius 5.
 */
package com.renronia.app.aideprofessionals.helper.calendar

import android.graphics.Color
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import java.util.HashSet

class SingleEventDecorator(
    singleEventDates: Collection<CalendarDay>,
) : DayViewDecorator {
    private val single: HashSet<CalendarDay> = HashSet(singleEventDates)

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        // A null day is not found in the set, so this returns false instead of throwing as
        // TodayDecorator does.
        return single.contains(
            day
        )
    }

    override fun decorate(view: DayViewFacade?) {
        view?.addSpan(DotSpan(5F, Color.BLACK))
    }
}
