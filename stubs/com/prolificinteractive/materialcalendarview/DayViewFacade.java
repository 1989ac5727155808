/*
 * Stand-in for DayViewFacade of material-calendarview 2.x (com.prolificinteractive.materialcalendarview),
 * which is not served. Collects what decorators set for one day; MaterialCalendarView applies it to the
 * day's view.
 */
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** The decoration of one day: spans over its number, a background and whether it is disabled. */
public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable background;
    boolean daysDisabled;

    DayViewFacade() {
    }

    /** Adds a span (for example a DotSpan or ForegroundColorSpan) over the day's number. */
    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    /** A disabled day cannot be selected. */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    /** Drawn behind the day's number; a later decorator's background replaces an earlier one. */
    public void setBackgroundDrawable(Drawable drawable) {
        this.background = drawable;
    }
}
