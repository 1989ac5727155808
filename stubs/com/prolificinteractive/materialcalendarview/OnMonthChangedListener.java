/*
 * Stand-in for OnMonthChangedListener of material-calendarview 2.x (com.prolificinteractive.materialcalendarview),
 * which is not served.
 */
package com.prolificinteractive.materialcalendarview;

/** Called when the calendar shows another month; date is the first day of that month. */
public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
