/*
 * Exercises the profile screen of the logged-in seed user against a fresh server. setUp keeps the
 * ActivityController so that one test can take the screen through a lifecycle cycle and see it
 * refresh. Nickname changes are checked both in the server's users table and on screen. The avatar
 * test feeds a generated orange JPEG through the pick and crop results, then checks the upload's
 * address and the picture shown in the user center. The logout test checks the cleared server
 * token and what the push service does on the minute tick.
 */
package com.gardano.yzw.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.MyPushService;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.NameResetActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.gardano.yzw.ui.activity.usercenter.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.showsColour;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile's nickname and avatar (shown in the user center), and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private ApiServer server;
    /**
     * Kept so the nickname test can drive the profile screen through pause, stop, restart and
     * resume.
     */
    private ActivityController<UserInfoActivity> controller;
    private UserInfoActivity info;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        logInSeedUser();
        controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        info = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads one field of user 1 from the server's users table as a string.
     */
    private String seedUser(String key) {
        return server.store().find("users", "user_id", "1").get(key).getAsString();
    }

    @Test
    public void aNewNicknameIsSavedAndShownInTheProfile() throws Exception {
        assertEquals("小雨妈妈", text(info, R.id.aui_tv_nicheng));
        click(info, R.id.aui_layout_nicheng);
        final NameResetActivity rename = next(info, NameResetActivity.class);
        assertEquals("小雨妈妈", text(rename, R.id.anr_et_name));
        type(rename, R.id.anr_et_name, "雨妈");
        click(rename, R.id.yzab_rl_right_text);
        TestServer.idleUntil(rename::isFinishing, 10000);

        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("雨妈", seedUser("name"));
        // The screen is taken through stop and back to resume, so the label below is read after it
        // has been redrawn.
        controller.pause().stop().restart().start().resume();
        assertEquals("雨妈", text(info, R.id.aui_tv_nicheng));
    }

    @Test
    public void onesOwnPhoneIsRefusedAsANickname() throws Exception {
        click(info, R.id.aui_layout_nicheng);
        final NameResetActivity rename = next(info, NameResetActivity.class);
        type(rename, R.id.anr_et_name, TestServer.SEED_PHONE);
        click(rename, R.id.yzab_rl_right_text);

        // The refusal toast is read with no idling, so the phone check runs on the device, and the
        // server's name stays unchanged.
        assertEquals("昵称不能是手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("小雨妈妈", seedUser("name"));
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheAvatar() throws Exception {
        click(info, R.id.iuicon_iv_user_logo);
        clickInLatestDialog("从相册中选取");
        // Picking the gallery option starts an ACTION_PICK activity for result, which the test
        // answers itself.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(info.getCacheDir(), "gallery.jpg");
        writeJpeg(picture);
        // Answers the pick with the file's Uri, as a gallery would return it.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The crop screen writes the cropped picture where the app asked it to.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent's EXTRA_OUTPUT names where the cropped file must go, so the test writes
        // its JPEG at that path before reporting success.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        TestServer.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The new logo address is the server's base URL plus upload/avatar_1_, where 1 is the user
        // id, and the app's saved user holds that same address.
        assertTrue(seedUser("logo").startsWith(server.baseUrl() + "upload/avatar_1_"));
        assertEquals(seedUser("logo"), YZApplication.getInstance().getLoggedInUser().getLogo());
        // Back in the user center, the avatar is the orange picture, fetched from its new address.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // 0xFFFF7F00 is the colour writeJpeg paints, so a match shows the view loaded the uploaded
        // picture.
        TestServer.idleUntil(() -> showsColour(center.findViewById(R.id.iui_iv_user_logo), 0xFFFF7F00), 10000);
    }

    @Test
    public void loggingOutEndsTheSessionOnBothSides() throws Exception {
        click(info, R.id.aui_tv_quit);
        clickInLatestDialog("确定");
        // Logging out is asynchronous, so the wait is on the app's logged-in flag.
        TestServer.idleUntil(() -> !YZApplication.getInstance().isLoggedIn(), 10000);

        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // The server blanks the stored token, so the old session is gone on its side as well.
        assertEquals("", seedUser("token"));
        assertTrue(info.isFinishing());
        next(info, MainActivity.class);
        assertFalse(YZApplication.getInstance().isLoggedIn());

        // The minute tick starts the push service, which leaves push stopped while nobody is logged in.
        shadowOf(info.getApplication()).clearStartedServices();
        info.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(info.getApplication()).getNextStartedService();
        assertEquals(MyPushService.class.getName(), service.getComponent().getClassName());
        // Builds the service with the started intent and runs onStartCommand, so its logic decides
        // the push state.
        Robolectric.buildService(MyPushService.class, service).create().startCommand(0, 1);
        assertTrue(JPushInterface.isPushStopped(info));
    }

    /**
     * Writes an 80 by 80 JPEG of one opaque colour, 0xFFFF7F00, at quality 90, creating parent
     * folders first because the crop output path may not exist yet.
     */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF7F00);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
