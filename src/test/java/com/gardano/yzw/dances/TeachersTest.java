/*
 * Exercises the teacher list, its branch filter, a teacher's detail and the list's paging. setUp
 * opens TeacherListActivity from a visible MainActivity. Helpers poll the screen until the
 * expected state shows: teachers() collects the visible logo views by walking the view tree, and
 * filter() waits for the branch popup's grid to have entries. Several tests change server.store()
 * or register a handler with server.on before building a fresh list, so the list fetches the
 * changed data.
 */
package com.gardano.yzw.dances;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.gardano.app.R;
import com.gardano.yzw.model.Branch;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.BranchDetailActivity;
import com.gardano.yzw.ui.activity.teacher.TeacherDetailActivity;
import com.gardano.yzw.ui.activity.teacher.TeacherListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.showsColour;
import static com.gardano.yzw.Screens.waitForView;
import static com.gardano.yzw.dances.DanceTestSupport.texts;
import static com.gardano.yzw.dances.DanceTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teachers, filtered by branch, and a teacher's detail; the list's paging. */
@RunWith(RobolectricTestRunner.class)
public class TeachersTest {

    private ApiServer server;
    private TeacherListActivity list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // visible() attaches the window so views are laid out; teachers() depends on views being
        // visible and showsColour on them being drawn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_teachers).performClick();
        list = next(main, TeacherListActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The teacher photos the list shows, once it shows as many. */
    private List<View> teachers(final int count) throws InterruptedException {
        final List<View> logos = new ArrayList<>();
        TestServer.idleUntil(() -> {
            logos.clear();
            find(screen(list), logos);
            return logos.size() == count;
        }, 10000);
        return logos;
    }

    /**
     * A depth-first walk that adds views in tree order, so index 0 is the first card on screen;
     * hidden logos are skipped.
     */
    private static void find(View view, List<View> logos) {
        if (view.getId() == R.id.ilt_iv_logo && view.getVisibility() == View.VISIBLE) {
            logos.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), logos);
            }
        }
    }

    /** The branch filter, once it shows the branches. */
    private GridView filter() throws InterruptedException {
        // Waits for the latest popup to be showing and its grid's adapter to hold at least one
        // branch, since the popup can appear before the branches arrive.
        TestServer.idleUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing()
                    && ((GridView) popup.getContentView().findViewById(R.id.tf_gv_teacherbranchlist)).getCount() > 0;
        }, 10000);
        // Returns the grid of the same latest popup the poll accepted.
        return (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tf_gv_teacherbranchlist);
    }

    @Test
    public void browseTheTeachersAndOpenOne() throws Exception {
        // The cards show the teachers' pictures that the server stand-in serves (林老师 teal, 周老师 purple).
        List<View> cards = teachers(2);
        // Pictures load asynchronously, so their colours are polled rather than checked once.
        TestServer.idleUntil(() -> showsColour(cards.get(0), 0xFF008284) && showsColour(cards.get(1), 0xFF8441C6), 10000);
        cards.get(0).performClick();
        TeacherDetailActivity detail = next(list, TeacherDetailActivity.class);
        waitForText(detail, "少儿中国舞教学八年");
        List<String> shown = texts(screen(detail));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("林老师", "中国舞", "教学经历")));
    }

    @Test
    public void aTeacherPhotoWhoseAddressGoesOnAfterItsSizeIsShownInItsProportions() throws Exception {
        JsonArray photos = new JsonArray();
        // The size parameters w=640 and h=960 are followed by another parameter, v=2.
        photos.add(server.baseUrl() + "upload/teacher_1_show.jpg?w=640&h=960&v=2");
        server.store().find("teachers", "teacher_id", "1").add("showimages", photos);
        // A new list is built after the store change so it fetches the changed teacher.
        list = Robolectric.buildActivity(TeacherListActivity.class).setup().visible().get();
        teachers(2).get(0).performClick();
        View photo = waitForView(next(list, TeacherDetailActivity.class), R.id.ilbi_iv_image);
        // The height must be width times 960/640; for a width of 720, 720 * 3 / 2 = 1080.
        assertEquals(photo.getLayoutParams().width * 3 / 2, photo.getLayoutParams().height);
    }

    @Test
    public void aBranchInTheFilterShowsOnlyItsTeachersAndTappedAgainShowsAll() throws Exception {
        // The whole list is there before the filter is used, as a user sees it.
        teachers(2);
        list.findViewById(R.id.yzab_rl_right_iv_one).performClick();
        GridView grid = filter();
        // The teacher list asks for the branches of its city (Beijing): one branch.
        assertEquals(1, grid.getCount());
        grid.performItemClick(null, 0, 0);
        // Two getParent steps go from the branch name to the header view that is clicked later.
        View branch = (View) waitForText(list, "望京校区").getParent().getParent();
        // After filtering, only one teacher card is visible.
        teachers(1).get(0).performClick();
        TeacherDetailActivity detail = next(list, TeacherDetailActivity.class);
        waitForText(detail, "林老师");

        // The chosen branch's header opens its detail: its photos under its address and phone.
        TestServer.idleUntil(() -> {
            // The click is repeated inside the poll until the header has started an activity.
            branch.performClick();
            return shadowOf(list).peekNextStartedActivity() != null;
        }, 10000);
        List<String> shown = texts(screen(next(list, BranchDetailActivity.class)));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("北京市朝阳区望京街10号", "010-64000003", "校区环境")));

        // Tapping the already chosen branch again lifts the filter, so both teachers return.
        list.findViewById(R.id.yzab_rl_right_iv_one).performClick();
        filter().performItemClick(null, 0, 0);
        assertEquals(2, teachers(2).size());
    }

    @Test
    public void aBranchWithoutPhotosStillShowsItsAddressAndPhone() {
        // The branch record is turned into a Branch through Gson and given an empty photo before
        // being passed under "branch_detail".
        Branch branch = new Gson().fromJson(server.store().find("branches", "branch_id", "3"), Branch.class);
        branch.setPhoto("");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BranchDetailActivity.class).putExtra("branch_detail", branch);
        List<String> shown = texts(screen(Robolectric.buildActivity(BranchDetailActivity.class, open).setup().get()));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("北京市朝阳区望京街10号", "010-64000003")));
    }

    @Test
    public void theFilterTappedBeforeTheBranchesArriveListsEachBranchOnce() throws Exception {
        // The branches are held back until the tap has asked for them again.
        Semaphore tapped = new Semaphore(0);
        // Each branch-list request blocks until a permit is released, so the tap happens while the
        // first request is still waiting.
        server.on("branch/getbranchlist", request -> {
            tapped.acquireUninterruptibly();
            return server.store().findAll("branches", "cityID", "110100");
        });
        list = Robolectric.buildActivity(TeacherListActivity.class).setup().visible().get();
        list.findViewById(R.id.yzab_rl_right_iv_one).performClick();
        // Two permits let through both the list's own request and the one the tap asked for.
        tapped.release(2);
        teachers(2);
        // With both answers in, the grid still lists the single branch once.
        assertEquals(1, filter().getCount());
    }

    @Test
    public void loadingMoreStopsAtTheFirstEmptyPage() throws Exception {
        teachers(2);
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.ftt_rv_teacherlist);
        // Calling onScrollStateChanged with IDLE directly runs the load-more check without a real
        // scroll.
        recycler.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The count after the first empty page is the baseline the second scroll must not raise.
        int toasts = ShadowToast.shownToastCount();

        // Scrolled to the end again: no further page is asked for, so nothing more is said.
        recycler.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // No request is expected, so nothing can be polled; sleeping and idling the looper gives
        // any stray toast time to appear.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The list still shows exactly the two teachers.
        assertEquals(2, teachers(2).size());
    }
}
