/*
 * Decorator that marks every day in a given set with two small black dots drawn by TwoDotSpan.
 */
package com.renronia.app.aideprofessionals.helper.calendar

import android.graphics.Color
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import java.util.HashSet

class MultipleEventDecorator(
    multiEventDates: Collection<CalendarDay>,
) : DayViewDecorator {
    /**
     * The dates are copied into a HashSet, so later changes to the passed collection are not seen;
     * lookups rely on CalendarDay equality.
     */
    private val multiple: HashSet<CalendarDay> = HashSet(multiEventDates)

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        return multiple.contains(
            day
        )
    }

    override fun decorate(view: DayViewFacade?) {
        view?.addSpan(TwoDotSpan(5F, Color.BLACK))
    }
}
