/*
 * Tests the older honor screens against the test server with the seed user logged in. They cover
 * the detail of an existing and of a missing honor, publishing a new honor with a cover that is
 * handed in or picked, saving a custom certificate frame, and the wall's type sheet across a
 * screen turn. Publishing tests draw a 60 by 80 PNG into the cache with cover, fill in name,
 * category and date with nameTypeAndDate, submit, and check the honors row the server stored,
 * including the width 60. Results from other screens are passed back by hand with receiveResult,
 * because Robolectric records started activities instead of running them.
 */
package com.gardano.yzw.older;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.gardano.server.ApiServer;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ryq.RYQActivity;
import com.gardano.yzw.ryq.RYQCreateActivity;
import com.gardano.yzw.ryq.RYQCustomActivity;
import com.gardano.yzw.ryq.RYQDetailActivity;
import com.gardano.yzw.ryq.RYQMenuActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older honor pages: one honor's detail, publishing an honor, and a custom certificate frame. */
@RunWith(RobolectricTestRunner.class)
public class OldHonorPagesTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void anHonorOpensWithItsDetails() throws Exception {
        // As the wall (RYQActivity) opens a tapped honor.
        Intent open = intent(RYQDetailActivity.class).putExtra("honor_id", "1").putExtra("honor_prize_name", "少儿舞蹈大赛");
        RYQDetailActivity detail = Screens.open(RYQDetailActivity.class, open);
        // Waiting on the type view means the detail has arrived before the other fields are read.
        waitForText(detail, "舞蹈比赛 金奖", view -> view.getId() == R.id.aryqd_tv_type);
        assertEquals("市级", text(detail, R.id.aryqd_tv_jibie));
        assertEquals("第一次参赛", text(detail, R.id.aryqd_tv_content));
    }

    @Test
    public void anHonorNoLongerThereClosesItsProgressAndSharingItDoesNothing() throws Exception {
        // As the wall opens an honor deleted meanwhile: the server answers 404.
        Intent open = intent(RYQDetailActivity.class).putExtra("honor_id", "99").putExtra("honor_prize_name", "少儿舞蹈大赛");
        RYQDetailActivity detail = Screens.open(RYQDetailActivity.class, open);
        // The latest dialog is the progress shown while the honor loads; the wait ends once the
        // 404 answer has closed it.
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        click(detail, R.id.ab_rl_right_iv);
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.db_gridView);
        // With no honor loaded, the first share target is tapped; after the looper idles, the
        // share dialog must be closed and the screen still open.
        targets.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aCoverPickedOnTheScreenIsPublished() throws Exception {
        File cover = cover("picked.png");
        // As the wall's "+" opens it: no image comes along, the cover is picked here.
        RYQCreateActivity create = Screens.open(RYQCreateActivity.class, intent(RYQCreateActivity.class));
        click(create, R.id.rch_rl_img);
        // Tapping the image row starts an activity for result. Its recorded intent is answered
        // with the file's path in a select_result list, as the gallery would answer.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(cover.getPath()))));
        nameTypeAndDate(create, "小荷杯舞蹈赛");

        // The right-hand text button publishes, and the create screen finishing marks the end of
        // the upload.
        click(create, R.id.ab_rl_right_text);
        TestServer.idleUntil(create::isFinishing, 10000);
        JsonObject honor = server.store().find("honors", "prize_name", "小荷杯舞蹈赛");
        assertNotNull(honor);
        // The stored width 60 comes from the 60 by 80 picture that cover drew.
        assertEquals(60, honor.get("prize_img_width").getAsInt());
    }

    @Test
    public void aNewHonorIsPublishedWithItsCover() throws Exception {
        RYQCreateActivity create = Screens.open(RYQCreateActivity.class,
                intent(RYQCreateActivity.class).putExtra("img_path", cover("cover.png").getPath()));
        nameTypeAndDate(create, "春苗杯舞蹈赛");
        // 舞蹈 is the category taken from the menu's first entry by nameTypeAndDate.
        assertEquals("舞蹈", text(create, R.id.rch_tv_jx_leibie));
        type(create, R.id.rcm_et_content, "全班一起跳");

        click(create, R.id.ab_rl_right_text);
        TestServer.idleUntil(create::isFinishing, 10000);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject honor = server.store().find("honors", "prize_name", "春苗杯舞蹈赛");
        assertNotNull(honor);
        // User 1 is the logged-in seed user, so the honor is published under that user's id.
        assertEquals("1", honor.get("user_id").getAsString());
        assertEquals("舞蹈", honor.get("prize_type").getAsString());
        assertEquals("全班一起跳", honor.get("content").getAsString());
        assertEquals(60, honor.get("prize_img_width").getAsInt());
    }

    /** A 60 by 80 picture in the cache, as the gallery or the frame screen hands one over. */
    private static File cover(String name) throws Exception {
        // The file goes into the application's cache directory, and a second call with the same
        // name overwrites it.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // Only the size matters: a blank ARGB bitmap of width 60 and height 80, written as
            // PNG, which ignores the quality value 100.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return cover;
    }

    /** Names the new honor, takes its category from the menu screen's first entry, and confirms the date. */
    private static void nameTypeAndDate(RYQCreateActivity create, String name) {
        // Tapping the name row opens a dialog with an edit field; its 确定 button applies the typed
        // name.
        click(create, R.id.rch_rl_name);
        ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.del_et)).setText(name);
        clickInLatestDialog("确定");
        click(create, R.id.rch_rl_leibie);
        // The category row asks for a result from RYQMenuActivity. That screen is opened with the
        // same intent, its first row is tapped, and its result code and intent are passed back to
        // the create screen as if it had returned.
        Intent ask = shadowOf(create).getNextStartedActivityForResult().intent;
        RYQMenuActivity menu = Screens.open(RYQMenuActivity.class, ask);
        ((ListView) menu.findViewById(R.id.aryqm_lv)).performItemClick(null, 0, 0);
        shadowOf(create).receiveResult(ask, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // The time row opens a date dialog, and its submit view confirms the date shown.
        click(create, R.id.rch_rl_time);
        ShadowDialog.getLatestDialog().findViewById(R.id.dbwv_tv_submit).performClick();
    }

    @Test
    public void aCustomFrameIsSavedAsTheCoverOfANewHonor() throws Exception {
        RYQCustomActivity custom = Screens.open(RYQCustomActivity.class, intent(RYQCustomActivity.class));
        // A name is typed in the portrait frame before switching, so that the switch can be
        // checked to keep it.
        type(custom, R.id.etName, "小雨");
        // The landscape frame keeps what was typed.
        click(custom, R.id.tab_horizontal_style);
        assertEquals("小雨", text(custom, R.id.etName));
        screen(custom, 1920);
        click(custom, R.id.ab_rl_right_text);

        // Saving starts RYQCreateActivity with the saved image's path in img_path; that file is
        // decoded to check the picture.
        Intent next = shadowOf(custom).getNextStartedActivity();
        assertEquals(RYQCreateActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("img_path");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The path is the failure message, so a missing or unreadable file names itself.
        assertNotNull(path, saved);
        // The landscape preview is wider than high.
        assertTrue(saved.getWidth() + "x" + saved.getHeight(), saved.getWidth() > saved.getHeight());
    }

    @Test
    public void theWallsHonorTypeSheetStillOpensANewHonorAfterTheScreenTurns() throws Exception {
        // setup runs the wall through its full start-up lifecycle before the right icon is tapped.
        ActivityController<RYQActivity> wall = Robolectric.buildActivity(RYQActivity.class, intent(RYQActivity.class)).setup();
        click(wall.get(), R.id.ab_rl_right_iv);
        // Idling the main looper lets the action sheet's fragment be added before the activity is
        // rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        wall.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet restored with the turned screen would have buttons that report to no one.
        assertNull(wall.get().getSupportFragmentManager().findFragmentByTag("actionSheet"));

        // After the turn, the sheet opens again, and its 比赛荣誉记录 entry still starts
        // RYQCreateActivity.
        click(wall.get(), R.id.ab_rl_right_iv);
        clickInLatestDialog("比赛荣誉记录");
        Intent next = shadowOf(wall.get()).getNextStartedActivity();
        assertEquals(RYQCreateActivity.class.getName(), next.getComponent().getClassName());
    }
}
