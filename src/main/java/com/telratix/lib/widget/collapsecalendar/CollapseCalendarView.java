/*
 * Builds a header, a weekday row, a column of week rows and a toggle bar in code, then renders
 * everything from a CalendarManager in populate. Each change (init, a month step, a toggle, a
 * selection, setList) first updates the manager or the marked set and then calls populate, which
 * discards and rebuilds every day cell. Before init, populate only clears the week rows, and the
 * arrows and toggle do nothing. Listeners hear of month steps and selections after populate has
 * redrawn.
 */
package com.telratix.lib.widget.collapsecalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratix.lib.widget.collapsecalendar.manager.CalendarManager;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A calendar that shows a month, or collapses to the week of the selected day. The arrows beside
 * the title go to the next or previous month (week), the bar under the days collapses and opens
 * it, and a tap on a day selects it. The days given to setList are marked.
 */
public class CollapseCalendarView extends LinearLayout {

	/** Told when the user selects a day. */
	public interface OnDateSelect {
		void onDateSelected(LocalDate date);
	}

	/**
	 * Told when the user goes to the next or the previous month (or week): the title view, the
	 * first day of the month shown before and of the month shown now, and the state.
	 */
	public interface OnMonthClickListener {
		void onNextClick(TextView month, LocalDate firstDayOfLastMonth, LocalDate firstDayOfMonth, CalendarManager.State state);

		void onPrevClick(TextView month, LocalDate firstDayOfLastMonth, LocalDate firstDayOfMonth, CalendarManager.State state);
	}

	private static final int COLOR_ACCENT = Color.parseColor("#FF7F00");
	private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

	private CalendarManager manager;
	private OnDateSelect listener;
	private OnMonthClickListener monthClickListener;
	/**
	 * Days to mark, filled by setList and looked up by LocalDate equality in populate.
	 */
	private final Set<LocalDate> marked = new HashSet<LocalDate>();

	private final TextView prevView;
	private final TextView titleView;
	private final TextView nextView;
	private final LinearLayout weeksLayout;
	private final TextView toggleView;

	public CollapseCalendarView(Context context) {
		this(context, null);
	}

	public CollapseCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		prevView = cell(context, "<", 18);
		titleView = cell(context, "", 16);
		nextView = cell(context, ">", 18);
		// Weights 1:5:1 give the title five sevenths of the header width between the two arrows.
		header.addView(prevView, new LayoutParams(0, dip(44), 1));
		header.addView(titleView, new LayoutParams(0, dip(44), 5));
		header.addView(nextView, new LayoutParams(0, dip(44), 1));
		addView(header);

		LinearLayout weekDays = new LinearLayout(context);
		for (String day : WEEK_DAYS) {
			TextView view = cell(context, day, 13);
			view.setTextColor(Color.GRAY);
			weekDays.addView(view, new LayoutParams(0, dip(28), 1));
		}
		addView(weekDays);

		weeksLayout = new LinearLayout(context);
		weeksLayout.setOrientation(VERTICAL);
		addView(weeksLayout);

		toggleView = cell(context, "", 12);
		toggleView.setTextColor(Color.GRAY);
		addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, dip(24)));

		prevView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager != null && manager.hasPrev()) {
					// The active month is read before prev() so the listener gets both the old and
					// the new month.
					LocalDate before = manager.getActiveMonth();
					manager.prev();
					populate();
					if (monthClickListener != null) {
						monthClickListener.onPrevClick(titleView, before, manager.getActiveMonth(), manager.getState());
					}
				}
			}
		});
		nextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager != null && manager.hasNext()) {
					LocalDate before = manager.getActiveMonth();
					manager.next();
					populate();
					if (monthClickListener != null) {
						monthClickListener.onNextClick(titleView, before, manager.getActiveMonth(), manager.getState());
					}
				}
			}
		});
		toggleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager != null) {
					// toggleState switches between month and week; populate rebuilds the rows for
					// the new state.
					manager.toggleState();
					populate();
				}
			}
		});
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private static TextView cell(Context context, String text, int sizeSp) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setTextColor(Color.BLACK);
		return view;
	}

	/** Shows what manager holds. */
	public void init(CalendarManager manager) {
		this.manager = manager;
		populate();
	}

	public LocalDate getSelectedDate() {
		return manager == null ? null : manager.getSelectedDay();
	}

	public void setListener(OnDateSelect listener) {
		this.listener = listener;
	}

	public void setOnMonthClickListener(OnMonthClickListener listener) {
		this.monthClickListener = listener;
	}

	/** Marks the days given as "yyyy-MM-dd" strings; it replaces the days marked before. */
	public void setList(ArrayList<?> days) {
		marked.clear();
		if (days != null) {
			for (Object day : days) {
				try {
					// String.valueOf lets any element whose text is a yyyy-MM-dd date count; a
					// null element becomes "null", fails to parse and is skipped.
					marked.add(LocalDate.parse(String.valueOf(day)));
				} catch (IllegalArgumentException e) {
					// Not a date: nothing to mark.
				}
			}
		}
		populate();
	}

	private void populate() {
		// Rows are cleared before the null check, so without a manager no days show.
		weeksLayout.removeAllViews();
		if (manager == null) {
			return;
		}
		LocalDate month = manager.getActiveMonth();
		titleView.setText(month.getYear() + "年" + month.getMonthOfYear() + "月");
		prevView.setTextColor(manager.hasPrev() ? Color.BLACK : Color.LTGRAY);
		nextView.setTextColor(manager.hasNext() ? Color.BLACK : Color.LTGRAY);
		// Shows ▲ in month state and ▼ in week state.
		toggleView.setText(manager.getState() == CalendarManager.State.MONTH ? "▲" : "▼");

		boolean monthState = manager.getState() == CalendarManager.State.MONTH;
		List<LocalDate> days = manager.getDays();
		LinearLayout week = null;
		for (int i = 0; i < days.size(); i++) {
			// Starts a new row every seven cells; i = 0 always creates one, so week is never null
			// when used, and a list not a multiple of seven leaves a short last row.
			if (i % 7 == 0) {
				week = new LinearLayout(getContext());
				weeksLayout.addView(week);
			}
			final LocalDate day = days.get(i);
			TextView view = cell(getContext(), String.valueOf(day.getDayOfMonth()), 14);
			boolean selectable = manager.isInRange(day);
			// Colour precedence: the selected day first, then grey for out-of-range days and, in
			// month state only, days of other months, then accent for marked days.
			if (day.equals(manager.getSelectedDay())) {
				view.setBackgroundColor(COLOR_ACCENT);
				view.setTextColor(Color.WHITE);
			} else if (!selectable || (monthState && day.getMonthOfYear() != month.getMonthOfYear())) {
				view.setTextColor(Color.LTGRAY);
			} else if (marked.contains(day)) {
				view.setTextColor(COLOR_ACCENT);
			}
			// Bold is applied apart from colour, so a marked selected day is bold white on the
			// accent.
			if (marked.contains(day)) {
				view.setTypeface(Typeface.DEFAULT_BOLD);
			}
			// Only in-range days get a listener; day is final, so each listener keeps its own
			// date.
			if (selectable) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The date listener is told only when selectDay accepts the day, and only
						// after the redraw.
						if (manager.selectDay(day)) {
							populate();
							if (listener != null) {
								listener.onDateSelected(day);
							}
						}
					}
				});
			}
			// Weight 1 gives each of a row's cells an equal share of the width.
			week.addView(view, new LayoutParams(0, dip(40), 1));
		}
	}
}
