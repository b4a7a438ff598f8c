/*
 * Drives the community feed under Robolectric against a local API server that each test starts,
 * logs the seed user into, and stops afterwards. A test either reaches the feed from the home and
 * class chat screens or builds the feed activity directly. It then finds a post's row by the post
 * text and acts on it through taps, popup windows and dialogs. It polls both the server's store
 * and the redrawn rows until they agree. The row helpers read the shared feed field, so a test
 * must set it before looking up any row.
 */
package com.gardano.yzw.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.groupchat.ClassChatListActivity;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.yzqnew.YZQLineActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.SignUtil;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.UserBean;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.findText;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community feed, read from the home screen; like, comment, reply, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest {

    /**
     * Seeded post texts: LELE_POST is another user's post, stored as community 1, and MY_POST is
     * the logged-in user's post, stored as community 2 (the delete test waits on that id).
     */
    private static final String LELE_POST = "乐乐第一次上台表演街舞，超开心！";
    private static final String MY_POST = "小雨的中国舞启蒙课结课啦";

    private ApiServer server;
    /**
     * Set by openFeed or by navigation, and read by shownRow, so it must be assigned before any
     * row lookup.
     */
    private YZQLineActivity feed;

    @Before
    public void setUp() throws Exception {
        // A fresh server and login for every test, so changes one test makes to the store are not
        // seen by the next.
        server = TestServer.start();
        TestServer.logInSeedUser();
    }

    @After
    public void tearDown() {
        // Running in tearDown means the server is stopped even when a test's assertion fails.
        server.stop();
    }

    /** The feed row (its item view) that shows the post text, or null while there is none. */
    private View shownRow(String postText) {
        // Finds the TextView with exactly this text, then climbs its parents until it reaches the
        // row's content layout; if the text is absent, item stays null and null is returned.
        View item = findText(screen(feed, 4000), postText);
        while (item != null && item.getId() != R.id.iyzql_layout_content) {
            item = (View) item.getParent();
        }
        // The item view the list holds sits two levels above the content layout, so that
        // grandparent is returned as the row.
        return item == null ? null : (View) item.getParent().getParent();
    }

    private View row(String postText) throws InterruptedException {
        // Waits up to 5 s for the row to appear (a network response may still be on its way), then
        // looks it up again to return it.
        TestServer.idleUntil(() -> shownRow(postText) != null, 5000);
        return shownRow(postText);
    }

    private void openFeed() {
        feed = Robolectric.buildActivity(YZQLineActivity.class).setup().get();
    }

    private JsonObject myLikeOnLelesPost() {
        // A like is stored as a comment row of type "1" by user "1" on community 1; returns the
        // first such row or null, so both the add and the removal of a like can be polled.
        for (JsonObject row : server.store().findAll("ccomments", "community_id", "1")) {
            if ("1".equals(row.get("comment_type").getAsString()) && "1".equals(row.get("user_id").getAsString())) {
                return row;
            }
        }
        return null;
    }

    private void tapLike(String postText) throws InterruptedException {
        // The like action lives in the row's "more" popup, so the popup is opened first and the
        // like entry is clicked inside the latest popup window; the same entry toggles, as the
        // second tap in the test shows.
        row(postText).findViewById(R.id.iyzql_iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.yzqilm_tv_like).performClick();
    }

    @Test
    public void feedFromTheHomeScreenShowsThePostsAndLikingTwiceTakesTheLikeBack() throws Exception {
        // Opens the feed the way a user does, from the home screen through the class chat list,
        // with next returning each screen that the previous one started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_chat).performClick();
        ClassChatListActivity chats = next(main, ClassChatListActivity.class);
        chats.findViewById(R.id.yzq_click).performClick();
        feed = next(chats, YZQLineActivity.class);

        assertTrue(row(MY_POST).isShown());
        // Before any like, the like line on the other user's post is hidden.
        TextView likes = (TextView) row(LELE_POST).findViewById(R.id.iyzql_tv_prise);
        assertFalse(likes.isShown());

        tapLike(LELE_POST);
        // Waits for the server to store the like first, then for the row to show it; the row is
        // looked up again on each poll instead of reusing likes, so a rebuilt row is still found.
        TestServer.idleUntil(() -> myLikeOnLelesPost() != null, 5000);
        TestServer.idleUntil(() -> {
            TextView shown = (TextView) shownRow(LELE_POST).findViewById(R.id.iyzql_tv_prise);
            // The like line shows the liker's display name, here the seed user's.
            return shown.isShown() && "小雨妈妈".equals(shown.getText().toString());
        }, 5000);

        // A second tap on the same entry removes the stored like and hides the like line again.
        tapLike(LELE_POST);
        TestServer.idleUntil(() -> myLikeOnLelesPost() == null, 5000);
        TestServer.idleUntil(() -> !shownRow(LELE_POST).findViewById(R.id.iyzql_tv_prise).isShown(), 5000);
    }

    @Test
    public void replyingToACommentThenDeletingMyOwnComment() throws Exception {
        openFeed();
        // Tapping a comment line on a post opens the reply box, whose hint names the author of
        // that comment.
        findText(row(MY_POST), "乐乐爸爸: 真棒，继续加油").performClick();
        EditCommentDialog box = (EditCommentDialog) ShadowDialog.getLatestDialog();
        assertEquals("回复乐乐爸爸：", box.getInput().getHint().toString());
        box.getInput().setText("谢谢鼓励");
        box.findViewById(R.id.apyq_group_discuss_submit).performClick();

        // A reply is rendered as the replier's name, the reply marker, the replied-to name and
        // then the text; its stored reply_user_id is the commented user's id, "2".
        TestServer.idleUntil(() -> findText(shownRow(MY_POST), "小雨妈妈回复乐乐爸爸: 谢谢鼓励") != null, 5000);
        JsonObject reply = server.store().find("ccomments", "content", "谢谢鼓励");
        assertEquals("2", reply.get("reply_user_id").getAsString());

        // Tapping one's own reply opens an item list whose first item deletes it; the toast and
        // the missing store row both confirm the delete.
        findText(row(MY_POST), "小雨妈妈回复乐乐爸爸: 谢谢鼓励").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestServer.idleUntil(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(server.store().find("ccomments", "content", "谢谢鼓励"));
    }

    @Test
    public void deletingMyPostRemovesItButAnotherUsersPostIsRefused() throws Exception {
        openFeed();
        // The delete control is hidden on another user's post and only shown on one's own.
        assertFalse(row(LELE_POST).findViewById(R.id.iyzql_tv_delete).isShown());

        row(MY_POST).findViewById(R.id.iyzql_tv_delete).performClick();
        TestServer.idleUntil(() -> server.store().find("communities", "community_id", "2") == null, 5000);
        TestServer.idleUntil(() -> shownRow(MY_POST) == null, 5000);

        // The same request for the other user's post, as the feed sends it, is refused.
        final String[] answer = new String[1];
        // The TreeMap keeps the keys sorted, so the encrypted param and the sign are built over
        // the same ordering of the seed user's token and post id 1.
        Map<String, String> headers = new TreeMap<>();
        headers.put("token", "seed-token-1");
        headers.put("community_id", "1");
        Map<String, String> params = new TreeMap<>();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        // Sent through the feed's own request method, so the request takes the same path the feed
        // uses; each callback leaves a different shape in answer: "200", the failure text, "code
        // message", "list", or the error listener's value.
        feed.postRequestWithListener(ApiUrls.getInstance().deleteCommunityUrl, params,
                new com.gardano.yzw.yzqnew.JsonResponseHandler<String>(feed, String.class) {
                    @Override
                    protected void onSuccess(String data) {
                        answer[0] = "200";
                    }

                    @Override
                    protected void onFailure(String error) {
                        answer[0] = error;
                    }

                    @Override
                    protected void onError(String msg, String errorCode) {
                        answer[0] = errorCode + " " + msg;
                    }

                    @Override
                    protected void onListSuccess(ArrayList<String> list) {
                        answer[0] = "list";
                    }
                }, error -> answer[0] = String.valueOf(error));
        TestServer.idleUntil(() -> answer[0] != null, 5000);
        // The refusal arrives through onError as code 403 with its message, and the other user's
        // post stays in the store.
        assertEquals("403 只能删除自己的动态", answer[0]);
        assertNotNull(server.store().find("communities", "community_id", "1"));
    }

    @Test
    public void aPostWithTwelveCommentsShowsAllOfThem() throws Exception {
        // Adds eleven plain comments (type "0", ids 101 to 111) to community 2; together with the
        // seeded comment the post has twelve.
        for (int i = 1; i <= 11; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", String.valueOf(100 + i));
            comment.addProperty("community_id", "2");
            comment.addProperty("user_id", "2");
            comment.addProperty("target_id", "1");
            comment.addProperty("reply_user_id", "0");
            comment.addProperty("content", "第" + i + "条");
            comment.addProperty("comment_type", "0");
            comment.addProperty("comment_time", "2025-03-10 10:00:00");
            server.store().table("ccomments").add(comment);
        }
        // The feed is opened only after the inserts, so its first load already includes them.
        openFeed();
        // The seed comment is the oldest, so it is the twelfth row.
        assertNotNull(findText(row(MY_POST), "乐乐爸爸: 真棒，继续加油"));
    }

    @Test
    public void aNicknameSavedAfterAnEmptyTryClosesItsDialog() throws Exception {
        // Saving the logged-in user with an empty name makes the feed ask for a nickname when it
        // opens.
        UserBean user = YZApplication.getInstance().getLoggedInUser();
        user.setName("");
        YZApplication.getInstance().saveUser(user);
        openFeed();
        // Accepting the first prompt leads to the nickname dialog, and idling the main looper lets
        // it show before it is read.
        clickInLatestDialog("是");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An empty nickname only raises a toast and leaves the dialog open.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());

        ((EditText) nameDialog.findViewById(R.id.del_et)).setText("小雨妈妈");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A non-empty nickname is saved to the app's logged-in user, and the dialog then closes.
        TestServer.idleUntil(() -> "小雨妈妈".equals(YZApplication.getInstance().getLoggedInUser().getName()), 5000);
        assertFalse(nameDialog.isShowing());
    }
}
