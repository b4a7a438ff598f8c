package com.gardano.yzw.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.model.UserBean;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the account screens as the app does and finds what they show (for the account tests). */
final class AccountTestSupport {

    /** The seed user of stubs/server/seed.json. */
    static final String SEED_PHONE = "13800000001";
    static final String SEED_PASSWORD = "123456";

    private AccountTestSupport() {
    }

    /** Saves the seed user with its token, as a login does. */
    static void logInSeedUser() {
        UserBean user = new UserBean();
        user.setUser_id("1");
        user.setToken("seed-token-1");
        user.setName("小雨妈妈");
        YZApplication.getInstance2().saveUser(user);
        YZApplication.getInstance2().saveUserInfo(user);
    }

    /** The screen that from started last (it must be of the class), created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing the text in the dialog shown last. */
    static void clickInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        view.performClick();
    }

    /** The visible TextView under root whose text is exactly text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
