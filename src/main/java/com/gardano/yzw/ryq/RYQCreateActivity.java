/*
 * Lets the user fill in an honor entry and upload it: award name, category, project, award, level,
 * date, free text, a cover picture, extra pictures or a video. Category, project, level and award
 * come back from menu screens through onActivityResult with result code 1. Pictures and videos
 * come from selector screens with RESULT_OK; pictures are compressed, and each pick is shown as a
 * thumbnail and gathered in mSelectAllPath. Submitting checks the fields, turns mSelectAllPath
 * into files and uploads them on a new thread. sendHandlerMsg then maps the server reply to a
 * message code, and the handler turns that code into a toast, closing the screen on success.
 */
package com.gardano.yzw.ryq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.RYQHonor;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.BitmapHelper;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DateChoiceUtil;
import com.gardano.yzw.util.FileImageUpload;
import com.gardano.yzw.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.liabrary.multiselector.MultiImageSelectorActivity;
import org.ralrefen.liabrary.multiselector.MultiVideoSelectorActivity;
import com.telratix.lib.util.ToastUtils;

/**
 * 发布荣誉
 */
public class RYQCreateActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Result list from the last picture selector. It is read from "select_result" and set back to
     * null at the end of every RESULT_OK result, so it only lives while that result is being
     * handled.
     */
    private ArrayList<String> mSelectPath;

    /**
     * Request codes for the menu screens. These screens answer with result code 1 and a
     * "result_leibie" extra, which onActivityResult routes by these codes into the matching text
     * view.
     */
    private static final int REQUEST_LEIBIE = 110;
    private static final int REQUEST_XIANGMU = 111;
    private static final int REQUEST_JIANGXIANG = 112;
    private static final int REQUEST_JIBIE = 113;
    private static final int REQUEST_CUSTOM = 114;

    private LinearLayout mLlAddImg;
    private LinearLayout mLlAddVideo;
    /**
     * Request codes for the media selectors, which answer with RESULT_OK and a "select_result"
     * list of paths.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_VIDEO = 3;
    private static final int REQUEST_IMAGE_FENGMIAN = 4;
    public static final String KEY_HONOR_TYPE = "honor_type";
    /**
     * Launch extra holding a local image path. When present, it becomes the cover and locks the
     * cover and category fields in initView.
     */
    public static final String KEY_IMG_PATH = "img_path";
    /**
     * 所有选择的媒体路径
     */
    private ArrayList<String> mSelectAllPath;
    /**
     * Video selector result, handled like mSelectPath: it is read on RESULT_OK and set to null
     * afterwards.
     */
    private ArrayList<String> mSelectVideoPath;
    private LinearLayout mllImgBanner;
    private EditText metContent;
    private UserBean user;
    private YZApplication yzapp;
    /**
     * Cover path from the launch extra; it is null when the screen is opened without KEY_IMG_PATH.
     */
    private String sHonorImgPath = null;
    private TextView mtvName, mtvXiangmu, mtvJiangxiang, mtvType, mtvJibie, mtvTime;
    private ImageView mivFengMian;
    /**
     * Paths of the chosen videos. While it is non-empty the video button refuses another pick, and
     * deleting a video thumbnail removes its entry.
     */
    private List<String> mlistVideos;
    /**
     * Files sent to the server, rebuilt from mSelectAllPath on each submit.
     */
    private List<File> mlistImgs;
    /**
     * Holds at most one file, the current cover, because every cover result clears it before
     * adding. Whether it is empty gates submit and both add buttons.
     */
    private List<File> mlistFengMian;
    private FileImageUpload fileImageUpload;

    /**
     * Written by sendHandlerMsg on the upload thread and read by the handler. code keeps its
     * previous value when a reply carries no code.
     */
    private int code, errcode;
    /**
     * lastFmStr is the compressed path of the cover last chosen through the selector, used to drop
     * that cover from mSelectAllPath when it is replaced. nName holds the name last confirmed in
     * the dialog.
     */
    private String message, strfengmian, nName, lastFmStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ryq_create);
        // Keeps the soft keyboard hidden when the screen opens, even though the content field is
        // an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mlistImgs = new ArrayList<>();
        mlistVideos = new ArrayList<>();
        mlistFengMian = new ArrayList<>();
        mSelectAllPath = new ArrayList<>();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            sHonorImgPath = bundle.getString(KEY_IMG_PATH);
            if (sHonorImgPath != null) {
                // Putting the launch path into mSelectAllPath makes that image part of the
                // uploaded files.
                mSelectAllPath.add(sHonorImgPath);
                // The cover check on submit and on the add buttons uses mlistFengMian, which gets
                // its entry from this launch extra or from the cover picker.
                mlistFengMian.add(new File(sHonorImgPath));
            }
            Log.d("is here", "sHonorImgPath: " +sHonorImgPath);
        }
        // initView runs after the bundle is read because it checks sHonorImgPath to lock the cover
        // and category fields.
        initView();
        yzapp = YZApplication.getInstance();
        user = yzapp.getLoggedInUser();
        // One uploader per screen; onDestroy shuts it down.
        fileImageUpload = new FileImageUpload();
    }

    @Override
    protected void initView() {
        setTitle();
        mllImgBanner = (LinearLayout) findViewById(R.id.rcm_ll_banner);
        metContent = (EditText) findViewById(R.id.rcm_et_content);

        mLlAddImg = (LinearLayout) findViewById(R.id.rcm_ll_add_img);
        mLlAddVideo = (LinearLayout) findViewById(R.id.rcm_ll_add_video);
        // Video adding is hidden here. The click branch below still enforces the cover rule and
        // the one-video rule.
        mLlAddVideo.setVisibility(View.GONE);
        mLlAddImg.setOnClickListener(this);
        mLlAddVideo.setOnClickListener(this);
        mivFengMian = (ImageView) findViewById(R.id.rch_iv_img);
        mtvName = (TextView) findViewById(R.id.rch_tv_jx_name);
        mtvXiangmu = (TextView) findViewById(R.id.rch_tv_jx_xiangmu);
        mtvJiangxiang = (TextView) findViewById(R.id.rch_tv_jx_jiangxiang);
        mtvType = (TextView) findViewById(R.id.rch_tv_jx_leibie);
        mtvJibie = (TextView) findViewById(R.id.rch_tv_jx_jibie);
        mtvTime = (TextView) findViewById(R.id.rch_tv_jx_time);
        findViewById(R.id.rch_rl_img).setOnClickListener(this);
        findViewById(R.id.rch_rl_name).setOnClickListener(this);
        findViewById(R.id.rch_rl_leibie).setOnClickListener(this);
        findViewById(R.id.rch_rl_jiangxiang).setOnClickListener(this);
        findViewById(R.id.rch_rl_jibie).setOnClickListener(this);
        findViewById(R.id.rch_rl_time).setOnClickListener(this);
        findViewById(R.id.rch_rl_xiangmu).setOnClickListener(this);
        // With a launch image, the cover is shown from a downscaled copy and the category is fixed
        // to "无". Because "无" matches none of the six named categories, the project row then opens
        // the custom project screen with leixing 17.
        if (sHonorImgPath != null && !sHonorImgPath.equals("")) {
            Bitmap bmp = Bitmap.createBitmap(BitmapHelper.getSmallBitmap(sHonorImgPath));
            mivFengMian.setImageBitmap(bmp);
            mivFengMian.setClickable(false);
            mtvType.setText("无");
            mtvJibie.setClickable(false);
            mtvType.setClickable(false);
        }
    }

    private void setTitle() {
        setTitle("发布荣誉");
        // The right-hand title text acts as the submit button; its id ab_rl_right_text is the
        // first case in onClick.
        setTitleRightClick("完成", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_rl_right_text:
                String etNameStr = mtvName.getText().toString().trim();
                String etContentStr = metContent.getText().toString().trim();
                String btnJibieStr = mtvJibie.getText().toString().trim();
                String btnTypetStr = mtvType.getText().toString().trim();
                String btnTimeStr = mtvTime.getText().toString().trim();
                // Checks run in the order name, category, time, cover, and stop at the first
                // failure with a toast. Level and content may be empty and are sent as they are.
                if (TextUtils.isEmpty(etNameStr)) {
                    ToastUtils.show("奖项名称为空，请输入奖项名称");
                } else if (TextUtils.isEmpty(btnTypetStr)) {
                    ToastUtils.show("奖项类别为空，请输入奖项类别");
                } else if (TextUtils.isEmpty(btnTimeStr)) {
                    ToastUtils.show("获奖时间为空，请输入获奖时间");
                } else if (mlistFengMian.size() == 0) {
                    ToastUtils.show("请上传封面图片");
                } else {
                    // rebuilt from the current selection on every submit
                    mlistImgs.clear();
                    // mSelectAllPath holds the cover, the added pictures and any video path, so
                    // every kind of media goes up in this one file list.
                    for (String path : mSelectAllPath) {
                        Log.d("path", "mSelectAllPath size is : " + mSelectAllPath.size());
                        Log.d("path", "path is null: " + (path == null) + " " + path);
                        File f = new File(path);
                        mlistImgs.add(f);
                    }
                    // Starts the upload on a worker thread. The screen stays open until the
                    // handler receives code 200.
                    putHonorAvatar(mlistImgs, etNameStr, etContentStr, btnJibieStr, btnTypetStr, btnTimeStr);
                }
                break;
            case R.id.rch_rl_img:
                // The cover is requested with mode 0, and its result comes back under
                // REQUEST_IMAGE_FENGMIAN.
                choosePic(0, REQUEST_IMAGE_FENGMIAN);
                break;
            case R.id.rch_iv_img:
                choosePic(0, REQUEST_IMAGE_FENGMIAN);
                break;
            case R.id.rch_rl_leibie:
                Intent intentLeibie = new Intent(this, RYQMenuActivity.class);
                intentLeibie.putExtra("menutype", "奖项类别");
                intentLeibie.putExtra("leixing", 1);
                startActivityForResult(intentLeibie, REQUEST_LEIBIE);
                // The project is cleared as soon as the menu is launched, before it returns, so
                // cancelling the category pick still leaves the project empty.
                mtvXiangmu.setText("");
                break;
            case R.id.rch_rl_name:
                String orilname = mtvName.getText().toString().trim();
                // The dialog is prefilled with the current name so it can be edited.
                setNameDialog(orilname);
                break;
            case R.id.rch_rl_xiangmu:
                // The project menu depends on the category text, so without a category the click
                // only shows a toast.
                if (TextUtils.isEmpty(mtvType.getText().toString().trim())) {
                    ToastUtils.show("请先选择奖项类别");
                    break;
                }
                String typestr = mtvType.getText().toString().trim();
                Intent intentJB = new Intent(this, RYQMenuActivity.class);
                intentJB.putExtra("menutype", "比赛项目");
                // Each of the six fixed categories maps to a menu type from 11 to 16; for example,
                // "美术" gives 13. Any other text opens the free-form screen with 17, whose reply
                // comes under REQUEST_CUSTOM but also lands in the project field.
                if (TextUtils.equals("舞蹈", typestr)) {
                    intentJB.putExtra("leixing", 11);
                    startActivityForResult(intentJB, REQUEST_XIANGMU);
                } else if (TextUtils.equals("音乐", typestr)) {
                    intentJB.putExtra("leixing", 12);
                    startActivityForResult(intentJB, REQUEST_XIANGMU);
                } else if (TextUtils.equals("美术", typestr)) {
                    intentJB.putExtra("leixing", 13);
                    startActivityForResult(intentJB, REQUEST_XIANGMU);
                } else if (TextUtils.equals("表演", typestr)) {
                    intentJB.putExtra("leixing", 14);
                    startActivityForResult(intentJB, REQUEST_XIANGMU);
                } else if (TextUtils.equals("体育", typestr)) {
                    intentJB.putExtra("leixing", 15);
                    startActivityForResult(intentJB, REQUEST_XIANGMU);
                } else if (TextUtils.equals("书法", typestr)) {
                    intentJB.putExtra("leixing", 16);
                    startActivityForResult(intentJB, REQUEST_XIANGMU);
                } else {
                    Intent intentCustom = new Intent(this, RYQMenuCustomActivity.class);
                    intentCustom.putExtra("leixing", 17);
                    startActivityForResult(intentCustom, REQUEST_CUSTOM);
                }
                break;
            case R.id.rch_rl_jibie:
                Intent intentJB2 = new Intent(this, RYQMenuActivity.class);
                intentJB2.putExtra("menutype", "比赛级别");
                intentJB2.putExtra("leixing", 2);
                startActivityForResult(intentJB2, REQUEST_JIBIE);
                break;
            case R.id.rch_rl_jiangxiang:
                Intent intentJX = new Intent(this, RYQMenuActivity.class);
                intentJX.putExtra("menutype", "奖项");
                intentJX.putExtra("leixing", 3);
                startActivityForResult(intentJX, REQUEST_JIANGXIANG);
                break;
            case R.id.rch_rl_time:
                // The date dialog writes its choice straight into mtvTime, which the submit check
                // reads.
                new DateChoiceUtil(this, mtvTime).selectTimeDialog();
                break;
            case R.id.rcm_ll_add_img:
                // Extra pictures need a cover first. They are requested with mode 1 and the same
                // limit of 9 set in choosePic.
                if (mlistFengMian.size() == 0) {
                    ToastUtils.show("请先上传荣誉封面图片！");
                } else {
                    choosePic(1, REQUEST_IMAGE);
                }
                break;
            case R.id.rcm_ll_add_video:
                if (mlistFengMian.size() == 0) {
                    ToastUtils.show("请先上传荣誉封面图片！");
                } else if (mlistVideos.size() == 0) {
                    chooseVideo(0, REQUEST_VIDEO);
                } else {
                    ToastUtils.show("只能上传一个视频");
                }
                break;
        }
    }

    private void setNameDialog(String orilname) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_layout, null);
        ((TextView) view.findViewById(R.id.textviewname)).setText("请填写比赛名称");
        final EditText et = (EditText) view.findViewById(R.id.del_et);
        et.setText(orilname);
        new AlertDialog.Builder(this).setView(view)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The name is written to the row before it is checked, so an
                                // over-long name stays visible while the dialog remains open for
                                // correction.
                                mtvName.setText(et.getText().toString().trim());
                                nName = et.getText().toString().trim();
                                String result = isNameRight(nName);
                                // isNameRight returns an empty string for a valid name and any
                                // other value is an error to show. Passing false to isCloseDialog
                                // keeps the dialog up after the button press.
                                if (!"".equals(result)) {
                                    ToastUtils.show(result);
                                    isCloseDialog(dialog, false);
                                } else {
                                    isCloseDialog(dialog, true);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Passing true here matters after an invalid attempt has set the flag to false.
                // Clearing the name means submit then fails the name check.
                isCloseDialog(dialog, true);
                mtvName.setText("");
            }
        }).create().show();
    }


    /**
     * 是否允许dialog close和不close
     *
     * @param dialog
     * @param isclose
     */
    private void isCloseDialog(DialogInterface dialog, boolean isclose) {
        try {
            // Writes the private mShowing flag declared in the dialog's superclass. When it is
            // false, the button's own dismiss finds the dialog not showing and leaves it open. A
            // reflection failure is only printed.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isclose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String isNameRight(String name) {
        String str = "";
        // The limit counts Java chars: a 21-character name returns the message, and a 20-character
        // name returns "".
        if (name.length() > 20) {
            str = "比赛名称不能超过20个字";
        }
        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSelectAllPath.clear();
        // Shuts down the same uploader that the thread started in putHonorAvatar uses.
        fileImageUpload.shutdown();
    }

    private void choosePic(int selectedMode, int requestImage) {
        int MAX_PIC_NUM = 9;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", MAX_PIC_NUM);
        intent.putExtra("select_count_mode", selectedMode);
        // The default selection is only passed while a result list is still held; mSelectPath is
        // set to null after each RESULT_OK result.
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, requestImage);
    }

    private void chooseVideo(int selectedMode, int requestVideo) {
        // Videos use the same selector extras and limit as pictures. The one-video rule is
        // enforced in onClick, not here.
        int MAX_PIC_NUM = 9;
        Intent intent = new Intent(this, MultiVideoSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", MAX_PIC_NUM);
        intent.putExtra("select_count_mode", selectedMode);

        if (mSelectVideoPath != null && mSelectVideoPath.size() > 0) {
            intent.putExtra("default_list", mSelectVideoPath);
        }
        startActivityForResult(intent, requestVideo);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Thumbnails take the measured size of the add-picture button, so they match it in the
        // banner.
        int width = mLlAddImg.getMeasuredWidth();
        int height = mLlAddImg.getMeasuredHeight();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_FENGMIAN) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                //删除之前的封面显示
                if (lastFmStr != null) {
                    if (mSelectAllPath.contains(lastFmStr)) {
                        mSelectAllPath.remove(lastFmStr);
                    }
                }
                // Each returned path is compressed. mlistFengMian is cleared on every pass, so
                // only the last path stays the cover, while each path is still inserted at index
                // 0. For example, cover A' followed by a new pick B gives [B', ...] with A'
                // removed.
                for (String p : mSelectPath) {
                    String desStr = BitmapHelper.compressBitmap(this, p);
                    mlistFengMian.clear();
                    mlistFengMian.add(new File(desStr));
                    if (!mSelectAllPath.contains(desStr)) {
                        mSelectAllPath.add(0, desStr);
                    }
                    lastFmStr = desStr;
                    mivFengMian.setImageBitmap(BitmapHelper.getSmallBitmap(desStr));
                }
            }
            if(requestCode == 600){
                ToastUtils.show("600");
                LogUtils.SystemOut("600");
            }
            if (requestCode == REQUEST_IMAGE) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                // A compressed path already in mSelectAllPath is skipped, so no duplicate entry or
                // thumbnail is added.
                for (String p : mSelectPath) {
                    String desStr = BitmapHelper.compressBitmap(this, p);
                    Log.e("desStr", desStr);
                    Log.e("desStr_contains", "desStr_contains: " + mSelectAllPath.contains(desStr));
                    if (!mSelectAllPath.contains(desStr)) {
                        mSelectAllPath.add(desStr);
                        addImageView(desStr, width, height, 1);
                    }

                }
            }
            if (requestCode == REQUEST_VIDEO) {
                mSelectVideoPath = data.getStringArrayListExtra("select_result");
                // Videos are not compressed. Each returned path gets a thumbnail with a play icon
                // and goes into mlistVideos, and also into mSelectAllPath unless it is already
                // there.
                for (String p : mSelectVideoPath) {
                    addImageView(p, width, height, 2);
                    new File(p);
                    mlistVideos.add(p);
                    if (!mSelectAllPath.contains(p)) {
                        mSelectAllPath.add(p);
                    }
                }
            }
            // Clearing both result lists means the next selector opens without a default
            // selection.
            mSelectPath = null;
            mSelectVideoPath = null;
        }
        // Menu screens reply with result code 1. The chosen text in "result_leibie" goes to the
        // field matching the request code, and both project screens fill the project field.
        if (resultCode == 1) {
            String typestr = data.getStringExtra("result_leibie");
            if (requestCode == REQUEST_LEIBIE) {
                mtvType.setText(typestr);
            } else if (requestCode == REQUEST_XIANGMU) {
                mtvXiangmu.setText(typestr);
            } else if (requestCode == REQUEST_JIBIE) {
                mtvJibie.setText(typestr);
            } else if (requestCode == REQUEST_JIANGXIANG) {
                mtvJiangxiang.setText(typestr);
            } else if (requestCode == REQUEST_CUSTOM) {
                mtvXiangmu.setText(typestr);
            }
            LogUtils.SystemOut("ryqcreate: " + typestr);
        }
    }

    private void addImageView(String tag, int width, int height, int type) {
        // Each thumbnail view carries its media path as its tag, and the long-press handler reads
        // it back to know what to delete.
        View view = LayoutInflater.from(this).inflate(R.layout.item_teach_video, null);
        ImageView iv = (ImageView) view.findViewById(R.id.itv_iv);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.itv_iv_play);

        iv.setLayoutParams(getLayoutParams(width, height));
        // Type 1 is a picture; type 2 is a video and shows the play icon.
        if (type == 1) {
            ivIcon.setVisibility(View.GONE);
        } else if (type == 2) {
            ivIcon.setVisibility(View.VISIBLE);
        }
        view.setTag(tag);
        iv.setImageBitmap(BitmapHelper.getLoacalBitmap(tag));
        mllImgBanner.addView(view);
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                // Deleting removes the path from the video list (no effect for a picture), the
                // banner and the upload list, which also frees the one-video slot.
                final String tag = (String) v.getTag();
                AlertDialog.Builder b = new AlertDialog.Builder(RYQCreateActivity.this);
                String[] items = {"删除"};
                b.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                LogUtils.SystemOut("childcount1: " + mllImgBanner.getChildCount());
                                LogUtils.SystemOut("tag: " + tag);
                                mlistVideos.remove(tag);
                                mllImgBanner.removeView(v);
                                mSelectAllPath.remove(tag);
                                LogUtils.SystemOut("childcount2: " + mllImgBanner.getChildCount());
                                break;
                        }
                    }
                });
                b.create().show();
                return true;
            }
        });
    }

    /**
     * Builds fresh params on each call with 5-pixel margins; setMargins takes pixels, not dp.
     */
    private static RelativeLayout.LayoutParams getLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams lp = null;
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(width, height);
            lp.setMargins(5, 5, 5, 5);
        }
        return lp;
    }

    private void putHonorAvatar(final List<File> files, String strName, String strContent, String strJibie, String strType, String strTime) {
        // A TreeMap iterates its keys in sorted order, so getParams and getSign both see the
        // fields in the same fixed order.
        Map<String, String> map = new TreeMap<>();
        // A missing user id is sent as "0".
        map.put("user_id", user.getUser_id() != null ? user.getUser_id() : "0");
        map.put("content", strContent);
        map.put("prize_name", strName);
        map.put("prize_type", strType);
        map.put("prize_level", strJibie);
        map.put("get_prize_time", strTime);
        LogUtils.SystemOut("strtime" + strTime);
        final String param = Util.getParams(map);
        final String sign = Util.getSign(map);
        // Every message code that sendHandlerMsg can post dismisses this progress dialog in the
        // handler.
        showProgressDialog();
        // The upload runs on a new thread, and sendHandlerMsg is called on that same thread with
        // its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendHandlerMsg(fileImageUpload.uploadHonor(Config.getInstance().H_RYQ_ADD_HONOR, files, param, sign));
            }
        }).start();
    }

    private void sendHandlerMsg(ReturnData<RYQHonor> rd) {
        Message m = new Message();
        // 201 is the default, so a null reply or an unlisted code shows the failure toast.
        m.what = 201;
        if (rd != null) {
            errcode = rd.getErrcode();
            // The network error 555 is set first, but a recognised code below replaces it. For
            // example, errcode 555 with code "200" still ends as 200.
            if (errcode == 555) {
                m.what = 555;
            }
            if (rd.getCode() != null) {
                // parseInt throws on a non-numeric code, and it does so on the upload thread.
                code = Integer.parseInt(rd.getCode());
            }
            message = rd.getMsg();
            RYQHonor rs = rd.getData();
            // Only codes 200, 201, 709, 97, 98 and 99 are forwarded as their own message. When
            // this reply has no code, code still holds the value from an earlier reply.
            if (code == 200) {
                m.what = 200;
            } else if (code == 201) {
                m.what = 201;
            } else if (code == 709) {
                m.what = 709;
            } else if (code == 97) {
                m.what = 97;
            } else if (code == 98) {
                m.what = 98;
            } else if (code == 99) {
                m.what = 99;
            }
        }
        LogUtils.SystemOut("code = " + code);
        // Sending through the handler moves the result to the thread that created the handler,
        // where the views can be touched.
        handler.sendMessage(m);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 555:
                    dismissDialog();
                    ToastUtils.show(R.string.net_error_no_net);
                    break;
                case 557:
                    dismissDialog();
                    ToastUtils.show("您取消了发布");
                    if (fileImageUpload != null) {
                        fileImageUpload.shutdown();
                    }
                    break;
                case 200:
                    dismissDialog();
                    ToastUtils.show("发布成功");
                    // Only success closes the screen; the other cases dismiss the progress dialog
                    // and at most show a toast.
                    finish();
                    break;
                case 201:
                    dismissDialog();
                    ToastUtils.show("发布失败");
                    break;
                case 709:
                    dismissDialog();
                    // 709 shows the server's own msg text, saved by sendHandlerMsg.
                    ToastUtils.show(message);
                    break;
                // 97, 98 and 99 end silently after dismissing the dialog.
                case 99:
                    dismissDialog();
                    break;
                case 98:
                    dismissDialog();
                    break;
                case 97:
                    dismissDialog();
                    break;
                case 2001:
                    dismissDialog();
                    Bitmap bitmap = BitmapHelper.getSmallBitmap(strfengmian);
                    mivFengMian.setImageBitmap(bitmap);
                    ToastUtils.show("封面上传成功");
                    break;
                case 2011:
                    dismissDialog();
                    ToastUtils.show("封面上传失败");
                    break;
            }
        }

    };
}
