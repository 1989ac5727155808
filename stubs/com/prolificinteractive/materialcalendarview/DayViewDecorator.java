/*
 * Stand-in for DayViewDecorator of material-calendarview 2.x (com.prolificinteractive.materialcalendarview),
 * which is not served.
 */
package com.prolificinteractive.materialcalendarview;

/** Decorates the days it picks; MaterialCalendarView asks it for every day it shows. */
public interface DayViewDecorator {

    /** Whether this decorator applies to the given day. */
    boolean shouldDecorate(CalendarDay day);

    /** Sets the decoration on the facade of a day that shouldDecorate picked. */
    void decorate(DayViewFacade view);
}
