/*
 * Opens one course's detail as the second seed user, through 我的 and the course list, then waits
 * for the student, the schedule and the last lesson of its log. Each check retries with
 * waitForText until the text shows on the visible page, so the header and the log may arrive at
 * different times.
 */
package com.gardano.yzw.mycourse;

import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.MycourseDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gardano.yzw.mycourse.MyCourseTestSupport.openCourse;
import static com.gardano.yzw.mycourse.MyCourseTestSupport.waitForText;
import static org.junit.Assert.assertNotNull;

/** My courses, reached from 我的, and one course's detail with its lesson log. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myCoursesListTheEnrolmentsAndACourseShowsItsLessonLog() throws Exception {
        // openCourse returns a controller that has already run setup(), and get() gives the
        // running detail screen.
        MycourseDetailActivity detail = openCourse("中国舞启蒙周三班(林老师)").get();
        assertNotNull(waitForText(detail, "上课学员：乐乐"));
        assertNotNull(waitForText(detail, "上课时间：周三 16:30-17:30"));
        // Eight lessons attended, the last first.
        assertNotNull(waitForText(detail, "第8节课"));
        // The date and 已上课 are checked on their own, so any visible log entry can supply them.
        assertNotNull(waitForText(detail, "2025-04-23"));
        assertNotNull(waitForText(detail, "已上课"));
    }
}
