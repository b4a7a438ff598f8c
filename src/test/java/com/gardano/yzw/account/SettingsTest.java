/*
 * Runs the settings screen for the logged-in seed user against a fresh server. The version check
 * is awaited through the app's protocol version, then its toast, the hidden new-version mark and
 * the fetched leave protocol are checked. The test then opens the about and terms screens. Cache
 * clearing is checked on a file placed in the cache folder, and feedback is checked through the
 * server's questions table. Cache clearing gives its result without idling; the version check and
 * feedback are asynchronous and awaited.
 */
package com.gardano.yzw.account;

import android.os.Environment;
import android.view.View;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.usercenter.AboutActivity;
import com.gardano.yzw.ui.activity.usercenter.OpinionActivity;
import com.gardano.yzw.ui.activity.usercenter.SettingActivity;
import com.gardano.yzw.ui.activity.usercenter.YZProvisionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The settings screen's version check, protocols, terms, cache, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ApiServer server;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        logInSeedUser();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theVersionCheckFetchesNewerProtocolsAndAboutShowsTheContact() throws Exception {
        click(settings, R.id.acsl_checknewapp);
        // The check is done once the app records protocol version 1 from the server's reply.
        TestServer.idleUntil(() -> YZApplication.getInstance().getProtocolVersion() == 1, 10000);

        assertEquals("当前版本为最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings.findViewById(R.id.acsl_tv_new).getVisibility());
        // The expected text holds a literal backslash followed by n, since the Java literal
        // escapes the backslash; the config keeps it unconverted.
        assertEquals("1.请假需在上课前24小时申请\\n2.每期课程最多请假2次",
                YZApplication.getInstance().getProtocolVersionConfig().qj_protocol);

        click(settings, R.id.acsl_about);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("联系我们：400-820-0000", text(about, R.id.ab_tv_contacts));
        assertEquals("版本号：V1.0.1108", text(about, R.id.ab_tv_version));

        click(settings, R.id.acsl_rules);
        YZProvisionActivity terms = next(settings, YZProvisionActivity.class);
        assertEquals("用户协议", text(terms, R.id.yzab_tv_title));
    }

    @Test
    public void clearingTheCacheDeletesItsFiles() throws Exception {
        // External storage is reported as mounted for the cache clear that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(settings.getCacheDir(), "picture.jpg");
        cached.createNewFile();
        // Clearing is checked right after the click, so it completes within the click.
        click(settings, R.id.acsl_cache);

        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackIsSentAndKeptByTheServer() throws Exception {
        click(settings, R.id.acsl_yijian);
        final OpinionActivity opinion = next(settings, OpinionActivity.class);
        // Quotes and a line break in the content check that the text reaches the server unchanged.
        type(opinion, R.id.acof_et_content, "希望增加\"周末\"课程\n谢谢");
        click(opinion, R.id.acof_btn_send);
        TestServer.idleUntil(opinion::isFinishing, 10000);

        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("希望增加\"周末\"课程\n谢谢",
                server.store().find("questions", "user_id", "1").get("content").getAsString());
    }
}
