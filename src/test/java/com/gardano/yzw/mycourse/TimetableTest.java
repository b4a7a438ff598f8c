/*
 * Checks the class timetable opened from the user center. Picking today in its calendar lists a
 * class with its place and start time, the class's live video opens from its row, and a day
 * without classes shows a notice. setUp gives class 4 a lesson today that lasts the whole day, and
 * does so before the timetable opens, so the class is under way whenever the test runs. The
 * live-video test pauses the player, moves the clock on one minute, and checks that the countdown
 * dropped by 60 seconds.
 */
package com.gardano.yzw.mycourse;

import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.MyClassItemTableActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telratix.livevideo.realplay.EZRealPlayActivity;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.inRow;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.openFromUserCenter;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The timetable by date, and the live video of a class under way. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    private ApiServer server;
    private MyClassItemTableActivity table;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Lele's Wednesday class meets today, all day long, this time.
        JsonObject lesson = new JsonObject();
        // Joda's getDayOfWeek gives 1 for Monday through 7 for Sunday, so the lesson lands on
        // whatever weekday the test runs on.
        lesson.addProperty("week", LocalDate.now().getDayOfWeek());
        lesson.addProperty("when_lesson", "00:00-23:59");
        JsonArray lessons = new JsonArray();
        lessons.add(lesson);
        // Because the lessons go into the store before the table opens, the timetable's first
        // fetch already includes them.
        server.store().find("classes", "class_id", "4").add("lessons", lessons);
        table = openFromUserCenter(R.id.auc_itb_myclassitemtable, MyClassItemTableActivity.class);
        // The calendar shows this week.
        waitForText(table, "▲").performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the day of this week in the calendar. */
    private void pick(LocalDate day) throws InterruptedException {
        View calendar = screen(table).findViewById(R.id.icv_calendarview);
        Screens.findText(calendar, String.valueOf(day.getDayOfMonth())).performClick();
    }

    @Test
    public void aDayShowsItsClassesAndOneUnderWayShowsItsLiveVideo() throws Exception {
        pick(LocalDate.now());
        TextView title = waitForText(table, "中国舞启蒙周三班");
        assertEquals("徐汇校区(A教室)", ((TextView) inRow(title, R.id.ilmcit_tv_line_local)).getText().toString());
        assertEquals("00:00", ((TextView) inRow(title, R.id.ilmcit_tv_starttime)).getText().toString());

        inRow(title, R.id.ilmcit_tv_playvideo).performClick();
        // The tap does not start the live screen at once, so the test waits until an activity
        // start is queued before taking it.
        TestServer.idleUntil(() -> shadowOf(table).peekNextStartedActivity() != null, 10000);
        EZRealPlayActivity live = next(table, EZRealPlayActivity.class);
        assertNotNull(waitForText(live, "徐汇校区A教室"));
    }

    @Test
    public void theLiveVideoCountsTheTimeAwayFromItsScreen() throws Exception {
        pick(LocalDate.now());
        inRow(waitForText(table, "中国舞启蒙周三班"), R.id.ilmcit_tv_playvideo).performClick();
        TestServer.idleUntil(() -> shadowOf(table).peekNextStartedActivity() != null, 10000);
        ActivityController<EZRealPlayActivity> live = Robolectric.buildActivity(EZRealPlayActivity.class,
                shadowOf(table).getNextStartedActivity()).setup();
        TextView time = live.get().findViewById(R.id.realplay_tv_time);
        int before = secondsShown(time);

        live.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        live.resume();
        // Pausing and resuming with the clock a minute ahead must lower the seconds left by
        // exactly 60, so the countdown follows the clock across the time spent off screen.
        assertEquals(before - 60, secondsShown(time));
    }

    /** The seconds left that "距离下课 HH:MM:SS" shows. */
    private static int secondsShown(TextView time) {
        // substring(5) drops the four-character label and its space; for example "距离下课 01:02:03"
        // leaves 01:02:03, which is 3723000 ms into the day, so 3723 seconds.
        return LocalTime.parse(time.getText().toString().substring(5)).getMillisOfDay() / 1000;
    }

    @Test
    public void aDayWithoutClassesSaysSo() throws Exception {
        // Monday (Tuesday when today is Monday) has no class this week.
        LocalDate today = LocalDate.now();
        // Today is avoided because setUp put a lesson on it; for example on Wednesday (3) this
        // picks Monday of the same week, and on Monday (1) it picks Tuesday.
        pick(today.withDayOfWeek(today.getDayOfWeek() == 1 ? 2 : 1));
        assertNotNull(waitForText(table, "当天没有课程"));
    }
}
