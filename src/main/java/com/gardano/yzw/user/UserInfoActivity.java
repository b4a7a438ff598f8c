/*
 * Shows the logged-in user's profile and lets them stage a new name, gender and cropped avatar,
 * then submit them in one request, or log out. Edits wait in nName, nGender and nFile until the
 * submit button hands them to FileImageUpload on a worker thread; logout likewise calls UserData
 * on a worker thread. Both workers turn the server's errcode and code into a Message.what and post
 * it to the main-thread handler, which closes the progress dialog and then toasts, finishes, or
 * opens another screen. Back navigation asks for confirmation while a name or gender change is
 * staged.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ActionSheetUtil;
import com.gardano.yzw.util.BitmapHelper;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.FileImageUpload;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.liabrary.widget.ActionSheet;
import org.ralrefen.library.AndroidApplication;
import org.ralrefen.library.utils.FileUtil;
import com.telratix.lib.util.ToastUtils;

public class UserInfoActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView   tvPhone, tvName, tvGender;
    private ImageView  ivicon;
    private Button     btnLoginout;
    private YZApplication yzapp;
    /**
     * user is the logged-in user read in onCreate; returnUser holds the profile from a successful
     * edit, written on the upload thread before the handler reads it in case 2001.
     */
    private UserBean         user, returnUser;
    private FileImageUpload fileImageUpload;

    /**
     * Written by a worker thread just before it posts its Message and read by the handler for the
     * toast text; each new request overwrites them.
     */
    private int code, errcode;
    private String message;

    /**
     * Staged edits; null means unchanged, and putAvatar only adds the keys that are non-null.
     */
    private String nGender = null, nName = null;

    /**
     * Compressed avatar file produced when a crop finishes; stays null until then and is passed to
     * the upload as it is.
     */
    private File nFile;

    /**
     * Snapshot of the last saved name and gender, refreshed by reserveSoure.
     */
    private String mSGender = null, mSName = null;

    /**
     * Set once a picked image is sent to cropping, cleared by reserveSoure.
     */
    private boolean isChangePhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        yzapp = YZApplication.getInstance();
        // When no one is logged in, user stays null and initView leaves the labels as laid out.
        if (yzapp.isLogin()) {
            user = yzapp.getLoggedInUser();
        }
        initView();

        // Records the starting name and gender after the views are filled.
        reserveSoure(user);
        // Created after initView; onDestroy shuts it down.
        fileImageUpload = new FileImageUpload();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        fileImageUpload.shutdown();
    }

    @Override
    protected void initView() {
        setTitle("个人信息");

        btnLoginout = (Button) findViewById(R.id.au_btn_loginout);
        btnLoginout.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.au_rl_tv_username);
        tvGender = (TextView) findViewById(R.id.au_rl_tv_gender);
        tvPhone = (TextView) findViewById(R.id.au_rl_tv_phone);
        ivicon = (ImageView) findViewById(R.id.au_rl_iv_icon);

        findViewById(R.id.au_rl_nichengline).setOnClickListener(this);
        findViewById(R.id.au_rl_phoneline).setOnClickListener(this);
        findViewById(R.id.au_rl_genderline).setOnClickListener(this);
        findViewById(R.id.au_btn_xiugai).setOnClickListener(this);
        findViewById(R.id.au_rl_iconline).setOnClickListener(this);
        findViewById(R.id.au_rl_pwdreset).setOnClickListener(this);

        if (user != null) {
            Log.d("user", user.toString());
            tvName.setText(user.getName());
            tvPhone.setText(Util.getUserPhone(user.getPhone()));
            // Stored gender is matched against "F" and "M" ignoring case; any other value leaves
            // the gender label unchanged.
            String gender = user.getGender();
            if (gender.equalsIgnoreCase("F"))
                tvGender.setText("女");
            else if (gender.equalsIgnoreCase("M"))
                tvGender.setText("男");
            ImgLoadUtil.setImageUrl(user.getLogo(), ivicon);
        }

        findViewById(R.id.ab_iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new ActionSheetUtil is built on every click, whichever view was tapped.
        ActionSheetUtil asu = new ActionSheetUtil(this);
        boolean isname, isgender;
        switch (v.getId()) {
            case R.id.ab_iv_back:

                // An empty or null staged value counts as no change. Example: after picking only a
                // gender, nGender is "M", so back opens the confirmation dialog instead of
                // finishing.
                isname = TextUtils.isEmpty(nName) ? false : true;
                isgender = TextUtils.isEmpty(nGender) ? false : true;
                LogUtils.SystemOut(isname);
                LogUtils.SystemOut(isgender);
                if (isname) {
                    showChangeDialog();
                } else if (isgender) {
                    showChangeDialog();
                } else {
                    finish();
                }
                break;
            case R.id.au_rl_iconline:

                asu.showIconSelect();

                break;
            case R.id.au_rl_nichengline:

                // The dialog is prefilled with the label's current text, which may already be a
                // staged edit.
                showNameDialog(tvName.getText().toString().trim());

                break;

            case R.id.au_rl_genderline:

                // Index 0 is the first label and maps to "M", index 1 to "F"; the choice is only
                // staged and shown, not sent until submit.
                asu.createSheet("男", "女");
                asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
                    @Override
                    public void onClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            nGender = "M";
                            tvGender.setText("男");
                        } else if (index == 1) {
                            nGender = "F";
                            tvGender.setText("女");
                        }
                    }
                });

                break;
            case R.id.au_rl_pwdreset:
                openActivity(PassResetActivity.class);
                break;
            case R.id.au_btn_xiugai:
                // Sends the avatar file together with any staged name and gender; nFile is still
                // null if no crop has finished.
                putAvatar(nFile);
                break;
            case R.id.au_btn_loginout:
                loginout();
                break;
            default:
                break;
        }
    }

    /**
     * Positive finishes the screen and drops staged edits; negative only closes the dialog.
     */
    private void showChangeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("信息未保存，确定要退出修改吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", null).create().show();
    }

    /**
     * The label and nName are updated before validation, so a rejected name stays shown and staged
     * while isCloseDialog(false) keeps the dialog open. Example: a 7-character name yields a
     * non-empty message, which is toasted, and the dialog remains.
     */
    private void showNameDialog(String orilname) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_layout, null);
        final EditText et = (EditText) view.findViewById(R.id.del_et);
        et.setText(orilname);
        new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvName.setText(et.getText().toString().trim());
                nName = et.getText().toString().trim();
                String result = isNameRight(nName);
                // An empty string from isNameRight means the name is accepted.
                if (!"".equals(result)) {
                    ToastUtils.show(result);
                    isCloseDialog(dialog, false);
                } else {
                    isCloseDialog(dialog, true);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the flag so the dismiss that follows this click can close the dialog,
                // which matters after an earlier rejected entry set it to false.
                isCloseDialog(dialog, true);
                // Cancel restores the label from the stored user and drops the pending name.
                tvName.setText(user.getName());
                nName = null;
            }
        }).create().show();
    }

    // Toggles the dialog's internal mShowing flag so a button click can keep it open
    private void isCloseDialog(DialogInterface dialog, boolean isclose) {

        try {
            // The field is looked up on the superclass of the dialog's runtime class; any failure
            // is only printed and the dialog then closes as usual.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isclose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts chars: a 6-character name returns "" and passes, a 7-character one returns the
     * warning; an empty name also passes.
     */
    private String isNameRight(String name) {
        String str = "";
        if (name.length() > 6) {
            str = "昵称不能超过6个字";
        }
        return str;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11: a returned image URI goes to a 1:1 crop with request code 55; a null URI
        // toasts a failure and nothing is cropped.
        if (resultCode == RESULT_OK && requestCode == 11) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastUtils.show("获取照片失败");
            } else {
                Util.startPhotoZoom(this, uri, 1, 1, 55);
                isChangePhoto = true;
            }
        }
        // Request 55: the crop output is read from a fixed cache path, compressed, shown in the
        // avatar view, and its compressed path becomes nFile for the next submit.
        if (resultCode == RESULT_OK && requestCode == 55) {

            // sdpaht为上一步裁剪结果的存放路径
            String path = AndroidApplication.getInstance().getCacheDirPath() + "/myPhoto/croptemp.jpg";

            String desStr = BitmapHelper.compressBitmap4Icon(this, path);
            Bitmap bmp = BitmapHelper.getBitmap(desStr);

            BitmapHelper.saveCroppedImage(bmp);

            LogUtils.SystemOut("bitmp size width" + bmp.getWidth() + " height: " + bmp.getHeight());
            LogUtils.SystemOut("bitmp size getByteCount" + bmp.getByteCount());
            ivicon.setImageBitmap(bmp);
            nFile = new File(desStr);

        }

        // Request 10: the image at myPhoto/temp.jpg in the cache dir is compressed and then
        // cropped like request 11, returning through request 55.
        if (resultCode == RESULT_OK && requestCode == 10) {
            String pathl = AndroidApplication.getInstance().getCacheDirPath() + "/myPhoto/temp.jpg";
            File nsdFile = FileUtil.compressFile(pathl, -1);

            Util.startPhotoZoom(this, Uri.fromFile(nsdFile), 1, 1, 55);
        }
    }


    /**
     * Runs only when a user was loaded. The TreeMap keeps keys sorted for Util.getParams and
     * Util.getSign.
     */
    private void loginout() {
        if (user != null) {
            Map<String, String> map = new TreeMap<>();
            map.put("token", YZApplication.getInstance().getToken());

            final String param = Util.getParams(map);
            final String sign = Util.getSign(map);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserData userData = new UserData();
                    ReturnData returndata = userData.loginout(param, sign);
                    Message m = new Message();
                    // errcode 555 sets what to 555, but a listed code checked afterwards overrides
                    // it. A missing code counts as 0; an unlisted code leaves what at 555 or 0,
                    // and 0 falls to the handler's default branch.
                    errcode = returndata.getErrcode();
                    if (errcode == 555) {
                        m.what = 555;
                    }
                    if (returndata.getCode() != null) {
                        code = Integer.parseInt(returndata.getCode());
                    } else {
                        code = 0;
                    }
                    message = returndata.getMsg();

                    if (code == 200) {
                        m.what = 200;
                    } else if (code == 113) {
                        m.what = 113;
                    } else if (code == 115) {
                        m.what = 115;
                    } else if (code == 97) {
                        m.what = 97;
                    } else if (code == 98) {
                        m.what = 98;
                    } else if (code == 99) {
                        m.what = 99;
                    }

                    // The handler was created on the main thread during field initialization, so
                    // handleMessage runs there.
                    handler.sendMessage(m);
                }

            }).start();
        }
    }

    /**
     * The progress dialog shown here is dismissed by the handler branch the result maps to.
     */
    private void putAvatar(final File file) {
        Map<String, String> map = new TreeMap<>();
        map.put("token", YZApplication.getInstance().getToken());
        if (nGender != null) {
            map.put("gender", nGender);
        }
        if (nName != null) {
            map.put("name", nName);
        }
        final String param = Util.getParams(map);
        final String sign = Util.getSign(map);

        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload result is mapped on this worker thread and then posted to the
                // handler.
                sendHandlerMsg(fileImageUpload.uploadUserIcon(Config.getInstance().U_EIDT_INFO, file, param, sign));
            }
        }).start();
    }

    /**
     * A null rd posts an empty message, which the handler ignores. A null code leaves code at its
     * previous value. Code 200 becomes 2001 so the handler can tell edit success from logout
     * success.
     */
    private void sendHandlerMsg(ReturnData<UserBean> rd) {
        Message m = new Message();
        if (rd != null) {
            errcode = rd.getErrcode();
            if (errcode == 555) {
                m.what = 555;
            }
            if (rd.getCode() != null) {
                code = Integer.parseInt(rd.getCode());
            }
            message = rd.getMsg();
            if (rd.getData() != null) {
                // returnUser is replaced only when the response carries data.
                returnUser = rd.getData();
            }
            if (code == 200) {
                m.what = 2001;
            } else if (code == 114) {
                m.what = 114;
            } else if (code == 115) {
                m.what = 115;
            } else if (code == 97) {
                m.what = 97;
            } else if (code == 98) {
                m.what = 98;
            } else if (code == 99) {
                m.what = 99;
            }
        }
        handler.sendMessage(m);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 555:// net error

                    dismissDialog();
                    ToastUtils.show(R.string.net_error_no_net);

                    break;
                case 97:

                    dismissDialog();
                    ToastUtils.show(message);
                    break;
                case 98:

                    dismissDialog();
                    ToastUtils.show(message);
                    break;
                case 99:

                    dismissDialog();
                    ToastUtils.show(message);
                    break;

                // Only the logout worker posts 200: the login is cleared, the user center opens
                // and this screen closes.
                case 200:

                    dismissDialog();
                    yzapp.logout();
                    openActivity(UserCenterActivity.class);
                    finish();
                    break;

                case 113:

                    dismissDialog();
                    ToastUtils.show(message);
                    break;

                case 114:

                    dismissDialog();
                    ToastUtils.show(message);
                    break;
                // Edit success: snapshot the returned user, store it in the application, then
                // close the screen.
                case 2001:

                    dismissDialog();
                    reserveSoure(returnUser);
                    ToastUtils.show("修改成功");
                    yzapp.updateUser(returnUser);
                    Log.d("returnUser", returnUser.toString());
                    finish();
                    break;
                // Shows the server message and then the login dialog.
                case 115:

                    dismissDialog();
                    ToastUtils.show(message);

                    showLoginDialog();
                    break;

                // Toasts a cancel notice and shuts down the uploader.
                case 557:
                    dismissDialog();
                    ToastUtils.show("您取消了修改操作");
                    if (fileImageUpload != null) {
                        fileImageUpload.shutdown();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from onCreate and after a successful edit.
     */
    private void reserveSoure(UserBean user) {

        mSName = user.getName();
        mSGender = user.getGender();
        isChangePhoto = false;

    }
}
