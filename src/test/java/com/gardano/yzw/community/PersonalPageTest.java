/*
 * Opens the logged-in user's own page from the feed's user icon and checks that it lists only that
 * user's posts. The test then changes the cover photo by driving each step of the flow. It picks
 * the gallery option in the dialog and answers the gallery intent with a file copied into the
 * app's cache. It then answers the crop intent that follows. Finally it checks the success toast,
 * the cover name stored on the server and the app's saved user.
 */
package com.gardano.yzw.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.yzqnew.YZQLineActivity;
import com.gardano.yzw.yzqnew.YZQLinePersonalHomePageActivity;
import com.telratix.lib.YiziApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page, opened from the feed, lists my posts; its cover photo is changed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PersonalPageTest {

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

    /**
     * True once the laid-out screen has a TextView with exactly this text.
     */
    private static boolean shows(Activity activity, String text) {
        return findText(screen(activity, 4000), text) != null;
    }

    @Test
    public void myPageListsMyPostsAndTakesANewCover() throws Exception {
        YZQLineActivity feed = Robolectric.buildActivity(YZQLineActivity.class).setup().get();
        waitForView(feed, R.id.yzqh_iv_user_icon).performClick();
        final YZQLinePersonalHomePageActivity page = next(feed, YZQLinePersonalHomePageActivity.class);

        TestServer.idleUntil(() -> shows(page, "小雨的中国舞启蒙课结课啦"), 5000);
        // The other user's post must not appear on this page.
        assertTrue(!shows(page, "乐乐第一次上台表演街舞，超开心！"));

        // Cover: pick a photo from the gallery, crop it, and it is uploaded.
        page.findViewById(R.id.yzqhnr_iv_user_bg).performClick();
        // Choosing the gallery option starts an activity, and its intent is taken to answer it
        // below.
        clickInLatestDialog("从相册中选取");
        Intent gallery = shadowOf(page).getNextStartedActivity();
        // The photo is placed at this path under the app's cache dir; the gallery result points at
        // this file, and the crop result below carries no data.
        File photo = new File(YiziApplication.getInstance().getCacheDirPath(), "myPhoto/croptemp.jpg");
        photo.getParentFile().mkdirs();
        // REPLACE_EXISTING keeps the copy from failing when a file is already at that path.
        Files.copy(Paths.get("src/main/res/drawable/yzq_top_bg_default.png"), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(page).getNextStartedActivity();
        // The gallery result must lead to a crop request before anything is uploaded.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());

        TestServer.idleUntil(() -> "封面图片修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The stored cover name contains cover_1 for user 1, and the app's saved user must hold
        // the same value as the server.
        String cover = server.store().find("users", "user_id", "1").get("community_backimg").getAsString();
        assertTrue(cover.contains("cover_1"));
        assertEquals(cover, YZApplication.getInstance().getLoggedInUser().getCommunity_backimg());
    }
}
