/*
 * Sets up a MaterialCalendarView. It hides the built-in top bar, lets the height follow the
 * month's rows, sets weekday labels from resources, and writes the current month and year into a
 * separate TextView. Nothing takes effect until initialize is called.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context
import android.widget.TextView

import com.renronia.app.aideprofessionals.R
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import java.text.DateFormatSymbols
import java.util.Calendar

class MpCalendar(val mContext: Context, val mcv_calendar: MaterialCalendarView, val tv_monthYear: TextView, var isRequest: Boolean = false /* true if request screen*/) {

    fun initialize() {
        val today = TodayDecorator(mContext)

        mcv_calendar.setTopbarVisible(false)
        mcv_calendar.isDynamicHeightEnabled = true
        mcv_calendar.setWeekDayLabels(mContext.resources.getStringArray(R.array.weekdays))

        // Today's highlight is added only when not on the request screen.
        if(!isRequest) {
            mcv_calendar.addDecorator(today)
        }

        val sb = StringBuilder()
        // Month names come from the default locale and are indexed by the zero-based
        // Calendar.MONTH. The label always shows today's month, not whichever month the calendar
        // is displaying.
        val monthsOfTheYear = DateFormatSymbols().months
        val today1 = Calendar.getInstance()
        sb.append(monthsOfTheYear[today1[Calendar.MONTH]]).append(" ").append(today1[Calendar.YEAR])
        tv_monthYear.text = sb
    }
}
