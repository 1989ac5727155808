/*
 * Stand-in for OnDateSelectedListener of material-calendarview 2.x (com.prolificinteractive.materialcalendarview),
 * which is not served.
 */
package com.prolificinteractive.materialcalendarview;

/** Called when the user taps an enabled day. */
public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
