package com.gardano.yzw.honorwall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.model.UserBean;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Logs the seed user in, follows the screens the honor wall starts and finds the texts shown. */
final class HonorTestSupport {

    private HonorTestSupport() {
    }

    /** Saves the seed user (stubs/server/seed.json) with its token, as a login does. */
    static void logInSeedUser() {
        UserBean user = new UserBean();
        user.setUser_id("1");
        user.setToken("seed-token-1");
        user.setName("小雨妈妈");
        YZApplication.getInstance2().saveUser(user);
    }

    /** The intent the activity started last for a result, which must open the class. */
    static Intent nextFor(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen of the class started by the intent, shown. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the screen's answer (its result) back to the screen that asked for it. */
    static void answer(Activity asker, Intent request, Activity answerer) {
        shadowOf(asker).receiveResult(request, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
    }

    /** The shown TextView under root whose text is exactly text, or null. */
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
