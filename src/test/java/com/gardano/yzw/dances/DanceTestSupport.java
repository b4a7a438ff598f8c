package com.gardano.yzw.dances;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gardano.yzw.Screens;

import java.util.List;

/** What the tests of the catalogue screens share: reading the screen on the shown page of a pager. */
final class DanceTestSupport {

    private DanceTestSupport() {
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        return Screens.texts(view, Screens::onScreen);
    }

    /** The shown TextView under the view with exactly this text, or null. */
    static TextView findText(View view, String text) {
        return Screens.findText(view, text, Screens::onScreen);
    }

    /** Waits until the screen shows the text and returns its view. */
    static TextView waitForText(Activity activity, String text) throws InterruptedException {
        return Screens.waitForText(activity, text, Screens::onScreen);
    }
}
