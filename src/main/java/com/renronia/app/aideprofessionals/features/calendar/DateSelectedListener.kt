/*
 * Keeps the today decorator in step with selection: picking today removes it, and picking any
 * other day adds it back. The selected flag is not read, so a deselection takes the same branch as
 * a selection.
 */
package com.renronia.app.aideprofessionals.features.calendar

import android.os.Handler
import android.os.Looper

import com.renronia.app.aideprofessionals.helper.calendar.TodayDecorator
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

class DateSelectedListener(private val todayDecorator: TodayDecorator) : OnDateSelectedListener {
    override fun onDateSelected(
        mcv: MaterialCalendarView,
        calendarDay: CalendarDay,
        selected: Boolean
    ) {
        if(calendarDay == CalendarDay.today()) {
            // The removal is posted to the main looper 300 ms later, so it runs after this
            // callback has returned.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    mcv.removeDecorator(todayDecorator)
                }
            }, 300)
        } else
            mcv.addDecorator(todayDecorator)
    }

}
