package com.gardano.yzw.mycourse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.MyCourseHomeActivity;
import com.gardano.yzw.ui.activity.usercenter.MycourseDetailActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of my courses, cards, tickets and timetable share. */
public final class MyCourseTestSupport {

    private MyCourseTestSupport() {
    }

    /**
     * Logs in the second seed user (13800000002, whose son 乐乐 has the courses, cards and tickets of
     * stubs/server/seed-mycourse.json) and opens, from the home screen's 我的, the entry with the id.
     */
    static <T extends Activity> T openFromUserCenter(int entry, Class<T> cls) {
        UserBean user = new UserBean();
        user.setUser_id("2");
        user.setToken("seed-token-2");
        user.setName("乐乐爸爸");
        YZApplication.getInstance().saveUser(user);
        YZApplication.getInstance().saveUserInfo(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_usercenter);
        UserCenterActivity center = next(main, UserCenterActivity.class);
        click(center, entry);
        return next(center, cls);
    }

    /** Opens 我的课程 and the course shown under the title; the controller lets it go and come back. */
    public static ActivityController<MycourseDetailActivity> openCourse(String title) throws InterruptedException {
        MyCourseHomeActivity home = openFromUserCenter(R.id.auc_itb_mycourses, MyCourseHomeActivity.class);
        inRow(waitForText(home, title), R.id.amc_layout_top).performClick();
        return Robolectric.buildActivity(MycourseDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Waits until the screen shows the text (on the shown page of a pager) and returns its view. */
    static TextView waitForText(Activity activity, String text) throws InterruptedException {
        return Screens.waitForText(activity, text, Screens::onScreen);
    }

    /** The view with the id in the same list row as the view. */
    static View inRow(View view, int id) {
        return Screens.row(view).findViewById(id);
    }

    /** Waits until the dialog shown last shows the text. */
    static void waitForDialog(final String text) throws InterruptedException {
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000);
    }
}
