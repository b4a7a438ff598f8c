/*
 * Runs purchase, booking and student jobs of the older screens against the test server that
 * OldScreensBase starts for each test. The purchase tests open ConfirmBuyCourseActivity for class
 * 1 through buyClassOne, which also picks the first student label. They then set the payment
 * options and check store rows: the user's balance, coupon status, orders, payments and
 * user_courses. An Alipay payment stays unpaid until the test calls markPaid with its payment_id,
 * and only then does the enrolment row appear. PayTask.resultStatus sets what the Alipay task
 * reports, and OldScreensBase resets it after every test.
 */
package com.gardano.yzw.older;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.baoming.BuyConfirmActivity;
import com.gardano.yzw.baoming.BuyCourseComfirmActivity;
import com.gardano.yzw.baoming.BuySuccessActivity;
import com.gardano.yzw.baoming.ClassListActivity;
import com.gardano.yzw.baoming.StudentListActivity;
import com.gardano.yzw.baoming.YuyueActivity;
import com.gardano.yzw.conpons.CouponsSelectActivity;
import com.gardano.yzw.dances.ConfirmBuyCourseActivity;
import com.gardano.yzw.model.ClassesNew;
import com.gardano.yzw.model.Coupons;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.ui.activity.usercenter.StudentAddEditActivity;
import com.gardano.yzw.yuyue.YuyueTimeApplyActivity;
import com.google.gson.Gson;

import java.time.Duration;

import org.ralrefen.liabrary.autolabel.AutoLabelUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The jobs only the older screens offer, each from the screen the program reaches it from. */
@RunWith(RobolectricTestRunner.class)
public class OldJobsTest extends OldScreensBase {

    /** The purchase screen for class 1, as the class list opens it. */
    private ConfirmBuyCourseActivity buyClassOne() throws Exception {
        // Gson fills only class_id, so every other field of the ClassesNew keeps its default
        // value.
        ClassesNew klass = new Gson().fromJson("{\"class_id\":\"1\"}", ClassesNew.class);
        Intent intent = intent(ConfirmBuyCourseActivity.class).putExtra("flag", "0").putExtra("classesnew", klass);
        ConfirmBuyCourseActivity buy = Screens.open(ConfirmBuyCourseActivity.class, intent);
        // Waiting for the student 小雨 makes sure the student labels exist before label 0 is tapped
        // to select that student.
        waitForText(buy, "小雨", view -> true);
        ((AutoLabelUI) buy.findViewById(R.id.acbc_alu_students)).getLabel(0).performClick();
        return buy;
    }

