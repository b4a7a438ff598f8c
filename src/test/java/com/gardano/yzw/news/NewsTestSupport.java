package com.gardano.yzw.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** What the news and event tests share: opening the section from the home screen, reading screens. */
final class NewsTestSupport {

    private NewsTestSupport() {
    }

    /** Logs the seed's user in (its token is the server's seed-token-1). */
    static void logIn() {
        UserBean user = new UserBean();
        user.setUser_id("1");
        user.setToken("seed-token-1");
        user.setPhone("13800000001");
        user.setName("小雨妈妈");
        YZApplication.getInstance2().saveUser(user);
    }

    /** From the program's start: the home screen's "资讯活动" button. */
    static YZShareHomeActivity openSection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_share).performClick();
        return next(main, YZShareHomeActivity.class);
    }

    /** Lays the window out on a tall phone screen and returns its root. */
    static View screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return root;
    }

    /** The shown TextView with exactly this text (on the shown page of a pager), or null. */
    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            return location[0] >= 0 && location[0] < 1080 ? (TextView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the text and returns its view. */
    static TextView waitForText(final Activity activity, final String text) throws InterruptedException {
        TestServer.idleUntil(() -> findText(screen(activity), text) != null, 10000);
        return findText(screen(activity), text);
    }

    /** Starts the screen that the activity asked for last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }
}
