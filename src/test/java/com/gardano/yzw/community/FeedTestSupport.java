package com.gardano.yzw.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.model.UserBean;

import java.util.ArrayList;
import java.util.List;

/** Logs a seed user in and finds the texts shown under a view (for the community and chat tests). */
public final class FeedTestSupport {

    private FeedTestSupport() {
    }

    /** Saves the seed user (stubs/server/seed.json) with its token, as a login does. */
    public static void logIn(String userId, String token, String name) {
        UserBean user = new UserBean();
        user.setUser_id(userId);
        user.setToken(token);
        user.setName(name);
        YZApplication.getInstance2().saveUser(user);
    }

    /** The visible TextView under root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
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

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
