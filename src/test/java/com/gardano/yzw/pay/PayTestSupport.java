package com.gardano.yzw.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.BranchHomeActivity;
import com.gardano.yzw.ui.activity.dances.ClassesHomeActivity;
import com.gardano.yzw.ui.activity.dances.CourseDetailActivity;
import com.gardano.yzw.ui.activity.dances.DancesHomeActivity;
import com.google.gson.JsonObject;
import com.telratix.lib.widget.HorizontalListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.gardano.yzw.Screens.next;
import static org.robolectric.Shadows.shadowOf;

/** What the purchase tests share: the way from the home screen to a class and the screen's texts. */
final class PayTestSupport {

    private PayTestSupport() {
    }

    /** Logged in as the seed user, from the home screen to the branch's classes of the course. */
    static ClassesHomeActivity classes(String course, String branch) throws InterruptedException {
        return classes(0, course, branch);
    }

    /** The same, the course on the dance tab of the index. */
    static ClassesHomeActivity classes(int dance, String course, String branch) throws InterruptedException {
        locateAt("上海", "31.2397", "121.4998");
        return fromBranch(dance, course, branch, ClassesHomeActivity.class);
    }

    /** Puts the user (the Baidu location stand-in) in the city at the place. */
    static void locateAt(String city, String latitude, String longitude) {
        RuntimeEnvironment.getApplication().getSharedPreferences(LocationClient.PREFS, Context.MODE_PRIVATE).edit()
                .putString("latitude", latitude).putString("longitude", longitude).putString("city", city).commit();
    }

    /**
     * Logged in as the seed user, from the home screen to the course on the dance tab of the
     * index, its branches, and the screen the branch's row starts.
     */
    static <T extends Activity> T fromBranch(int dance, String course, String branch, Class<T> screen)
            throws InterruptedException {
        TestServer.logInSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_dances).performClick();
        DancesHomeActivity home = next(main, DancesHomeActivity.class);
        if (dance > 0) {
            waitForText(home, "中国舞启蒙");
            HorizontalListView tabs = (HorizontalListView) home.findViewById(R.id.adl_hlv_dances);
            tabs.performItemClick(tabs.getChildAt(dance), dance, dance);
        }
        Screens.row(waitForText(home, course)).performClick();
        CourseDetailActivity detail = next(home, CourseDetailActivity.class);
        waitForText(detail, "我要报名").performClick();
        BranchHomeActivity branches = next(detail, BranchHomeActivity.class);
        Screens.row(waitForText(branches, branch)).performClick();
        return next(branches, screen);
    }

    /** Taps the class's buy button, agrees to the purchase terms and returns the screen started. */
    static <T extends Activity> T buy(ClassesHomeActivity classes, String className, Class<T> screen)
            throws InterruptedException {
        Screens.row(waitForText(classes, className)).findViewById(R.id.iclc_tv_buy).performClick();
        Screens.clickInLatestDialog("同意");
        return next(classes, screen);
    }

    /** The order placed last. */
    static JsonObject newestOrder(ApiServer server) {
        List<JsonObject> orders = server.store().table("orders");
        return orders.get(orders.size() - 1);
    }

    /** Types the SMS code into the pay dialog shown last and pays. */
    static void payWithCode(String code) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dpe_et)).setText(code);
        Screens.clickInLatestDialog("付款");
    }

    /** Waits until the pay dialog asks for the SMS code sent to the seed user. */
    static String waitForSmsCode(ApiServer server) throws InterruptedException {
        TestServer.idleUntil(() -> server.store().smsCode(TestServer.SEED_PHONE) != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dpe_et) != null,
                10000);
        return server.store().smsCode(TestServer.SEED_PHONE);
    }

    /** Waits for WeChat's answer to a pay request: the app's WXPayEntryActivity started with it. */
    static Intent answerOfWeChat() throws InterruptedException {
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until from starts a screen, which must be of the class, and shows it. */
    static <T extends Activity> T started(Activity from, Class<T> cls) throws InterruptedException {
        TestServer.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return next(from, cls);
    }

    /** Waits until the screen shows the text (on the shown page of a pager) and returns its view. */
    static TextView waitForText(Activity activity, String text) throws InterruptedException {
        return Screens.waitForText(activity, text, Screens::onScreen);
    }

    /** Waits until some shown text of the screen contains the part and returns that text. */
    static String waitForPart(final Activity activity, final String part) throws InterruptedException {
        final String[] found = new String[1];
        TestServer.idleUntil(() -> {
            for (String text : Screens.texts(Screens.screen(activity), Screens::onScreen)) {
                if (text.contains(part)) {
                    found[0] = text;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }
}
