/*
 * Calendar-view decorator that paints a filled oval in the calendar_today color behind one day,
 * which is the current day until setDate replaces it.
 */
package com.renronia.app.aideprofessionals.helper

import android.content.Context
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import org.threeten.bp.LocalDate
import top.defaults.drawabletoolbox.DrawableBuilder

class TodayDecorator(
    private val mContext: Context
) : DayViewDecorator {
    private var date: CalendarDay = CalendarDay.today()

    override fun shouldDecorate(day: CalendarDay?): Boolean {
        // The !! throws if the calendar passes a null day; only the day equal to the stored date
        // is decorated.
        return day!! == date
    }

    override fun decorate(view: DayViewFacade?) {
        // A new drawable is built on every decorate call.
        val drawable = DrawableBuilder()
            .oval()
            .solidColor(ContextCompat.getColor(mContext, R.color.calendar_today))
            .build()
        view!!.setBackgroundDrawable(
            drawable
        )
    }

    fun setDate(date: LocalDate) {
        this.date = CalendarDay.from(date)
    }

}
