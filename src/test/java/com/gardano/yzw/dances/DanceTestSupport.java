package com.gardano.yzw.dances;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
        return Screens.texts(view, DanceTestSupport::onScreen);
    }

    /** Whether the view is not on a page of a ViewPager other than the pager's current page. */
    private static boolean onScreen(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) child.getParent();
                if (child.getLeft() != pager.getCurrentItem() * pager.getWidth()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The shown TextView under the view with exactly this text, or null. */
    static TextView findText(View view, String text) {
        return Screens.findText(view, text, DanceTestSupport::onScreen);
    }

    /** Waits until the screen shows the text and returns its view. */
    static TextView waitForText(Activity activity, String text) throws InterruptedException {
        return Screens.waitForText(activity, text, DanceTestSupport::onScreen);
    }

    /** The list row (the item view of its RecyclerView) that holds the view. */
    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
