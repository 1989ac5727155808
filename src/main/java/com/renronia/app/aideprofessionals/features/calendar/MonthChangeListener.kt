/*
 * Writes the visible month's name and year, taken from the default locale's DateFormatSymbols,
 * into a TextView whenever the calendar changes month.
 */
package com.renronia.app.aideprofessionals.features.calendar

import android.widget.TextView

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener

import java.text.DateFormatSymbols

open class MonthChangeListener(private val tv_monthYear: TextView) : OnMonthChangedListener {

    private val months: Array<String> = DateFormatSymbols().months

    override fun onMonthChanged(mcv: MaterialCalendarView?, calendarDay: CalendarDay?) {
        // CalendarDay months count from 1 here, so month 3 reads months[2], the third name; the !!
        // throws if no day is passed.
        val month = calendarDay!!.month
        val year = calendarDay.year
        tv_monthYear.text = StringBuilder().append(months[month - 1]).append(" ").append(year)
    }
}
