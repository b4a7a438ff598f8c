package com.gardano.yzw.older18;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.gardano.server.ApiServer;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TabActivity;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.conpons.CouponsSelectActivity;
import com.gardano.yzw.coupons.CouponsHomeActivity;
import com.gardano.yzw.dances.ClassesListActivity;
import com.gardano.yzw.dances.ConfirmBuyCourseActivity;
import com.gardano.yzw.dances.CourseDetailActivityNew;
import com.gardano.yzw.dances.DanceHomeActivity;
import com.gardano.yzw.dances.TabFragmentActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ClassesNew;
import com.gardano.yzw.model.Coupons;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.user.MyAccountDetailActivity;
import com.gardano.yzw.user.MyCoursesActivity;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.yuyue.YuyueTimeApplyActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.ralrefen.liabrary.autolabel.AutoLabelUI;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The older screens on YZBaseTitleActivity and the jobs only they offer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {OldScreensTest.RealTabHost.class, OldScreensTest.RealTabSpec.class})
public class OldScreensTest {

    /** Robolectric's TabHost shadow adds no tab views; DanceHomeActivity styles each one it adds. */
    @Implements(TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Config.setInstance(null);
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static Branch branch() {
        Branch branch = new Branch();
        branch.setBranch_id("1");
        branch.setName("徐汇校区");
        branch.setIscollect("0");
        return branch;
    }

    /** The purchase screen for class 1, as the class list opens it. */
    private ConfirmBuyCourseActivity buyClassOne() throws Exception {
        ClassesNew klass = new Gson().fromJson("{\"class_id\":\"1\"}", ClassesNew.class);
        Intent intent = intent(ConfirmBuyCourseActivity.class).putExtra("flag", "0").putExtra("classesnew", klass);
        ConfirmBuyCourseActivity buy = Screens.open(ConfirmBuyCourseActivity.class, intent);
        waitForText(buy, "小雨", view -> true);
        ((AutoLabelUI) buy.findViewById(R.id.acbc_alu_students)).getLabel(0).performClick();
        return buy;
    }

    private JsonObject row(String table, String key, String value) {
        return server.store().find(table, key, value);
    }

    @Test
    public void eachScreenOpensFromItsHostsIntent() {
        Intent[] intents = {
                intent(TabActivity.class).putExtra("tabids", 1),
                intent(DanceHomeActivity.class),
                intent(TabFragmentActivity.class).putExtra("courseId", "1").putExtra("isfromcourse", true),
                intent(ClassesListActivity.class).putExtra("branch_info", branch()).putExtra("course_id", "0"),
                intent(ConfirmBuyCourseActivity.class).putExtra("flag", "2").putExtra("classid", "1"),
                intent(CourseDetailActivityNew.class).putExtra("coursedetail_id", "1").putExtra("coursedetail_title", "中国舞启蒙"),
                intent(CouponsHomeActivity.class),
                intent(MyAccountDetailActivity.class).putExtra("user_yue", "200.00"),
                intent(MyCoursesActivity.class),
                intent(YuyueTimeApplyActivity.class)};
        for (Intent intent : intents) {
            Class<? extends Activity> cls = classOf(intent);
            Activity screen = Screens.open(cls, intent);
            assertNotNull(cls.getName(), screen.findViewById(R.id.yzwc_wrap_content));
            assertFalse(cls.getName(), screen.isFinishing());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aBranchIsMadeAFavouriteAndDropped() throws Exception {
        ClassesListActivity classes = Screens.open(ClassesListActivity.class,
                intent(ClassesListActivity.class).putExtra("branch_info", branch()).putExtra("course_id", "0"));
        click(classes, R.id.yzab_rl_right_iv_one);
        TestServer.idleUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNotNull(row("branch_favourites", "branch_id", "1"));
        click(classes, R.id.yzab_rl_right_iv_one);
        TestServer.idleUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(row("branch_favourites", "branch_id", "1"));
    }

    @Test
    public void theOldPurchasePaysWithACouponAndTheBalance() throws Exception {
        ConfirmBuyCourseActivity buy = buyClassOne();
        click(buy, R.id.acbc_layout_coupons);
        Intent select = shadowOf(buy).getNextStartedActivity();
        assertEquals(CouponsSelectActivity.class.getName(), select.getComponent().getClassName());
        Coupons coupon = new Coupons();
        coupon.setCoupon_id("18");
        coupon.setCoupon_money("1000");
        shadowOf(buy).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("coupons_data", coupon));
        click(buy, R.id.acbc_rg_zfb);
        click(buy, R.id.acbc_tv_submit);
        TestServer.idleUntil(() -> server.store().smsCode(TestServer.SEED_PHONE) != null, 10000);
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.dpe_et)).setText(server.store().smsCode(TestServer.SEED_PHONE));
        clickInLatestDialog("付款");
        TestServer.idleUntil(() -> shadowOf(buy).peekNextStartedActivity() != null, 10000);
        assertEquals(CourseBuySuccessActivity.class.getName(),
                shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        // 60 yuan less the 10-yuan coupon came off the 200-yuan balance.
        assertEquals("15000", row("users", "user_id", "1").get("yue").getAsString());
        assertEquals("1", row("coupons", "coupon_id", "18").get("status").getAsString());
        assertEquals("1", row("user_courses", "student_id", "1").get("class_id").getAsString());
    }

    @Test
    public void theOldPurchaseByAlipayStaysUnpaid() throws Exception {
        ConfirmBuyCourseActivity buy = buyClassOne();
        click(buy, R.id.rl_rmb_remain);
        click(buy, R.id.acbc_rg_zfb);
        click(buy, R.id.acbc_tv_submit);
        TestServer.idleUntil(() -> !server.store().table("payments").isEmpty(), 10000);
        assertEquals("60.00", row("payments", "channel", "1").get("amount").getAsString());
        assertEquals("0", row("orders", "class_id", "1").get("status").getAsString());
        assertNull(row("user_courses", "student_id", "1"));
        server.store().markPaid(row("payments", "channel", "1").get("payment_id").getAsString());
        assertEquals("1", row("user_courses", "student_id", "1").get("class_id").getAsString());
    }

    @Test
    public void theTabsShowTheTeachersAndTheNews() throws Exception {
        waitForText(Screens.open(TabActivity.class, intent(TabActivity.class).putExtra("tabids", 1)), "周老师", view -> true);
        waitForText(Screens.open(TabActivity.class, intent(TabActivity.class).putExtra("tabids", 2)), "春季班开始报名", view -> true);
    }

    @Test
    public void theTimeApplyAsksForAStudentFromTheServer() throws Exception {
        YuyueTimeApplyActivity apply = Screens.open(YuyueTimeApplyActivity.class, intent(YuyueTimeApplyActivity.class));
        click(apply, R.id.ayyta_btn_submit);
        TestServer.idleUntil(() -> "请先选择学员".equals(ShadowToast.getTextOfLatestToast()), 10000);
        waitForText(apply, "小雨", view -> true);
        ((AutoLabelUI) apply.findViewById(R.id.ayyta_alu_students)).getLabel(0).performClick();
        ShadowToast.reset();
        click(apply, R.id.ayyta_btn_submit);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
