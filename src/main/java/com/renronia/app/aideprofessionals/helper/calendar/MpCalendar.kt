/*
 * Sets up a calendar view. It hides the top bar, enables dynamic height, applies weekday labels
 * from resources, adds a today highlight unless isRequest is set, and writes the current month and
 * year into a separate text view.
 */
package com.renronia.app.aideprofessionals.helper.calendar

import android.content.Context
import android.widget.TextView
import com.renronia.app.aideprofessionals.R
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.text.DateFormatSymbols
import java.util.Calendar

class MpCalendar(
    val mContext: Context,
    val mcv_calendar: MaterialCalendarView,
    val tv_monthYear: TextView,
    var isRequest : Boolean = false
) {

    fun initialize(){
        val decorator = TodayDecorator(mContext)

        mcv_calendar.setTopbarVisible(false)

        mcv_calendar.setDynamicHeightEnabled(true)

        mcv_calendar.setWeekDayLabels(
            mContext.resources.getStringArray(
                R.array.weekdays
            )
        )

        if (!isRequest){
            mcv_calendar.addDecorator(decorator)
        }

        // The Calendar month index is zero-based, which matches the DateFormatSymbols months
        // array, so January maps to months[0].
        val calendar = Calendar.getInstance()
        tv_monthYear.text = StringBuilder(
            "${DateFormatSymbols().months[calendar[Calendar.MONTH]]} ${
                calendar[Calendar.YEAR]
            }"
        )
    }

}
