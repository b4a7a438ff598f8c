package com.gardano.yzw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** For the tests: starts the screens as the system would, reads, types and clicks what they show. */
public final class Screens {

    private Screens() {
    }

    /** The screen that from started last (it must be of the class), created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** The screen of the class started by the intent, shown. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the window out on a tall phone screen and returns its root. */
    public static View screen(Activity activity) {
        return screen(activity, 6000);
    }

    /** Lays the window out on a phone screen 1080 wide and height high and returns its root. */
    public static View screen(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
        return root;
    }

    /** The shown TextView under root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        return findText(root, text, view -> true);
    }

    /** The shown TextView under root whose text is exactly text and that is where wanted, or null. */
    public static TextView findText(View root, String text, Predicate<View> where) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())
                && where.test(root)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text, where);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        return texts(root, view -> true);
    }

    /** The texts of the shown TextViews under root that are where wanted, in layout order. */
    public static List<String> texts(View root, Predicate<View> where) {
        List<String> texts = new ArrayList<>();
        collect(root, where, texts);
        return texts;
    }

    private static void collect(View view, Predicate<View> where, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0 && where.test(view)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), where, texts);
            }
        }
    }

    /** Waits until the screen shows the text where wanted and returns its view. */
    public static TextView waitForText(final Activity activity, final String text, final Predicate<View> where)
            throws InterruptedException {
        TestServer.idleUntil(() -> findText(screen(activity), text, where) != null, 10000);
        return findText(screen(activity), text, where);
    }

    /** Waits until the screen, laid out, shows the view of the id (a list header's once loaded) and returns it. */
    public static View waitForView(final Activity activity, final int id) throws InterruptedException {
        TestServer.idleUntil(() -> {
            View view = screen(activity).findViewById(id);
            return view != null && view.isShown();
        }, 10000);
        return screen(activity).findViewById(id);
    }

    /** Whether the image view shows a picture whose middle has the colour (give or take RGB_565's rounding). */
    public static boolean showsColour(View view, int colour) {
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(shown) - Color.red(colour)) < 8 && Math.abs(Color.green(shown) - Color.green(colour)) < 8
                && Math.abs(Color.blue(shown) - Color.blue(colour)) < 8;
    }

    /** Clicks the view showing the text in the dialog shown last, once such a dialog is shown. */
    public static void clickInLatestDialog(String text) {
        try {
            TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** Whether the view is not on a page of a ViewPager other than the pager's current page. */
    public static boolean onScreen(View view) {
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

    /** The list row (the item view of its RecyclerView) that holds the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
