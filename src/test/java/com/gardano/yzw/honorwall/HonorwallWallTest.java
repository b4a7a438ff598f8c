/*
 * Drives the honor wall in Robolectric against a local ApiServer, with the seed user logged in
 * before each test. The wall is reached by clicking through MainActivity and UserCenterActivity,
 * as a user would, rather than by starting it directly. Tests check which honors are listed, what
 * a card opens and how deletion behaves, both in the server's store and on screen. Every deletion
 * goes through the share sheet's delete item and then the positive button of a confirmation
 * dialog. When the details screen finishes, the test hands its result to the wall through
 * HonorTestSupport.
 */
package com.gardano.yzw.honorwall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.HonorwallBean;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.honorwall.HonorwallDetailsActivity;
import com.gardano.yzw.ui.activity.honorwall.NewHonorwallHomeActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The honor wall lists the user's honors; one opens; the user deletes an own one only. */
@RunWith(RobolectricTestRunner.class)
public class HonorwallWallTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Paired with server.stop() in tearDown, so each test runs against a server it started
        // itself; the seed user is logged in only after it is up.
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The wall, reached from the home screen through 我的, once the user's honors are shown. */
    private NewHonorwallHomeActivity wall() throws Exception {
        // setup() creates, starts and resumes the home screen, so its views exist before the 我的
        // entry is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(main, R.id.main_usercenter);
        UserCenterActivity center = Screens.next(main, UserCenterActivity.class);
        Screens.click(center, R.id.auc_itb_myhonorwall);
        NewHonorwallHomeActivity home = Screens.next(center, NewHonorwallHomeActivity.class);
        // The list comes from the server, so this waits up to 5000 ms for the seeded prize name;
        // later card() lookups by that name depend on this wait.
        TestServer.idleUntil(() -> findText(home.getWindow().getDecorView(), "少儿舞蹈大赛") != null, 5000);
        return home;
    }

    /** The card showing the honor's prize name. */
    private static View card(NewHonorwallHomeActivity home, String prizeName) {
        // Climbs from the TextView holding the prize name to its parent, the card; if the name is
        // not shown, findText yields null and this throws.
        return (View) findText(home.getWindow().getDecorView(), prizeName).getParent();
    }

    /** Deletes from the share sheet, confirmed. */
    private static void deleteFromSheet() {
        // The share sheet is the latest dialog when its delete item is clicked, and the
        // confirmation it opens becomes the latest one, so the two lookups must happen in this
        // order.
        ShadowDialog.getLatestDialog().findViewById(R.id.db_tv_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theWallListsTheUsersOwnHonors() throws Exception {
        NewHonorwallHomeActivity home = wall();
        View card = card(home, "少儿舞蹈大赛");
        // The child's name and the time are searched inside the same card, not the whole window.
        assertNotNull(findText(card, "小雨"));
        assertNotNull(findText(card, "2025-01-18 10:00:00"));
        // 街舞展演 must not appear anywhere on the wall, which is how the test shows that honors
        // outside the user's own are left out.
        assertNull(findText(home.getWindow().getDecorView(), "街舞展演"));
    }

    @Test
    public void anHonorOpensOnItsPageAndIsDeletedThere() throws Exception {
        NewHonorwallHomeActivity home = wall();
        card(home, "少儿舞蹈大赛").performClick();

        // Clicking the card starts the details screen for a result; the request intent is kept so
        // the result can later be routed back to the wall.
        Intent intent = HonorTestSupport.nextFor(home, HonorwallDetailsActivity.class);
        HonorwallDetailsActivity details = Screens.open(HonorwallDetailsActivity.class, intent);
        WebView page = (WebView) details.findViewById(R.id.wb_webview);
        assertEquals("http://h5.service.example/honor/detail.html?honor_id=1?&from=xingmiao",
                shadowOf(page).getLastLoadedUrl());

        // The right title-bar icon opens the same share sheet that deleteFromSheet works on.
        details.findViewById(R.id.yzab_rl_right_iv_one).performClick();
        deleteFromSheet();
        // The details screen finishes only after the deletion is answered, so the test waits for
        // that before forwarding its result.
        TestServer.idleUntil(details::isFinishing, 5000);
        HonorTestSupport.answer(home, intent, details);
        // Running the main looper lets the wall handle the result and refresh before the card is
        // expected to be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findText(home.getWindow().getDecorView(), "少儿舞蹈大赛"));
    }

    @Test
    public void theUserDeletesAnOwnHonor() throws Exception {
        NewHonorwallHomeActivity home = wall();
        // Here deletion starts from the card's own share button instead of the details page.
        card(home, "少儿舞蹈大赛").findViewById(R.id.ih_tv_share).performClick();
        deleteFromSheet();

        // The toast marks the answer to the delete; only then is the store checked for honor 1.
        TestServer.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(server.store().find("honors", "honor_id", "1"));
        // The wall's list changes after the store does, so a second wait covers the card's removal
        // from the screen.
        TestServer.idleUntil(() -> findText(home.getWindow().getDecorView(), "少儿舞蹈大赛") == null, 5000);
    }

    @Test
    public void anotherUsersHonorIsNotDeleted() throws Exception {
        // Honor 2 is read straight from the store as a HonorwallBean and passed as the
        // honorwallBean extra, so the details screen opens on it without going through the wall.
        HonorwallBean others = new Gson().fromJson(server.store().find("honors", "honor_id", "2"), HonorwallBean.class);
        HonorwallDetailsActivity details = Screens.open(HonorwallDetailsActivity.class,
                new Intent().putExtra("honorwallBean", others));
        details.findViewById(R.id.yzab_rl_right_iv_one).performClick();
        deleteFromSheet();

        // The refusal shows as this toast; the record must remain in the store and the details
        // screen must stay open.
        TestServer.idleUntil(() -> "只能删除自己的荣誉".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNotNull(server.store().find("honors", "honor_id", "2"));
        assertFalse(details.isFinishing());
    }
}
