/*
 * Covers adding, editing and deleting a child from the students list, plus a form rule. setUp logs
 * a user in, opens the user center, and opens the students list once the existing child is shown;
 * openStudents is reused afterwards to reopen the list and wait for a changed name. Each test acts
 * on StudentAddEditActivity or the list, then checks the toast and the students records stored for
 * user_id 1. The photo path answers two activities-for-result in turn: a gallery pick, then a
 * crop, with a JPEG written by writeJpeg behind each.
 */
package com.gardano.yzw.dances;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.gardano.app.R;
import com.gardano.server.ApiServer;
import com.gardano.yzw.TestServer;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.MyStudentsActivity;
import com.gardano.yzw.ui.activity.usercenter.StudentAddEditActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.gardano.yzw.Screens.click;
import static com.gardano.yzw.Screens.clickInLatestDialog;
import static com.gardano.yzw.Screens.next;
import static com.gardano.yzw.Screens.texts;
import static com.gardano.yzw.Screens.type;
import static com.gardano.yzw.Screens.waitForText;
import static com.gardano.yzw.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent adds a child (with a picked photo), edits and deletes one; the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {

    private ApiServer server;
    /**
     * Kept so openStudents can click the same user center again after a form closes.
     */
    private UserCenterActivity center;
    private MyStudentsActivity students;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.logInSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_usercenter);
        center = next(main, UserCenterActivity.class);
        students = openStudents("姓名：小雨");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens 我的学员 from the user center once it shows the text. */
    private MyStudentsActivity openStudents(String text) throws InterruptedException {
        click(center, R.id.auc_itb_mystudent);
        MyStudentsActivity list = next(center, MyStudentsActivity.class);
        // The filter accepts every view, so any view showing the text ends the wait.
        waitForText(list, text, view -> true);
        return list;
    }

    private List<JsonObject> children() {
        // Store order matters: the tests read the existing child at index 0 and a newly added one
        // at index 1.
        return server.store().findAll("students", "user_id", "1");
    }

    private StudentAddEditActivity addForm() {
        click(students, R.id.yzab_rl_right_iv_one);
        // The add button first shows an agreement dialog; the form opens only after it is
        // accepted.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("1.添加学员请填写真实信息"));
        clickInLatestDialog("同意");
        return next(students, StudentAddEditActivity.class);
    }

    @Test
    public void addAChildWithAPhotoFromTheGallery() throws Exception {
        StudentAddEditActivity form = addForm();
        type(form, R.id.ed_name, "小舞");
        click(form, R.id.acbc_rg_f);
        type(form, R.id.ed_relation, "女儿");
        click(form, R.id.tv_birth);
        // The date picker is confirmed unchanged; the birthday assertion below expects today's
        // date in yyyy-MM-dd.
        clickInLatestDialog("确定");

        click(form, R.id.img_icon);
        clickInLatestDialog("从相册中选取");
        // Choosing the gallery starts an ACTION_PICK for a result, which the test answers itself
        // with a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(form.getCacheDir(), "gallery.jpg");
        // The JPEG must exist at that URI before the result is delivered, since the app reads it.
        writeJpeg(picture);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The pick result starts a second activity-for-result, a crop whose EXTRA_OUTPUT names
        // where the cropped image goes.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        // The test writes the JPEG the crop would produce at that path, then answers with
        // RESULT_OK and an empty Intent.
        writeJpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        click(form, R.id.btn_student_ok);
        // Waiting on isFinishing gives the upload and save time to finish before the toast and the
        // store are checked.
        TestServer.idleUntil(form::isFinishing, 10000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject child = children().get(1);
        assertEquals("小舞", child.get("name").getAsString());
        assertEquals("F", child.get("gender").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), child.get("birthday").getAsString());
        // The stored logo must be a URL under this server's upload path, so the photo went through
        // an upload.
        assertTrue(child.get("logo").getAsString().startsWith(server.baseUrl() + "upload/student_"));
        // Reopening the list and waiting for the new name shows it was fetched again, not only
        // kept on the form.
        openStudents("姓名：小舞");
    }

    @Test
    public void editAChildsName() throws Exception {
        // Tapping the child's row opens the same form in edit mode, filled with that child.
        row(waitForText(students, "姓名：小雨", view -> true)).performClick();
        StudentAddEditActivity form = next(students, StudentAddEditActivity.class);
        type(form, R.id.ed_name, "小雨点");
        click(form, R.id.btn_student_ok);
        TestServer.idleUntil(form::isFinishing, 10000);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小雨点", children().get(0).get("name").getAsString());
        openStudents("姓名：小雨点");
    }

    @Test
    public void deleteAChild() throws Exception {
        // A long click on the row asks for confirmation before deleting.
        row(waitForText(students, "姓名：小雨", view -> true)).performLongClick();
        clickInLatestDialog("确定");
        // The empty-list prompt appears once the only child is gone.
        waitForText(students, "暂无学员，请点击", view -> true);
        assertTrue(children().isEmpty());
    }

    @Test
    public void aFormWithoutANameIsNotSent() throws Exception {
        StudentAddEditActivity form = addForm();
        click(form, R.id.acbc_rg_m);
        click(form, R.id.tv_birth);
        clickInLatestDialog("确定");
        click(form, R.id.btn_student_ok);
        // No request is expected, so there is nothing to poll; the short sleep and a main looper
        // idle let any queued work run first.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("请输入学员姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The store still holds only the original child.
        assertEquals(1, children().size());
    }

    /**
     * Writes an 80 by 80 JPEG at quality 90, creating parent directories first because the crop's
     * output path may point into a directory that does not exist yet.
     */
    static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
