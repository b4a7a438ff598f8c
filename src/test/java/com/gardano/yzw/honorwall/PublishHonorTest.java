/*
 * Exercises publishing an honor through PublishHonorwallActivity, reached from the wall's right
 * title-bar icon, against a local ApiServer with the seed user logged in. setUp also reports
 * external storage as mounted and writes a 60 by 40 PNG into the cache directory to serve as the
 * certificate photo. The frame, child and prize-type screens are each started for a result. The
 * test captures each request with nextFor, opens the screen on it, acts there and passes the
 * answer back with answer, or fakes the result directly. The outcome is judged by the toast,
 * whether the publish screen finished, and the honors table in the server's store.
 */
package com.gardano.yzw.honorwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.honorwall.CommonListActivity;
import com.gardano.yzw.ui.activity.honorwall.NewHonorwallHomeActivity;
import com.gardano.yzw.ui.activity.honorwall.PublishHonorwallActivity;
import com.gardano.yzw.ui.activity.honorwall.SelectPhotoFrameActivity;
import com.gardano.yzw.ui.activity.honorwall.SelectPrizeTypeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.open;
import static com.gardano.yzw.honorwall.HonorTestSupport.answer;
import static com.gardano.yzw.honorwall.HonorTestSupport.nextFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing an honor (certificate photo in a frame, child, prize type); with no photo it is
 * not sent, and without a prize type the server refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PublishHonorTest {

    private ApiServer server;
    private PublishHonorwallActivity publish;
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
        // External storage is reported as mounted before the publish screen is built, so the app
        // sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewHonorwallHomeActivity home = Robolectric.buildActivity(NewHonorwallHomeActivity.class).setup().get();
        home.findViewById(R.id.yzab_rl_right_iv_one).performClick();
        publish = next(home, PublishHonorwallActivity.class);
        photo = new File(publish.getCacheDir(), "certificate.png");
        // A real PNG on disk, 60 by 40 pixels, gives the frame screen an image file with a size to
        // work on; GraphicsMode LEGACY on the class sets how Robolectric handles graphics.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the certificate photo in the picker; the frame screen opens on it. */
    private Intent pickCertificate() {
        publish.findViewById(R.id.iv_add_photo).performClick();
        // The add-photo click starts a picker for a result; instead of opening it, the test
        // answers RESULT_OK with a select_result list holding only this photo's path.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // Receiving the picked photo makes the publish screen start the frame screen for a result,
        // whose request is returned for the caller to open.
        return nextFor(publish, SelectPhotoFrameActivity.class);
    }

    private void fillNameAndDate(String name) {
        ((EditText) publish.findViewById(R.id.et_aha_et_wgn)).setText(name);
        // The prize-time row opens a date dialog; its day view is clicked in the latest dialog to
        // pick a date.
        publish.findViewById(R.id.lv_prize_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wdp_tv_day).performClick();
    }

    @Test
    public void anHonorIsPublishedWithItsFramedCertificateChildAndPrizeType() throws Exception {
        Intent frameRequest = pickCertificate();
        SelectPhotoFrameActivity frame = open(SelectPhotoFrameActivity.class, frameRequest);
        // The frame screen's right title-bar text confirms the framed photo; the last test leaves
        // through rl_buttom_ok instead.
        frame.findViewById(R.id.yzab_rl_right_text).performClick();
        answer(publish, frameRequest, frame);

        publish.findViewById(R.id.tv_prizepeople).performClick();
        Intent peopleRequest = nextFor(publish, CommonListActivity.class);
        CommonListActivity people = open(CommonListActivity.class, peopleRequest);
        ListView children = (ListView) people.findViewById(R.id.lv_list);
        // The child list is loaded from the server, so the test waits for 小雨 before clicking row
        // 0, which it expects to be that child.
        TestServer.idleUntil(() -> findText(children, "小雨") != null, 5000);
        shadowOf(children).performItemClick(0);
        answer(publish, peopleRequest, people);

        publish.findViewById(R.id.tv_cpc_type).performClick();
        Intent typeRequest = nextFor(publish, SelectPrizeTypeActivity.class);
        SelectPrizeTypeActivity types = open(SelectPrizeTypeActivity.class, typeRequest);
        GridView items = (GridView) types.findViewById(R.id.aat_gv_item);
        TestServer.idleUntil(() -> findText(items, "金奖") != null, 5000);
        // Row 0 of the grid is clicked only once 金奖 has loaded; the stored prize_type must later
        // read 舞蹈比赛 金奖.
        shadowOf(items).performItemClick(0);
        answer(publish, typeRequest, types);

        fillNameAndDate("春苗杯舞蹈大赛");
        publish.findViewById(R.id.yzab_rl_right_text).performClick();

        // Success finishes the publish screen; the record is then looked up by the prize name
        // typed in fillNameAndDate.
        TestServer.idleUntil(publish::isFinishing, 5000);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject honor = server.store().find("honors", "prize_name", "春苗杯舞蹈大赛");
        assertEquals("1", honor.get("user_id").getAsString());
        assertEquals("小雨", honor.get("prize_people").getAsString());
        assertEquals("舞蹈比赛 金奖", honor.get("prize_type").getAsString());
        // A stored width above zero shows the photo's size reached the server with the honor.
        assertTrue(honor.get("prize_img_width").getAsInt() > 0);
    }

    @Test
    public void withoutACertificatePhotoNothingIsSent() throws Exception {
        // Counting rows before and after shows whether any honor was added.
        int before = server.store().table("honors").size();
        fillNameAndDate("春苗杯舞蹈大赛");
        publish.findViewById(R.id.yzab_rl_right_text).performClick();

        // Asserted with no wait, so the missing photo must be reported by the publish screen at
        // once, before anything is sent.
        assertEquals("获奖证书照片不能为空", ShadowToast.getTextOfLatestToast());
        // The condition is already true, so this only lets queued work run briefly; a request sent
        // by mistake would then show in the row count.
        TestServer.idleUntil(() -> true, 10);
        assertEquals(before, server.store().table("honors").size());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void theOriginalPhotoWithoutAPrizeTypeIsRefusedByTheServer() throws Exception {
        int before = server.store().table("honors").size();
        Intent frameRequest = pickCertificate();
        SelectPhotoFrameActivity frame = open(SelectPhotoFrameActivity.class, frameRequest);
        // This path leaves the frame screen through rl_buttom_ok instead of the title-bar text.
        frame.findViewById(R.id.rl_buttom_ok).performClick();
        answer(publish, frameRequest, frame);
        publish.findViewById(R.id.tv_prizepeople).performClick();
        Intent peopleRequest = nextFor(publish, CommonListActivity.class);
        // The child screen is never opened: a RESULT_OK carrying commonName 小雨 is handed straight
        // back, with a copy of the request intent as the data.
        shadowOf(publish).receiveResult(peopleRequest, Activity.RESULT_OK,
                new Intent(peopleRequest).putExtra("commonName", "小雨"));
        fillNameAndDate("春苗杯舞蹈大赛");
        publish.findViewById(R.id.yzab_rl_right_text).performClick();

        // No prize type was picked, so the refusal arrives as this toast; the unchanged count and
        // the open screen confirm nothing was stored.
        TestServer.idleUntil(() -> "请选择获奖类型".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(before, server.store().table("honors").size());
        assertFalse(publish.isFinishing());
    }
}
