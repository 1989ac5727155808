/*
 * Disables every calendar day before a cutoff date, which starts as today and can be moved with
 * setDate; shouldDecorate picks the days and decorate only marks them disabled.
 */
package com.renronia.app.aideprofessionals.ui.reschedule

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.renronia.app.aideprofessionals.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import org.threeten.bp.LocalDate

class DisablePastDaysDecorator(context: Activity) : DayViewDecorator {

    private var date: CalendarDay? = null
    private var drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.circle_gray)

    init {
        date = CalendarDay.today()

    }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        // The check is strictly earlier, so the cutoff day itself stays selectable; with a cutoff
        // on the 10th, the 9th is disabled and the 10th is not.
        return day.isBefore(date!!)

    }

    override fun decorate(view: DayViewFacade) {
        view.setDaysDisabled(true)
    }

    fun setDate(date: LocalDate) {
        this.date = CalendarDay.from(date)
    }
}
