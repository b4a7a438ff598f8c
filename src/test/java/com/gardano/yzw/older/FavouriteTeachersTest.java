/*
 * Checks the favourites screen against the test server. Before each test, setUp starts the server
 * and logs in the seed user; after each test, tearDown stops it. The test waits for the favourite
 * teacher's row and checks that a teacher who is not a favourite is absent. It then taps the row
 * through the pull-to-refresh widget's inner ListView and waits for the teacher detail screen to
 * show the same name.
 */
package com.gardano.yzw.older;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardano.server.ApiServer;
import com.gardano.yzw.R;
import com.gardano.yzw.Screens;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.teacher.TeacherDetailActivity;
import com.gardano.yzw.user.MyShouCangActivity;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static com.gardano.yzw.Screens.waitForText;
import static org.junit.Assert.assertNull;

/** My favourites (the old user tab's "我的收藏") lists the user's favourite teachers; one opens. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTeachersTest {

    /**
     * Assigned in setUp and stopped in tearDown, so each test works against its own started
     * server.
     */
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

    @Test
    public void theFavouriteTeachersAreListedAndOneOpens() throws Exception {
        MyShouCangActivity favourites = Screens.open(MyShouCangActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyShouCangActivity.class));
        // The seed user's only favourite is 周老师, not 林老师.
        View row = waitForText(favourites, "周老师", view -> true);
        assertNull(findText(screen(favourites), "林老师"));
        // PullToRefreshListView wraps the real ListView, so positions and item clicks go through
        // the inner list returned by getRefreshableView.
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.asc_lv_teacher)).getRefreshableView();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        // The row tap starts TeacherDetailActivity, and its name is then awaited on that screen.
        TeacherDetailActivity detail = next(favourites, TeacherDetailActivity.class);
        waitForText(detail, "周老师", view -> true);
    }
}
