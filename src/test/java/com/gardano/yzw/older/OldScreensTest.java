/*
 * Opens each older screen from the intent its host sends, and checks that the screen has its
 * wrapper view and stays open. Further tests cover single jobs: a branch favourite toggled on and
 * off, usable coupons across a rotation and after the coupons table is emptied, a class list
 * without a course id, the teacher and news tabs, and progress dialogs that close when the server
 * answers with an error code "500". The two shadows declare no methods, so Robolectric runs the
 * real TabHost and TabSpec code instead of its default TabHost shadow.
 */
package com.gardano.yzw.older;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.gardano.server.ApiServer;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TabActivity;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.coupons.CouponsHomeActivity;
import com.gardano.yzw.dances.ClassesListActivity;
import com.gardano.yzw.dances.ConfirmBuyCourseActivity;
import com.gardano.yzw.dances.CourseDetailActivityNew;
import com.gardano.yzw.dances.DanceHomeActivity;
import com.gardano.yzw.dances.TabFragmentActivity;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.user.MyAccountDetailActivity;
import com.gardano.yzw.user.MyCoursesActivity;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.yuyue.YuyueTimeApplyActivity;
import com.gardano.yzw.yzq.YZQArticleDetailActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.text;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each older screen opens from the Intent its host sends; the class list's favourite branch. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {OldScreensTest.RealTabHost.class, OldScreensTest.RealTabSpec.class})
public class OldScreensTest extends OldScreensBase {

    /** Robolectric's TabHost shadow adds no tab views; DanceHomeActivity styles each one it adds. */
    @Implements(TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    // Declared with no methods, so the real TabSpec code runs together with RealTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void eachScreenOpensFromItsHostsIntent() {
        // Each intent carries the extras its host puts in, such as tabids, courseId, branch_info
        // or user_yue.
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
            // Finding yzwc_wrap_content shows that the screen's layout was set; the class name is
            // the failure message.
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
        // The same right-hand icon toggles: the first tap adds a branch_favourites row, and the
        // second removes it.
        click(classes, R.id.yzab_rl_right_iv_one);
        TestServer.idleUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNotNull(row("branch_favourites", "branch_id", "1"));
        click(classes, R.id.yzab_rl_right_iv_one);
        TestServer.idleUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(row("branch_favourites", "branch_id", "1"));
    }

    @Test
    public void theOldUsableCouponsStayUsableAfterARotationAndGoWhenUsedUp() throws Exception {
        ActivityController<CouponsHomeActivity> home = Robolectric.buildActivity(CouponsHomeActivity.class,
                intent(CouponsHomeActivity.class)).setup();
        // The recreate comes straight after setup, so the coupons must load in the rebuilt
        // activity.
        home.recreate();
        View usable = waitForText(home.get(), "新学员立减50元", view -> true);
        // Climbs parent by parent from the coupon's text view to the row layout, whose background
        // tells usable from unusable.
        while (usable.getId() != R.id.fco_i_layout_main) {
            usable = (View) usable.getParent();
        }
        // Usable coupons are pink (a picture), the others grey (a shape).
        assertTrue(usable.getBackground() instanceof BitmapDrawable);

        // Emptying the coupons table and then pausing and resuming the screen leaves no usable
        // coupon to show.
        server.store().table("coupons").clear();
        home.pause().resume();
        waitForText(home.get(), "没有可用优惠券", view -> true);
        assertNull(Screens.findText(Screens.screen(home.get()), "新学员立减50元"));
    }

    @Test
    public void theClassListOpensWithoutACourseId() throws Exception {
        // The branch map, opened from a course's address, has no course id to pass on.
        ClassesListActivity classes = Screens.open(ClassesListActivity.class,
                intent(ClassesListActivity.class).putExtra("branch_info", branch()));
        waitForText(classes, "中国舞启蒙周六班", view -> view.getId() == R.id.iclc_tv_class_name);
        assertEquals("中国舞启蒙", text(classes, R.id.acl_icc_tv_coursename));
    }

    @Test
    public void theTabsShowTheTeachersAndTheNews() throws Exception {
        // tabids 1 opens the teacher tab, showing 周老师, and tabids 2 opens the news tab.
        waitForText(Screens.open(TabActivity.class, intent(TabActivity.class).putExtra("tabids", 1)), "周老师", view -> true);
        waitForText(Screens.open(TabActivity.class, intent(TabActivity.class).putExtra("tabids", 2)), "春季班开始报名", view -> true);
    }

    @Test
    public void theOldPostClosesItsProgressWhenALikeGetsACodeItDoesNotKnow() throws Exception {
        // The handler for this endpoint throws, so a like on the post gets code "500" with a
        // message.
        server.on("ccomment/addpraise", request -> {
            throw new ApiServer.ApiException("500", "服务器繁忙");
        });
        Bundle post = new Bundle();
        // The community goes into a Bundle, and that Bundle is the detail_community extra.
        post.putSerializable("detail_community", new Gson().fromJson("{\"community_id\":\"1\",\"user_id\":\"1\"}", YZQCommunity.class));
        click(Screens.open(YZQArticleDetailActivity.class, intent(YZQArticleDetailActivity.class).putExtra("detail_community", post)),
                R.id.ipyq_img_shoucang);
        // Passes once the latest dialog, the progress, has been closed after the error answer.
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    @Test
    public void theTeacherTabClosesItsProgressOnACodeItDoesNotKnow() throws Exception {
        server.on("teacher/getteacherlist", request -> {
            throw new ApiServer.ApiException("500", "服务器繁忙");
        });
        Screens.open(TabActivity.class, intent(TabActivity.class).putExtra("tabids", 1));
        // No dialog may have been shown yet, so null keeps the wait going instead of failing.
        TestServer.idleUntil(() -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            return progress != null && !progress.isShowing();
        }, 10000);
    }
}
