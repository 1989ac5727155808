/*
 * Highlights one calendar day, today unless setDate picks another, by giving it the current_day_bg
 * background and white text; shouldDecorate picks the day and decorate styles it.
 */
package com.renronia.app.aideprofessionals.ui.reschedule

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import org.threeten.bp.LocalDate

class CurrentDayDecorator(context: Activity) : DayViewDecorator {

    private var date: CalendarDay?
    private var drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.current_day_bg)


    init {
        this.date = CalendarDay.today()

    }

    /**
     * Matches only the one stored day; the null check covers the nullable field, which init sets
     * to today and setDate replaces.
     */
    override fun shouldDecorate(day: CalendarDay): Boolean {
        return date != null && day == date
    }

    override fun decorate(view: DayViewFacade) {
        // The drawable is looked up once in the constructor, and the !! throws here if that lookup
        // returned null.
        view.setBackgroundDrawable(drawable!!)
        view.addSpan(ForegroundColorSpan(Color.WHITE))
    }

    fun setDate(date: LocalDate) {
        this.date = CalendarDay.from(date)
    }
}
