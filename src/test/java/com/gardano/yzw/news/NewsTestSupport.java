package com.gardano.yzw.news;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;

import org.robolectric.Robolectric;

/** What the news and event tests share: opening the section from the home screen, reading screens. */
final class NewsTestSupport {

    private NewsTestSupport() {
    }

    /** From the program's start: the home screen's "资讯活动" button. */
    static YZShareHomeActivity openSection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_share).performClick();
        return Screens.next(main, YZShareHomeActivity.class);
    }

    /** Whether the view lies within the window's width (on the shown page of a pager). */
    private static boolean inWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0] >= 0 && location[0] < 1080;
    }

    /** The shown TextView with exactly this text (on the shown page of a pager), or null. */
    static TextView findText(View view, String text) {
        return Screens.findText(view, text, NewsTestSupport::inWindow);
    }

    /** Waits until the screen shows the text and returns its view. */
    static TextView waitForText(Activity activity, String text) throws InterruptedException {
        return Screens.waitForText(activity, text, NewsTestSupport::inWindow);
    }
}
