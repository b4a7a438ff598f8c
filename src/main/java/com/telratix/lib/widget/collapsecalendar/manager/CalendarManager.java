package com.telratix.lib.widget.collapsecalendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * What a CollapseCalendarView shows: a whole month or one week (the state), the selected day and
 * the days between minDate and maxDate that may be selected. Weeks start on Monday.
 */
public class CalendarManager {

    public enum State {
        MONTH,
        WEEK
    }

    private State state;
    private LocalDate selected;
    private final LocalDate minDate;
    private final LocalDate maxDate;
    // The first day of the month, or the Monday of the week, on screen.
    private LocalDate activeMonth;
    private LocalDate activeWeek;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.selected = selected;
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        showDay(selected);
    }

    private void showDay(LocalDate day) {
        activeMonth = day.withDayOfMonth(1);
        activeWeek = day.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    public State getState() {
        return state;
    }

    /** Switches between the month and the week of the selected day. */
    public void toggleState() {
        state = state == State.MONTH ? State.WEEK : State.MONTH;
        showDay(selected);
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    /** The first day of the month on screen (in a week, the month of its Monday). */
    public LocalDate getActiveMonth() {
        return state == State.MONTH ? activeMonth : activeWeek.withDayOfMonth(1);
    }

    public boolean isInRange(LocalDate day) {
        return !day.isBefore(minDate) && !day.isAfter(maxDate);
    }

    /** Selects day when it is in range; true if it did. */
    public boolean selectDay(LocalDate day) {
        if (!isInRange(day)) {
            return false;
        }
        selected = day;
        return true;
    }

    public boolean hasNext() {
        LocalDate next = state == State.MONTH ? activeMonth.plusMonths(1) : activeWeek.plusWeeks(1);
        return !next.isAfter(maxDate);
    }

    public boolean hasPrev() {
        LocalDate end = state == State.MONTH ? activeMonth.minusDays(1) : activeWeek.minusDays(1);
        return !end.isBefore(minDate);
    }

    public void next() {
        if (state == State.MONTH) {
            activeMonth = activeMonth.plusMonths(1);
        } else {
            activeWeek = activeWeek.plusWeeks(1);
        }
    }

    public void prev() {
        if (state == State.MONTH) {
            activeMonth = activeMonth.minusMonths(1);
        } else {
            activeWeek = activeWeek.minusWeeks(1);
        }
    }

    /** The days on screen, whole weeks from Monday to Sunday. */
    public List<LocalDate> getDays() {
        LocalDate first;
        LocalDate last;
        if (state == State.MONTH) {
            first = activeMonth.withDayOfWeek(DateTimeConstants.MONDAY);
            last = activeMonth.dayOfMonth().withMaximumValue().withDayOfWeek(DateTimeConstants.SUNDAY);
        } else {
            first = activeWeek;
            last = activeWeek.plusDays(6);
        }
        List<LocalDate> days = new ArrayList<LocalDate>();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            days.add(day);
        }
        return days;
    }
}
