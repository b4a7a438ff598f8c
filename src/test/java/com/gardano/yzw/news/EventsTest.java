/*
 * Follows the events page of the 资讯活动 section as the logged-in seed user: opening an event's page,
 * signing up through the server, and handing the answer to the app. signUp sends the same signed
 * addorderbyact request the page would and records either the bean or the server's refusal
 * message. handOver passes that answer to the bridge's addOrder handler, and what happens next
 * depends on the status it carries. pageCalls reaches the object the WebView registered as
 * AndroidBridge by reflection, and the group-sharing test also uses it for the share handler.
 * tearDown resets the local IM server as well as stopping the API server.
 */
package com.gardano.yzw.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.groupchat.ShareToTeamActivity;
import com.gardano.yzw.groupchat.attachment.ShareAttachment;
import com.gardano.yzw.model.AddOrderBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.PaymentActivity;
import com.gardano.yzw.ui.activity.usercenter.MyCollectionActivity;
import com.gardano.yzw.ui.activity.yizishare.YZHuoDongDetailActivity;
import com.gardano.yzw.ui.activity.yizishare.YZShareHomeActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.SignUtil;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.TeamMessageActivity;
import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import android.content.Intent;

import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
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
 * The events of the "资讯活动" section, one event's page, and its sign-up: the page asks the
 * server (order/addorderbyact) and hands the answer to the app through the bridge call addOrder.
 * Sharing an event: the page's share call sends it to a class group, whose chat row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private ApiServer server;
    private YZShareHomeActivity home;
    private YZHuoDongDetailActivity event;
    /**
     * Set by signUp's onMsg callback to the server's message when a sign-up is refused, and
     * cleared at the start of each signUp call.
     */
    private String refusal;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        logInSeedUser();
        home = openSection();
        waitForText(home, "活动").performClick();
        // The pager slides to the events page as the clock runs and the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bitmap's 1080-pixel width matches the bound NewsTestSupport uses to tell which pager
        // page is shown, so the event titles count as visible once they are drawn.
        screen(home).draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)));
        waitForText(home, "年度汇报演出");
    }

    @After
    public void tearDown() {
        server.stop();
        LocalImServer.reset();
    }

    /** Opens the event by its card. */
    private void open(String title) throws Exception {
        ((View) waitForText(home, title).getParent().getParent()).performClick();
        // The tap goes to the card two levels above the title text view; the event screen is then
        // taken from the activity that tap started.
        event = next(home, YZHuoDongDetailActivity.class);
    }

    /** What the page does on its sign-up button: asks the server for the logged-in user (null: refused). */
    private AddOrderBean signUp(String activityId) throws Exception {
        // A one-element array lets the anonymous handler store the bean, which it could not do
        // with a captured local variable.
        final AddOrderBean[] answer = new AddOrderBean[1];
        // Clearing the last refusal keeps a message from an earlier call from ending the next wait
        // at once.
        refusal = null;
        // TreeMap keeps the keys in sorted order for both the encrypted param and the sign, which
        // are built from the same map.
        Map<String, String> headers = new TreeMap<>();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("activity_id", activityId);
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
                        refusal = msg;
                    }
                });
        // The wait ends when either callback has reported: a bean on success, or a message from
        // onMsg on refusal, in which case null is returned.
        TestServer.idleUntil(() -> answer[0] != null || refusal != null, 10000);
        return answer[0];
    }

    /** What the page's script does: AndroidBridge.send(handler, data, callbackId). */
    private void pageCalls(String handler, String data) throws Exception {
        Object bridge = shadowOf((WebView) event.findViewById(R.id.web_details)).getJavascriptInterface("AndroidBridge");
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        // setAccessible lets invoke reach send even when the bridge's class is not public.
        send.setAccessible(true);
        send.invoke(bridge, handler, data, null);
        TestServer.idleUntil(() -> true, 1000);
    }

    /** The page hands the server's answer to the app. */
    private void handOver(AddOrderBean answer) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("order_id", answer.getOrder_id());
        // Only the order id and the status are passed, as a JSON string; in these tests the status
        // is 1 for the free event and 0 for the paid one.
        data.addProperty("status", answer.status);
        pageCalls("addOrder", data.toString());
    }

    @Test
    public void openAFreeEventAndSignUpOnItsPage() throws Exception {
        open("亲子舞蹈体验日");
        String url = shadowOf((WebView) event.findViewById(R.id.web_details)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://h5.service.example/activity/detail.html?activity_id=1&from=yizi&token="));

        AddOrderBean answer = signUp("1");
        assertEquals(1, answer.status);
        assertEquals("9", server.store().find("activities", "activity_id", "1").get("enroll_num").getAsString());
        // After the sign-up, an activity_enrolls record for user 1 points at event 1.
        assertEquals("1", server.store().find("activity_enrolls", "user_id", "1").get("activity_id").getAsString());
        // Signing up again for the same event is refused.
        assertNull(signUp("1"));
        assertEquals("您已报名该活动", refusal);

        // The free event is booked, "my events" opens.
        handOver(answer);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // Besides the 报名成功 toast, a status of 1 makes the app finish the event page and open my
        // events.
        assertTrue(event.isFinishing());
        assertEquals(MyCollectionActivity.class.getName(),
                shadowOf(event).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingUpForAPaidEventOpensThePaymentOfItsOrder() throws Exception {
        open("年度汇报演出");
        AddOrderBean answer = signUp("2");
        assertEquals(0, answer.status);
        JsonObject order = server.store().find("orders", "order_id", answer.getOrder_id());
        assertEquals("4", order.get("type").getAsString());
        assertEquals("0", order.get("status").getAsString());
        assertEquals("80.00", order.get("amount").getAsString());
        // Unlike the free event, the paid sign-up only creates an unpaid order (type 4, status 0,
        // 80.00) and adds no activity_enrolls record.
        assertTrue(server.store().findAll("activity_enrolls", "activity_id", "2").isEmpty());

        handOver(answer);
        Intent payment = shadowOf(event).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(answer.getOrder_id(), payment.getStringExtra("order_id"));
        // Status 0 sends the user to PaymentActivity with the order's id and page_from 4, instead
        // of finishing the page.
        assertEquals("4", payment.getStringExtra("page_from"));
    }

    @Test
    public void anAddOrderCallWithBadDataFailsAndStaysOnThePage() throws Exception {
        open("亲子舞蹈体验日");
        // Truncated JSON makes addOrder fail: the test expects a 下单失败.. toast, no finish and no
        // activity started.
        pageCalls("addOrder", "{order_id:");
        assertEquals("下单失败..", ShadowToast.getTextOfLatestToast());
        assertFalse(event.isFinishing());
        assertNull(shadowOf(event).getNextStartedActivity());
    }

    @Test
    public void shareAnEventToAClassGroupAndOpenItFromTheChat() throws Exception {
        // The seed user is logged into the IM service before sharing, because the group share and
        // the chat below go through that service.
        NIMClient.getService(AuthService.class).login(new LoginInfo("yzw_1", "nim-token-1"));
        open("亲子舞蹈体验日");
        String page = "http://h5.service.example/activity/detail.html?activity_id=1";
        pageCalls("share", "{\"title\":\"亲子舞蹈体验日\",\"content\":\"四月十二日 徐汇校区\",\"url\":\"" + page + "\",\"thumb\":\"\"}");
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.db_gridView);
        // Item 2 of the share dialog's grid starts ShareToTeamActivity, the class-group target.
        targets.performItemClick(null, 2, 2);

        final ShareToTeamActivity share = next(event, ShareToTeamActivity.class);
        // Waits until the group list shows 中国舞启蒙周六班; that row is then tapped and its confirm
        // dialog accepted.
        TestServer.idleUntil(() -> findText(screen(share, 1920), "中国舞启蒙周六班") != null, 5000);
        ((View) findText(share.getWindow().getDecorView(), "中国舞启蒙周六班").getParent()).performClick();
        clickInLatestDialog("确定");
        shadowOf(Looper.getMainLooper()).idle();
        // The first message in team_1 is checked to carry a ShareAttachment whose type is 8.
        assertEquals(8, ((ShareAttachment) LocalImServer.messagesOf("team_1").get(0).getAttachment()).getType());

        // The chat is opened directly on team_1; tapping the message bubble must then start the
        // event page on the shared URL, which carries no token.
        NimUIKit.startTeamSession(share, "team_1");
        TeamMessageActivity chat = next(share, TeamMessageActivity.class);
        ((View) findText(screen(chat, 1920), "亲子舞蹈体验日").getParent().getParent()).performClick();
        Intent toEvent = shadowOf(chat).getNextStartedActivity();
        assertEquals(YZHuoDongDetailActivity.class.getName(), toEvent.getComponent().getClassName());
        assertEquals(page, toEvent.getStringExtra("LOAD_URL"));
    }
}
