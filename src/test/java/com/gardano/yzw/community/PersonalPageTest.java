package com.gardano.yzw.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static com.gardano.yzw.community.FeedTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 37: my page, opened from the feed, lists my posts; its cover photo is changed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PersonalPageTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        FeedTestSupport.logIn("1", "seed-token-1", "小雨妈妈");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean shows(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return findText(root, text) != null;
    }

    @Test
    public void myPageListsMyPostsAndTakesANewCover() throws Exception {
        YZQLineActivity feed = Robolectric.buildActivity(YZQLineActivity.class).setup().get();
        feed.findViewById(R.id.yzqh_iv_user_icon).performClick();
        final YZQLinePersonalHomePageActivity page = Robolectric.buildActivity(
                YZQLinePersonalHomePageActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();

        TestServer.idleUntil(() -> shows(page, "小雨的中国舞启蒙课结课啦"), 5000);
        assertTrue(!shows(page, "乐乐第一次上台表演街舞，超开心！"));

        // Cover: pick a photo from the gallery, crop it, and it is uploaded.
        page.findViewById(R.id.yzqhnr_iv_user_bg).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        findText(picker.getWindow().getDecorView(), "从相册中选取").performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        File photo = new File(YiziApplication.getInstance().getCacheDir2(), "myPhoto/croptemp.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/yzq_top_bg_default.png"), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());

        TestServer.idleUntil(() -> "封面图片修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        String cover = server.store().find("users", "user_id", "1").get("community_backimg").getAsString();
        assertTrue(cover.contains("cover_1"));
        assertEquals(cover, YZApplication.getInstance2().getUser_2().getCommunity_backimg());
    }
}
