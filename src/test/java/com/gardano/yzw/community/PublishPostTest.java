/*
 * Publishes a post from the publish screen against a server started and logged into for each test;
 * setUp builds the screen only after the login. One test attaches a photo by answering the
 * picker's result with a file path, types text and sends. It then checks the stored post, its
 * single image and that the feed is started. The other test sends whitespace only and checks that
 * nothing is sent or started.
 */
package com.gardano.yzw.community;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.yzqnew.YZQLineActivity;
import com.gardano.yzw.yzqnew.YZQLinePublishActivity;
import com.google.gson.JsonObject;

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
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A post of text and a photo; an empty post is not sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PublishPostTest {

    private ApiServer server;
    private YZQLinePublishActivity publish;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
        publish = Robolectric.buildActivity(YZQLinePublishActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPostWithTextAndAPhotoIsPublishedAndTheFeedOpens() throws Exception {
        // A real image file is copied into the activity's cache dir so that the picker's result
        // points at an existing file.
        File photo = new File(publish.getCacheDir(), "picked.png");
        Files.copy(Paths.get("src/main/res/drawable/yzq_top_bg_default.png"), photo.toPath());
        publish.findViewById(R.id.ayzqlp_btn_addimg).performClick();
        Intent picker = shadowOf(publish).getNextStartedActivity();
        // The picker result carries the chosen paths as a string list under "select_result"; one
        // path is given here.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));

        EditText content = (EditText) publish.findViewById(R.id.ayzqlp_et_content);
        // The content field is given focus both on the view and as the activity's current focus
        // before its text is set.
        content.requestFocus();
        shadowOf(publish).setCurrentFocus(content);
        content.setText("周末去看了芭蕾舞剧");
        // The title bar's right-hand text acts as the send button.
        publish.findViewById(R.id.yzab_rl_right_text).performClick();

        // The screen finishing marks the end of the send; only then are the stored post (user "1",
        // one image) and the started feed checked.
        TestServer.idleUntil(publish::isFinishing, 5000);
        JsonObject post = server.store().find("communities", "content", "周末去看了芭蕾舞剧");
        assertEquals("1", post.get("user_id").getAsString());
        assertEquals(1, post.getAsJsonArray("img_list").size());
        assertEquals(YZQLineActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyPostIsNotSent() throws Exception {
        // The number of posts before sending, so the test can show that the table did not grow.
        int before = server.store().table("communities").size();
        EditText content = (EditText) publish.findViewById(R.id.ayzqlp_et_content);
        content.requestFocus();
        shadowOf(publish).setCurrentFocus(content);
        // Whitespace only with no image counts as empty.
        content.setText("   ");
        publish.findViewById(R.id.yzab_rl_right_text).performClick();

        // The refusal is immediate: a toast, no new post, the screen stays open and no activity is
        // started.
        assertEquals("请填写内容或图片", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().table("communities").size());
        assertFalse(publish.isFinishing());
        assertNull(shadowOf(publish).getNextStartedActivity());
    }
}
