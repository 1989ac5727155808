/*
 * Calendar selection handler that writes the picked date into four shared Ref holders. Code
 * holding the same refs can then read the year, the zero-padded month and day, and a yyyy-MM-dd
 * string after each selection event.
 */
package com.renronia.app.aideprofessionals.features.chatsoap

import android.util.Log
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref

/**
 * The four Ref.ObjectRef holders are shared mutable boxes, and this listener only writes their
 * element fields.
 */
class DateSelectedListener(val yearRef: Ref.ObjectRef<String>, val monthRef: Ref.ObjectRef<String>, val dayRef: Ref.ObjectRef<String>, val selectedDateRef: Ref.ObjectRef<String>): OnDateSelectedListener {

    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {

        yearRef.element = date.date.year.toString()

        // Single-digit values get a leading zero from DecimalFormat("00"), so March gives "03" and
        // December stays "12"; the day below follows the same rule.
        monthRef.element = if(date.date.monthValue.toString().length > 1) {
            date.date.monthValue.toString();
        } else {
            DecimalFormat("00").format(date.date.monthValue)
        }

        dayRef.element = if(date.date.dayOfMonth.toString().length > 1) {
            date.date.dayOfMonth.toString();
        } else {
            DecimalFormat("00").format(date.date.dayOfMonth)
        }

        Log.e("date", monthRef.element + "/" + dayRef.element + "/" + yearRef.element);

        // For example, 5 March 2021 yields "2021-03-05". The refs are updated whatever the
        // selected flag says.
        selectedDateRef.element = yearRef.element + "-" + monthRef.element + "-" + dayRef.element

    }

}
