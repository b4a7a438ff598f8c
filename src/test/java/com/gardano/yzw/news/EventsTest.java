package com.gardano.yzw.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.model.AddOrderBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.usercenter.MyCollectionActivity;
import com.gardano.yzw.ui.activity.yizishare.YZHuoDongDetailActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.SignUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.TestServer.logInSeedUser;
import static com.gardano.yzw.news.NewsTestSupport.openSection;
import static com.gardano.yzw.news.NewsTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 34: the events of the "资讯活动" section, one event's page, and its sign-up: the page asks the
 * server (order/addorderbyact) and hands the answer to the app through the bridge call addOrder.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private ApiServer server;
    private YZHuoDongDetailActivity event;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        logInSeedUser();
        YZShareHomeActivity home = openSection();
        waitForText(home, "活动").performClick();
        // The pager slides to the events page as the clock runs and the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen(home).draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)));
        waitForText(home, "年度汇报演出");
        // The event's card.
        ((View) waitForText(home, "亲子舞蹈体验日").getParent().getParent()).performClick();
        event = next(home, YZHuoDongDetailActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the page's script does: AndroidBridge.send(handler, data, callbackId). */
    private void pageCalls(String handler, String data) throws Exception {
        Object bridge = shadowOf((WebView) event.findViewById(R.id.web_details)).getJavascriptInterface("AndroidBridge");
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, data, null);
        TestServer.idleUntil(() -> true, 1000);
    }

    @Test
    public void openAnEventAndSignUpOnItsPage() throws Exception {
        String url = shadowOf((WebView) event.findViewById(R.id.web_details)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://h5.service.example/activity/detail.html?activity_id=1&from=yizi&token="));

        // The page signs the logged-in user up with the server ...
        final AddOrderBean[] answer = new AddOrderBean[1];
        Map<String, String> headers = new TreeMap<>();
        headers.put("token", YZApplication.getInstance2().getToken2());
        headers.put("activity_id", "1");
        Map<String, String> params = new TreeMap<>();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        event.postRequest(ApiUrls.getInstance().addOrderByActivityUrl, params,
                new JsonResponseHandler<AddOrderBean>(event, AddOrderBean.class) {
                    @Override
                    protected void onSuccess(AddOrderBean bean) {
                        answer[0] = bean;
                    }

                    @Override
                    protected void onSuccess(ArrayList<AddOrderBean> list) {
                    }

                    @Override
                    protected void onFailure(String msg) {
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                    }
                });
        TestServer.idleUntil(() -> answer[0] != null, 10000);
        assertEquals(1, answer[0].status);
        assertEquals("9", server.store().find("activities", "activity_id", "1").get("enroll_num").getAsString());
        assertEquals("1", server.store().find("activity_enrolments", "user_id", "1").get("activity_id").getAsString());

        // ... and hands the answer over: the free event is booked, "my events" opens.
        JsonObject data = new JsonObject();
        data.addProperty("order_id", answer[0].getOrder_id());
        data.addProperty("status", answer[0].status);
        pageCalls("addOrder", data.toString());
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(event.isFinishing());
        assertEquals(MyCollectionActivity.class.getName(),
                shadowOf(event).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAddOrderCallWithBadDataFailsAndStaysOnThePage() throws Exception {
        pageCalls("addOrder", "{order_id:");
        assertEquals("下单失败..", ShadowToast.getTextOfLatestToast());
        assertFalse(event.isFinishing());
        assertNull(shadowOf(event).getNextStartedActivity());
    }
}
