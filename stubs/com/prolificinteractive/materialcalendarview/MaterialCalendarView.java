/*
 * Stand-in for MaterialCalendarView of material-calendarview 2.x (com.prolificinteractive.materialcalendarview),
 * which is not served. A month view: an optional top bar with the month and arrows, a row of week day
 * labels and a grid of the month's days (weeks start on Sunday). Decorators style the days they pick,
 * a tap on an enabled day selects it and calls the date listener, and a horizontal swipe (or an arrow)
 * shows the next or previous month and calls the month listener.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/** A single-selection month calendar. */
public class MaterialCalendarView extends LinearLayout {

    private static final int DAYS_IN_WEEK = 7;
    private static final int MAX_WEEKS = 6;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final LinearLayout topBar;
    private final TextView title;
    private final TextView[] weekDayLabels = new TextView[DAYS_IN_WEEK];
    private final LinearLayout[] weeks = new LinearLayout[MAX_WEEKS];
    private final DayView[] days = new DayView[MAX_WEEKS * DAYS_IN_WEEK];
    private final GestureDetector swipeDetector;
    private final int selectionColor;

    /** First day of the month on show. */
    private LocalDate month;
    private CalendarDay selectedDate;
    private CalendarDay minimumDate;
    private boolean dynamicHeightEnabled;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        selectionColor = themeColor(context, android.R.attr.colorAccent, 0xFF3F51B5);

        topBar = new LinearLayout(context);
        topBar.setOrientation(HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow(context, "\u2039");
        previous.setOnClickListener(v -> changeMonth(-1));
        TextView next = arrow(context, "\u203A");
        next.setOnClickListener(v -> changeMonth(1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        topBar.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        topBar.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout labelRow = new LinearLayout(context);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            // DateFormatSymbols numbers the days from Calendar.SUNDAY = 1.
            label.setText(shortWeekdays[i + 1]);
            weekDayLabels[i] = label;
            labelRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(labelRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int dayHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        for (int w = 0; w < MAX_WEEKS; w++) {
            LinearLayout week = new LinearLayout(context);
            for (int d = 0; d < DAYS_IN_WEEK; d++) {
                DayView day = new DayView(context);
                day.setOnClickListener(v -> onDayClicked((DayView) v));
                days[w * DAYS_IN_WEEK + d] = day;
                week.addView(day, new LayoutParams(0, dayHeight, 1));
            }
            weeks[w] = week;
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        final int minSwipe = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (down == null || up == null) {
                    return false;
                }
                float dx = up.getX() - down.getX();
                if (Math.abs(dx) < minSwipe || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                changeMonth(dx < 0 ? 1 : -1);
                return true;
            }
        });

        month = LocalDate.now().withDayOfMonth(1);
        render();
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            render();
        }
    }

    public void removeDecorator(DayViewDecorator decorator) {
        decorators.remove(decorator);
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /** The selected day, or null when none is selected. */
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /** Selects the date (null clears the selection) without calling the listener or moving the month. */
    public void setSelectedDate(LocalDate date) {
        selectedDate = CalendarDay.from(date);
        render();
    }

    /** Shows or hides the bar with the month title and the arrows. */
    public void setTopbarVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** With dynamic height, only the weeks the month covers take space; otherwise always six weeks. */
    public void setDynamicHeightEnabled(boolean enabled) {
        dynamicHeightEnabled = enabled;
        render();
    }

    public boolean isDynamicHeightEnabled() {
        return dynamicHeightEnabled;
    }

    /** Labels for the week day row, Sunday first. */
    public void setWeekDayLabels(CharSequence[] labels) {
        for (int i = 0; i < DAYS_IN_WEEK && i < labels.length; i++) {
            weekDayLabels[i].setText(labels[i]);
        }
    }

    /** The calendar's current settings. */
    public State state() {
        return new State(minimumDate);
    }

    private void changeMonth(int delta) {
        LocalDate target = month.plusMonths(delta);
        if (minimumDate != null && target.isBefore(minimumDate.getDate().withDayOfMonth(1))) {
            return;
        }
        month = target;
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(month));
        }
    }

    private void onDayClicked(DayView view) {
        if (view.day == null || !view.isEnabled()) {
            return;
        }
        selectedDate = view.day;
        render();
        if (dateListener != null) {
            dateListener.onDateSelected(this, view.day, true);
        }
    }

    /** Lays out the month on show and applies the decorators, the minimum date and the selection. */
    private void render() {
        title.setText(new DateFormatSymbols().getMonths()[month.getMonthValue() - 1] + " " + month.getYear());
        // DayOfWeek numbers Monday 1 to Sunday 7; the grid starts on Sunday.
        int offset = month.getDayOfWeek().getValue() % DAYS_IN_WEEK;
        int length = month.lengthOfMonth();
        for (int i = 0; i < days.length; i++) {
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > length) {
                days[i].showEmpty();
                continue;
            }
            CalendarDay day = CalendarDay.from(month.withDayOfMonth(dayOfMonth));
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : new ArrayList<>(decorators)) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            boolean disabled = facade.daysDisabled || (minimumDate != null && day.isBefore(minimumDate));
            days[i].show(day, facade, !disabled, day.equals(selectedDate));
        }
        int usedWeeks = dynamicHeightEnabled ? (offset + length + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK : MAX_WEEKS;
        for (int w = 0; w < MAX_WEEKS; w++) {
            weeks[w].setVisibility(w < usedWeeks ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        swipeDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps receiving a gesture that starts outside the days, so swipes there change the month too.
        return true;
    }

    private static TextView arrow(Context context, String text) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        arrow.setClickable(true);
        return arrow;
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /** The cell of one day: its number with the decorators' spans, over their background. */
    private class DayView extends TextView {

        private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        CalendarDay day;
        private boolean chosen;

        DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            selectionPaint.setColor(selectionColor);
        }

        void showEmpty() {
            day = null;
            chosen = false;
            setText("");
            setBackground(null);
            setEnabled(false);
            setClickable(false);
        }

        void show(CalendarDay day, DayViewFacade facade, boolean enabled, boolean chosen) {
            this.day = day;
            this.chosen = chosen;
            SpannableString text = new SpannableString(String.valueOf(day.getDay()));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(text);
            Drawable background = facade.background;
            if (background != null && background.getConstantState() != null) {
                // A decorator may hand the same drawable to several days; each view gets its own copy.
                background = background.getConstantState().newDrawable(getResources()).mutate();
            }
            setBackground(background);
            setEnabled(enabled);
            setClickable(true);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (chosen) {
                float radius = Math.min(getWidth(), getHeight()) / 2f * 0.85f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, selectionPaint);
            }
            super.onDraw(canvas);
        }
    }

    /** The calendar's settings; edit() starts a change. */
    public class State {

        private final CalendarDay minimumDate;

        State(CalendarDay minimumDate) {
            this.minimumDate = minimumDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(minimumDate);
        }
    }

    /** A change of settings that commit() applies to the calendar. */
    public class StateBuilder {

        private CalendarDay minimumDate;

        StateBuilder(CalendarDay minimumDate) {
            this.minimumDate = minimumDate;
        }

        /** Days before this one are disabled, and earlier months are not shown. Null removes the limit. */
        public StateBuilder setMinimumDate(CalendarDay date) {
            minimumDate = date;
            return this;
        }

        public void commit() {
            MaterialCalendarView.this.minimumDate = minimumDate;
            if (minimumDate != null && month.isBefore(minimumDate.getDate().withDayOfMonth(1))) {
                month = minimumDate.getDate().withDayOfMonth(1);
            }
            render();
        }
    }
}