    @Test
    public void theOldPurchasePaysWithACouponAndTheBalance() throws Exception {
        ConfirmBuyCourseActivity buy = buyClassOne();
        click(buy, R.id.acbc_layout_coupons);
        // The coupon row starts CouponsSelectActivity, which is answered by hand with coupon 18 in
        // coupons_data.
        Intent select = shadowOf(buy).getNextStartedActivity();
        assertEquals(CouponsSelectActivity.class.getName(), select.getComponent().getClassName());
        Coupons coupon = new Coupons();
        coupon.setCoupon_id("18");
        // 1000 is the money field of the 10-yuan coupon that the balance check below relies on.
        coupon.setCoupon_money("1000");
        shadowOf(buy).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("coupons_data", coupon));
        click(buy, R.id.acbc_rg_zfb);
        click(buy, R.id.acbc_tv_submit);
        // Submitting sends an SMS code to the seed phone; the test waits until the store holds
        // that code and types it into the pay dialog.
        TestServer.idleUntil(() -> server.store().smsCode(TestServer.SEED_PHONE) != null, 10000);
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.dpe_et)).setText(server.store().smsCode(TestServer.SEED_PHONE));
        clickInLatestDialog("付款");
        // A successful payment starts CourseBuySuccessActivity, which is awaited before the rows
        // are read.
        TestServer.idleUntil(() -> shadowOf(buy).peekNextStartedActivity() != null, 10000);
        waitForText(next(buy, CourseBuySuccessActivity.class), "中国舞启蒙", view -> true);
        // 60 yuan less the 10-yuan coupon came off the 200-yuan balance.
        assertEquals("15000", row("users", "user_id", "1").get("yue").getAsString());
        // The coupon's status turns to 1, and student 1 gets an enrolment row in class 1.
        assertEquals("1", row("coupons", "coupon_id", "18").get("status").getAsString());
        assertEquals("1", row("user_courses", "student_id", "1").get("class_id").getAsString());
    }

    @Test
    public void theOldPurchaseSendsTheCodeAgainAfterTheCountdown() throws Exception {
        ConfirmBuyCourseActivity buy = buyClassOne();
        click(buy, R.id.acbc_rg_zfb);
        click(buy, R.id.acbc_tv_submit);
        TestServer.idleUntil(() -> server.store().smsCode(TestServer.SEED_PHONE) != null, 10000);
        TextView resend = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dpe_tv_vcode);
        // Advancing the main looper by 60 seconds runs the countdown out, so the resend label
        // offers a new code. A tap and one idle start it again at 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", resend.getText().toString());
        resend.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59s", resend.getText().toString());
    }

    @Test
    public void theOldPurchaseByAlipayStaysUnpaid() throws Exception {
        ConfirmBuyCourseActivity buy = buyClassOne();
        // With the balance row tapped, the payments row on channel 1 carries the full 60.00 rather
        // than a part.
        click(buy, R.id.rl_rmb_remain);
        click(buy, R.id.acbc_rg_zfb);
        click(buy, R.id.acbc_tv_submit);
        TestServer.idleUntil(() -> !server.store().table("payments").isEmpty(), 10000);
        assertEquals("60.00", row("payments", "channel", "1").get("amount").getAsString());
        // The order stays at status 0 with no enrolment until the payment is marked paid.
        assertEquals("0", row("orders", "class_id", "1").get("status").getAsString());
        assertNull(row("user_courses", "student_id", "1"));
        server.store().markPaid(row("payments", "channel", "1").get("payment_id").getAsString());
        assertEquals("1", row("user_courses", "student_id", "1").get("class_id").getAsString());
    }

    /** The older student list for course 1, as the course page opens it, once it shows 小雨. */
    private ActivityController<StudentListActivity> studentList() throws Exception {
        Intent intent = intent(StudentListActivity.class).putExtra("courseId", "1").putExtra("courseType", "0")
                .putExtra("courseTitle", "中国舞启蒙");
        // The controller is returned rather than the activity, so callers can pause and resume the
        // list.
        ActivityController<StudentListActivity> list = Robolectric.buildActivity(StudentListActivity.class, intent).setup();
        waitForText(list.get(), "小雨", view -> true);
        return list;
    }

    @Test
    public void theOlderClassPurchaseIsPaidByAlipay() throws Exception {
        StudentListActivity students = studentList().get();
        ListView list = (ListView) students.findViewById(R.id.acl_lv);
        // Tapping the first row selects 小雨, and 完成 sends the selection on to the class list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.findText(Screens.screen(students), "完成").performClick();
        TestServer.idleUntil(() -> shadowOf(students).peekNextStartedActivity() != null, 10000);
        ClassListActivity classes = next(students, ClassListActivity.class);
        waitForText(classes, "中国舞启蒙周六班  09:00-10:00", view -> true);
        ((ExpandableListView) classes.findViewById(R.id.acl_itv_list)).performItemClick(null, 1, 0);
        BuyCourseComfirmActivity comfirm = next(classes, BuyCourseComfirmActivity.class);
        assertEquals("总计：元60", Screens.text(comfirm, R.id.abcc_tv_zongji));
        assertEquals("价格：元60", Screens.text(comfirm, R.id.ilbc_tv_per_prices));
        click(comfirm, R.id.abcc_rg_zfb);
        click(comfirm, R.id.abcc_btn_confirm);
        TestServer.idleUntil(() -> shadowOf(comfirm).peekNextStartedActivity() != null, 10000);
        BuyConfirmActivity pay = next(comfirm, BuyConfirmActivity.class);
        // Set before submitting, so the Alipay task reports this status for this test only.
        PayTask.resultStatus = "9000";
        click(pay, R.id.abc_btn_submit);
        TestServer.idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null, 10000);
        BuySuccessActivity success = next(pay, BuySuccessActivity.class);
        assertEquals("您已经成功购买A教室中国舞启蒙中国舞启蒙周六班的课程", Screens.text(success, R.id.abs_tv_title));
        // The success screen shows before the enrolment exists; the enrolment row appears once the
        // channel 1 payment is marked paid.
        server.store().markPaid(row("payments", "channel", "1").get("payment_id").getAsString());
        assertEquals("1", row("user_courses", "student_id", "1").get("class_id").getAsString());
    }

    @Test
    public void aStudentIsAddedFromTheOlderStudentList() throws Exception {
        ActivityController<StudentListActivity> list = studentList();
        // The empty-list hint must be absent, since 小雨 is listed.
        assertNull(Screens.findText(Screens.screen(list.get()), "暂无学员，点击右上角添加"));
        click(list.get(), R.id.acl_ll_add_child);
        StudentAddEditActivity form = next(list.get(), StudentAddEditActivity.class);
        type(form, R.id.ed_name, "小舞");
        click(form, R.id.acbc_rg_f);
        // The birth row opens a date dialog, and 确定 accepts the date it shows.
        click(form, R.id.tv_birth);
        clickInLatestDialog("确定");
        click(form, R.id.btn_student_ok);
        TestServer.idleUntil(form::isFinishing, 10000);
        // Pausing and resuming the list makes it show the student the form just added.
        list.pause().resume();
        waitForText(list.get(), "小舞", view -> view.getId() == R.id.ils_tv_name);
    }

    @Test
    public void theOldBookingListsTheClassesOfTheFirstOfTwoRooms() throws Exception {
        // Course 3 meets in room 1 and room 3.
        YuyueActivity booking = Screens.open(YuyueActivity.class, intent(YuyueActivity.class).putExtra("course_id", "3"));
        ListView classes = (ListView) booking.findViewById(R.id.ayy_lv_class);
        // The test passes once the class list for the first room has any entry.
        TestServer.idleUntil(() -> classes.getCount() > 0, 10000);
    }

    @Test
    public void theTimeApplyAsksForAStudentFromTheServer() throws Exception {
        YuyueTimeApplyActivity apply = Screens.open(YuyueTimeApplyActivity.class, intent(YuyueTimeApplyActivity.class));
        click(apply, R.id.ayyta_btn_submit);
        // The first submit, with no student chosen, must raise the 请先选择学员 toast.
        TestServer.idleUntil(() -> "请先选择学员".equals(ShadowToast.getTextOfLatestToast()), 10000);
        waitForText(apply, "小雨", view -> true);
        ((AutoLabelUI) apply.findViewById(R.id.ayyta_alu_students)).getLabel(0).performClick();
        // Clearing the recorded toasts means the null check sees only what the second submit
        // raised.
        ShadowToast.reset();
        click(apply, R.id.ayyta_btn_submit);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
