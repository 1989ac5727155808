/*
 * Acts as a MaterialCalendarView decorator that marks every day before today as disabled.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class PastDastDisabledDecorator(val mContext: Context) : DayViewDecorator {

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        // days before today get disabled
        val today = CalendarDay.today()
        // A null day falls back to today, and today is not after itself, so both null and today
        // stay enabled.
        return today.isAfter(day ?: CalendarDay.today())
    }

    override fun decorate(view: DayViewFacade?) {
        view?.setDaysDisabled(true)
    }
}
