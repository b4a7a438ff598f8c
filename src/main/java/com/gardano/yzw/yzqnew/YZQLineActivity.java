/*
 * Shows the logged-in user's feed of community posts in a pull-to-refresh XRecyclerView, under a
 * header with the user's cover image, avatar, name and an unread-notice badge. On resume it loads
 * the first page, unless the user's nickname is empty or equals their decrypted phone number; in
 * that case a pair of dialogs makes them set one first. Pages are fetched by sending the id of the
 * last loaded post (lastCommunityId, "0" for the first page). CommunityAdapter appends them, and
 * its view holders handle like, comment, share, delete and expand or collapse, while
 * CommentAdapter lists and deletes comments inside each item. Requests send a field map encrypted
 * into "param" and signed into "sign" by SignUtil. Results from the publish, detail and photo-crop
 * screens come back through onActivityResult.
 */
package com.gardano.yzw.yzqnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.groupchat.ClassChatListActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.model.YZQMsgNumBean;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.util.ActionSheet;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.BitmapUtil;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DateUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.DrawableUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.ShareDialog;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.widgets.ninegridlayout.YZQImageListLayout;
import com.gardano.yzw.community.EditCommentDialog;
import com.gardano.yzw.community.TextViewSpannableString;
import com.gardano.yzw.community.YZQLinkPartDetailActivity;
import com.gardano.yzw.yzq.bigimage.photoview.ImagePreviewItem;
import com.telratix.lib.AppConfig;
import com.telratix.lib.util.DensityUtils;
import com.telratix.lib.util.FileUtils;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;
import com.telratix.view.NoScrollListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles header and title-bar clicks through View.OnClickListener. onCommentAction overrides a
 * base-class hook that CommentAdapter calls when a comment written by someone else is tapped.
 */
public class YZQLineActivity extends BaseTitleActivity implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private ImageView coverView;
    private ImageView userIconView;
    private TextView userNameView;
    private TextView newNoticeView;
    /**
     * Read from the application in onCreate and replaced after a nickname change or cover upload.
     * bind compares each post's owner with it to decide whether to show the delete button, and
     * togglePraise uses it to find the user's own like entry.
     */
    private UserBean currentUser;
    /**
     * Static, so they outlive the activity until releaseResources nulls them. initNameDialogs
     * builds them only when they are null, so a non-null dialog keeps the context and input field it
     * was first built with.
     */
    private static AlertDialog nameEditDialog;
    private static AlertDialog nameSetDialog;
    private CommunityAdapter adapter;
    /**
     * Paging cursor sent as "lastcid". "0" asks for the first page, and the list-success handler
     * treats it as "replace the list". Otherwise it holds the id of the last post in the adapter,
     * as set by updateLastCommunityId.
     */
    private String lastCommunityId = "0";
    /**
     * 屏幕宽度
     */
    public static int screenWidth = 0;
    /**
     * 内容三行文字的宽度
     */
    private int textLineWidth = 0;
    /**
     * Opened by a tap on the cover image; the photo it yields is handled in onActivityResult.
     */
    private ActionSheet photoPicker;
    /**
     * Last unread-notice response; its last message id is passed to the notice list screen when
     * the badge is tapped, or "0" if nothing has loaded yet.
     */
    private YZQMsgNumBean noticeBean = null;
    /**
     * Reply dialog opened through onCommentAction; kept in a field so its submit callback can hide
     * the keyboard from its input.
     */
    private EditCommentDialog commentDialog;

    /**
     * One popup shared by every item's "more" button, built on first use; scrolling dismisses it.
     */
    private PopupWindow moreMenu;

    /**
     * Like entry of the shared popup; its icon is redrawn on each opening to match the tapped
     * post's like state.
     */
    private TextView likeView;

    /**
     * Measured once when the popup is built and used to place it beside the anchor button.
     */
    private int moreMenuWidth;
    private int moreMenuHeight;

    /**
     * Marks the current list request as a pull refresh rather than an initial load or load-more.
     * The completion and error handlers use it to choose refreshComplete or loadMoreComplete, and
     * to decide whether a failure replaces the screen with an error view.
     */
    private boolean isRefreshing = false;
    /**
     * Lazily built modal spinner shared by the delete, comment and like requests.
     */
    private AlertDialog progressDialog;

    /**
     * Builds the dialog on first use and reuses it afterwards. It cannot be cancelled by back or
     * an outside touch, and the key listener consumes the search key so that key cannot close it
     * either. The success, error, failure and network-error callbacks of each request that shows
     * it also dismiss it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            ProgressBar progressBar = new ProgressBar(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(progressBar);
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return i == KeyEvent.KEYCODE_SEARCH;
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never built.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzqline);
        setTitleBarBackground(R.color.title_pink);
        setTitleRes(R.string.str_yzq);
        setRightIcon(R.drawable.ic_add, this);
        setBackClickListener(this);
        photoPicker = new ActionSheet(this);

        // The dialogs are built before currentUser is read; their button handlers read currentUser
        // only when clicked, so it is set by then.
        initNameDialogs();

        // screenWidth is static and public. It is set here from the default display and later
        // gives the three-line text budget in inflateViewHolder and the width of the comment
        // dialog in showCommentDialog.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        currentUser = YZApplication.getInstance().getLoggedInUser();
        // userNameView, userIconView and coverView are assigned in setupViews, so they must
        // already exist by this point after setContentView.
        userNameView.setText(currentUser.getName());
        ImageLoader.display(this, userIconView, currentUser.getLogo(), R.drawable.banner_default);
        ImageLoader.display(this, coverView, currentUser.getCommunity_backimg(),
                R.drawable.yzq_top_bg_default);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. Offline shows a full-screen error with retry. A user
        // with a usable nickname reloads from the first page without setting isRefreshing, so a
        // failure there replaces the screen. A user whose nickname is empty or equals their
        // decrypted phone gets the nickname prompt instead of a load. With no user, the load
        // behaves like a pull refresh.
        if (YZApplication.getInstance().isNetworkAvailable(this)) {
            if (currentUser != null) {
                // For example, a user whose name is still the same string as their decrypted phone
                // number goes to the else branch and sees the nickname prompt.
                if (!TextUtils.isEmpty(currentUser.getName())
                        && !TextUtils.equals(currentUser.getName(),
                        SignUtil.decrypt(currentUser.getPhone()))) {
                    // 从头开始加载
                    lastCommunityId = "0";
                    showProgress();

                    if (YZApplication.getInstance().isNetworkAvailable(this)) {
                        loadCommunities(lastCommunityId);
                    } else {
                        ToastUtils.show(R.string.net_no);
                    }
                } else {
                    showProgress();
                    // 显示用户设置昵称的dialog
                    showNameDialogIfNeeded();
                }
            } else {
                // Same steps as onRefresh: reset the cursor, re-enable load-more, and mark the
                // request as a refresh so its completion calls refreshComplete.
                lastCommunityId = "0";
                showProgress();
                recyclerView.setLoadingMoreEnabled(true);
                if (YZApplication.getInstance().isNetworkAvailable(this)) {
                    isRefreshing = true;
                    loadCommunities(lastCommunityId);
                } else {
                    ToastUtils.show(R.string.net_no);
                    recyclerView.refreshComplete();
                }
            }
        } else {
            showLoadError();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击修改封面图
            case R.id.yzqh_iv_user_bg:
                // onActivityResult crops the results of request codes 10 and 11 and uploads the
                // crop that returns with code 55.
                photoPicker.showPhotoPicker();
                break;
            case R.id.yzqh_iv_user_icon:
                // Sends the same four keys that a tap on an item avatar sends, here filled from
                // the logged-in user.
                Bundle bundle = new Bundle();
                bundle.putString("user_id", YZApplication.getInstance().getLoggedInUser().getUser_id());
                bundle.putString("user_logo", YZApplication.getInstance().getLoggedInUser().getLogo());
                bundle.putString("user_name", YZApplication.getInstance().getLoggedInUser().getName());
                bundle.putString("user_community_backimg",
                        YZApplication.getInstance().getLoggedInUser().getCommunity_backimg());

                IntentUtils.startActivitySlideRightWithBundle(this,
                        YZQLinePersonalHomePageActivity.class, bundle);
                break;
            // 进入消息列表界面
            case R.id.yzqh_tv_new_notice:
                Bundle bs = new Bundle();
                // 标识从YZQLineActivity 界面点开的消息列表界面
                bs.putBoolean("isfromyzqlinehome", true);
                // Falls back to "0" when no notice count has been received yet.
                bs.putString("lastmsgid", noticeBean != null ? noticeBean.getLastmsg_id() : "0");
                IntentUtils.startActivitySlideRightWithBundle(this, YZQLineNoticeListActivity.class,
                        bs);
                // 点击后隐藏“未读消息”的文字信息
                newNoticeView.setVisibility(View.GONE);
                // Resets the badge text so it reads zero until loadNoticeCount sets it again after
                // the next page load.
                newNoticeView.setText("0条新消息");
                break;
            case R.id.yzab_iv_back:
                finish();
                break;
            case R.id.yzab_ll_right:
            case R.id.yzab_rl_right_text:
            case R.id.yzab_rl_right_iv_one:
                // Logs an analytics event, finishes this screen and then starts the publish screen
                // with request code 2; case 2 of onActivityResult inserts the post that comes
                // back.
                com.umeng.analytics.MobclickAgent.onEvent(this, "publish_yzq_click");
                finish();
                startActivityForResult(new Intent(this, YZQLinePublishActivity.class), 2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The header is inflated with no parent and added as an XRecyclerView header, so it
        // scrolls with the list above the posts. The views found in it are the ones onCreate fills
        // with the user's data.
        View headerView = LayoutInflater.from(this).inflate(R.layout.ayzq_header_nameleft, null);
        coverView = (ImageView) headerView.findViewById(R.id.yzqh_iv_user_bg);
        userIconView = (ImageView) headerView.findViewById(R.id.yzqh_iv_user_icon);
        newNoticeView = (TextView) headerView.findViewById(R.id.yzqh_tv_new_notice);
        newNoticeView.setOnClickListener(this);
        userNameView = (TextView) headerView.findViewById(R.id.yzqh_tv_user_name);
        userIconView.setOnClickListener(this);
        coverView.setOnClickListener(this);

        recyclerView = (XRecyclerView) findViewById(R.id.yzql_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.addHeaderView(headerView);

        // 加载更多组件监听
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                lastCommunityId = "0";
                recyclerView.setLoadingMoreEnabled(true);
                if (YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                    isRefreshing = true;
                    loadCommunities(lastCommunityId);
                } else {
                    ToastUtils.show(R.string.net_no);
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onLoadMore() {
                if (YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                    isRefreshing = false;// 用来表示刷新还是加载更多
                    loadCommunities(lastCommunityId);
                } else {
                    ToastUtils.show(R.string.net_no);
                    recyclerView.loadMoreComplete();
                    // Both indicators are ended because either one may be showing.
                    recyclerView.refreshComplete();
                }
            }
        });

        adapter = new CommunityAdapter();
        recyclerView.setAdapter(adapter);

        // The popup is anchored to an item's button, so any scroll state change or movement closes
        // it. Glide image requests pause while the list is dragged or settling and resume when it
        // comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (moreMenu != null && moreMenu.isShowing())
                    moreMenu.dismiss();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Logger.debug("onScrollStateChanged", "00000000000000000");
                        Glide.with(YZQLineActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Logger.debug("onScrollStateChanged", "1111111111111111111111111");
                        Glide.with(YZQLineActivity.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Logger.debug("onScrollStateChanged", "22222222222222222222");
                        Glide.with(YZQLineActivity.this).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (moreMenu != null && moreMenu.isShowing())
                    moreMenu.dismiss();
            }
        });
        // The title-bar back button finishes this screen and opens ClassChatListActivity with
        // clear-top, matching the hardware back key in onKeyDown.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                IntentUtils.startActivityFadeFinishClearTop(YZQLineActivity.this,
                        ClassChatListActivity.class, true);
            }
        });
    }

    /**
     * 初始化昵称设置dialog
     */
    private void initNameDialogs() {
        // A fresh layout is inflated on every call, but it is used only when nameEditDialog is
        // null and has to be built; otherwise it is discarded and the existing dialog keeps its
        // own input.
        View nameEditLayout = LayoutInflater.from(this).inflate(R.layout.dialog_edit_layout, null);
        final EditText nameInput = (EditText) nameEditLayout.findViewById(R.id.del_et);
        if (nameEditDialog == null) {
            nameEditDialog = new AlertDialog.Builder(this).setCancelable(false).setView(nameEditLayout)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Input is trimmed and then checked. Empty input, input equal to the
                            // decrypted phone, or input longer than the limit each show a toast
                            // and call setDialogShowing(dialog, false), so the dialog stays open
                            // for another try. Only a valid name reaches updateNickname.
                            String name = nameInput.getText().toString().trim();
                            if (TextUtils.isEmpty(name)) {
                                ToastUtils.show("请输入昵称");
                                setDialogShowing(dialog, false);
                            } else if (TextUtils.equals(name,
                                    SignUtil.decrypt(currentUser.getPhone()))) {
                                ToastUtils.show("昵称不能和注册乐学的手机号相同");
                                setDialogShowing(dialog, false);
                            } else {
                                String newName = truncateNickname(name);
                                if (TextUtils.isEmpty(newName))
                                    return;
                                // Example: eight Chinese characters count 16, truncateNickname
                                // returns the first six, and these differ from the input, so the
                                // shortened text goes back into the field with the cursor at its
                                // end.
                                if (!newName.equals(name)) {
                                    ToastUtils.show(R.string.str_text_limit);
                                    nameInput.setText(newName);
                                    nameInput.setSelection(newName.length());
                                    setDialogShowing(dialog, false);
                                } else {
                                    updateNickname(name);
                                }
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks the dialog as showing so that the automatic dismiss after the
                            // click goes through, even if an earlier rejected input cleared the
                            // flag; then closes the screen, since the feed needs a nickname.
                            setDialogShowing(dialog, true);
                            finish();
                        }
                    }).create();
            // Back and outside touches cannot close the dialog; the key listener consumes only the
            // search key.
            nameEditDialog.setCancelable(false);
            nameEditDialog.setCanceledOnTouchOutside(false);
            nameEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return i == KeyEvent.KEYCODE_SEARCH;
                }
            });
        }
        // "是" opens the nickname editor and "否" closes the screen; the dialog cannot be cancelled.
        if (nameSetDialog == null) {
            nameSetDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您未设置昵称，设置后才可进入乐学圈，是否立即设置")
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showNameEditDialog();
                        }
                    }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            return i == KeyEvent.KEYCODE_SEARCH;
                        }
                    }).create();
        }
        // Applied on every call, also when a dialog built earlier is reused.
        nameSetDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 如果需要，则显示设置昵称的dialog
     */
    private void showNameDialogIfNeeded() {
        // Shows the prompt only when neither dialog is on screen, so repeated onResume calls do
        // not stack prompts over an open editor.
        if (nameSetDialog != null && !nameSetDialog.isShowing() && nameEditDialog != null
                && !nameEditDialog.isShowing())
            nameSetDialog.show();
    }

    /**
     * 显示Dialog
     */
    private void showNameEditDialog() {
        // Needs nameEditDialog built by initNameDialogs; releaseResources nulls it only in
        // onDestroy.
        if (!nameEditDialog.isShowing())
            nameEditDialog.show();
    }

    /**
     * 检查昵称长度，最长12个字符，一个汉字算2个字符，其他字符算1个字符
     *
     * @param nickName 需要检查的昵称
     * @return 如果没有超过则返回原昵称，否则返回截取后的新昵称
     */
    private String truncateNickname(String nickName) {
        // 昵称有多少个字符
        int len = nickName.length();
        // Walks the string one UTF-16 unit at a time. Any character whose UTF-8 form is 3 bytes,
        // which includes common Chinese characters, adds 2; any other adds 1. Cutting happens at
        // the first character that takes the total past 12. Example: "ab" plus six Chinese
        // characters totals 2, then 4, 6, … 12 at index 6, and 14 at index 7, so the result is the
        // first seven characters.
        int newLen = 0;
        for (int i = 0; i < len; i++) {
            // 每次只取一个字，是汉字则newLen+2
            String s = nickName.substring(i, i + 1);
            try {
                if (s.getBytes("utf-8").length == 3) {
                    newLen += 2;
                } else {
                    newLen += 1;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (newLen > 12) {
                nickName = nickName.substring(0, i);
                break;
            }
        }
        return nickName;
    }

    /**
     * 反射修改mShowing
     */
    private void setDialogShowing(DialogInterface dialog, boolean isShowing) {
        // Looks up the private mShowing field on the direct superclass of the dialog's class,
        // which for an AlertDialog is Dialog. Dialog.dismiss returns early when that flag is
        // false, so setting it false makes the dismiss that follows a button click do nothing and
        // keeps the dialog open; setting it true lets the next dismiss close it. Any reflection
        // failure is printed and ignored.
        Field field;
        try {
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isShowing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络请求更新昵称
     */
    private void updateNickname(final String name) {
        // Clears and refills the shared headers2 and params2 maps with token, new name and app
        // version, then encrypts and signs them. On success the user is saved, the header name is
        // updated and the first page is reloaded. The dialog is then closed after its showing flag
        // is restored. A server error keeps the dialog open; failures close the screen.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("name", name);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().editUserInfoUrl, params2,
                new JsonResponseHandler<UserBean>(this, UserBean.class) {
                    @Override
                    protected void onSuccess(UserBean data) {
                        setDialogShowing(nameEditDialog, true);
                        YZApplication.getInstance().saveUser(data);
                        ToastUtils.show(R.string.str_namereset_success);
                        currentUser = data;
                        userNameView.setText(currentUser.getName());
                        // 设置昵称成功后刷新
                        loadCommunities("0");
                        setDialogShowing(nameEditDialog, true);
                        nameEditDialog.dismiss();
                    }

                    @Override
                    protected void onError(String msg, String errorCode) {
                        hideLoading();
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show(R.string.net_no);
                        finish();
                    }

                    @Override
                    protected void onListSuccess(ArrayList<UserBean> data) {
                        // to do nothing
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.show(R.string.net_no);
                        finish();
                    }
                });
    }

    /**
     * 展示加载失败
     */
    private void showLoadError() {
        // Full-screen error view; its retry reloads from the current cursor when online.
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                    showProgress();
                    loadCommunities(lastCommunityId);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    /**
     * 展示可操作提示对话框
     *
     * @param title 提示文字
     */
    private void showActionPrompt(final String title, final String subtitle,
                                  final String buttonText, boolean force2Logout) {
        // With force2Logout the button shows the forced-logout dialog; without it, the button
        // reloads from the current cursor. Both do nothing but toast when offline.
        if (force2Logout)
            showErrorWithButtons(title, subtitle, buttonText, new ViewClickListener() {
                @Override
                public void onRetryClick(View v) {
                    if (YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                        ToastUtils.showHint("login first");
                        DialogUtils.showForceLogoutDialog(YZQLineActivity.this);
                    } else {
                        ToastUtils.show(R.string.net_no);
                    }
                }
            });
        else {
            showErrorWithButtons(title, subtitle, buttonText, new ViewClickListener() {
                @Override
                public void onRetryClick(View v) {
                    if (YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                        showProgress();
                        loadCommunities(lastCommunityId);
                    } else {
                        ToastUtils.show(R.string.net_no);
                    }
                }
            });
        }
    }

    /**
     * 请求社区列表
     */
    private void loadCommunities(String communityId) {
        // The "lastcid" field carries the paging cursor; the endpoint answers through
        // onListSuccess, so the single-object onSuccess is left empty.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("lastcid", communityId);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getCommunityListUrl, params2,
                new JsonResponseHandler<YZQCommunity>(this, YZQCommunity.class) {
                    @Override
                    protected void onSuccess(YZQCommunity data) {

                    }

                    @Override
                    protected void onListSuccess(ArrayList<YZQCommunity> data) {
                        // Chooses which indicator to end. A pull refresh, or an initial load whose
                        // cursor is still "0", ends the refresh header; any other load ends the
                        // load-more footer.
                        showContent();
                        if (isRefreshing) {
                            recyclerView.refreshComplete();
                        } else {
                            if (TextUtils.equals(lastCommunityId, "0")) {
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                            }
                        }
                        isRefreshing = false;

                        // 如果社区Id = 0，表明是刷新,没有则显示"没有动态"
                        if (TextUtils.equals(lastCommunityId, "0")) {
                            if (data.size() == 0) {
                                ToastUtils.showHint("没有动态");
                            }
                            adapter.getCommunities().clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            if (data.size() == 0) {
                                ToastUtils.showHint("没有了");
                                // 通知组件没有更多数据
                                recyclerView.noMoreLoading();
                            }
                        }
                        // 追加数据
                        recyclerView.setLoadingMoreEnabled(true);
                        // appendCommunities moves the cursor to the last item's id. For example, a
                        // page ending with post id "41" makes the next onLoadMore send lastcid
                        // "41". The unread count is then fetched after each page.
                        adapter.appendCommunities(data);
                        adapter.notifyDataSetChanged();
                        // 加载完数据后加载“未读消息”的消息数量
                        loadNoticeCount();
                    }

                    @Override
                    protected void onError(String msg, String errorCode) {
                        ToastUtils.show(msg);
                        // The screen is replaced by an error view only for an initial load,
                        // meaning cursor "0" and not a pull refresh. During a refresh or load-more
                        // the user keeps the current list, sees only a toast, and the indicator
                        // stops. A server error shows its message in an empty view, while failures
                        // show a retry view.
                        if (TextUtils.equals("0", lastCommunityId) && !isRefreshing) {
                            showFailure(msg);
                        }
                        if (isRefreshing) {
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show("获取失败");
                        if (TextUtils.equals(lastCommunityId, "0") && !isRefreshing) {
                            showLoadError();
                        }
                        if (isRefreshing) {
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.show(R.string.net_no);
                if (TextUtils.equals(lastCommunityId, "0") && !isRefreshing) {
                    showLoadError();
                }
                if (isRefreshing) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showFailure(String text) {
        // The retry handler is empty, so this view shows only the message.
        showEmpty(text, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
            }
        });
    }

    /**
     * 加载未读通知的数量
     */
    private void loadNoticeCount() {
        // Sends only token and app version. It runs after every successful page, so the badge
        // reflects the latest count.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getMsgNum2Url, params2,
                new JsonResponseHandler<YZQMsgNumBean>(this, YZQMsgNumBean.class) {
                    @Override
                    protected void onSuccess(YZQMsgNumBean data) {
                        // 如果获取到数据则显示“未读消息”
                        noticeBean = data;
                        //noticeBean最新的未读消息数，大于0则显示
                        if (data == null) {
                            newNoticeView.setVisibility(View.GONE);
                            newNoticeView.setText("0条新消息");
                        } else {
                            String msgNum = data.getMsgnum();
                            if (TextUtils.equals(msgNum, "0")) {
                                newNoticeView.setVisibility(View.GONE);
                            } else if (TextUtils.isEmpty(msgNum)) {
                                newNoticeView.setVisibility(View.GONE);
                            } else {
                                newNoticeView.setVisibility(View.VISIBLE);
                                if (Float.parseFloat(msgNum) > 99) {
                                    newNoticeView.setText(R.string.str_morethan99);
                                } else newNoticeView.setText(data.getMsgnum() + "条新消息");
                            }
                        }
                    }

                    @Override
                    protected void onError(String msg, String errorCode) {
                        //把控件设置为完成状态
                        recyclerView.refreshComplete();
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onListSuccess(ArrayList<YZQMsgNumBean> data) {

                    }

                    @Override
                    protected void onFailure(String msg) {
                        // A failed count replaces the screen with a prompt whose button reloads
                        // the feed from the current cursor.
                        showActionPrompt("获取失败", null, "重新加载", false);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                recyclerView.refreshComplete();
                showActionPrompt("网络错误", null, "重新加载", false);
            }
        });
    }

    /**
     * 拼接评论名称
     */
    public static String joinCommentNames(List<YZQComment> users) {
        // Joins the names with ", ". For example, entries named Ann and Bo give "Ann, Bo"; an
        // empty list gives "" and null gives null. bind and togglePraise use it for the like list.
        if (users == null) {
            return null;
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (YZQComment u : users) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            sb.append(u.getName());
        }
        return sb.toString();
    }

    @Override
    public void onCommentAction(final int position, final YZQCommunity community,
                                final YZQComment comment) {
        // A token of "0" is treated as logged out, and a login dialog is shown instead. Otherwise
        // a bottom-anchored, full-width reply dialog opens, with a hint naming the replied-to user
        // or a plain comment hint when there is no comment. The keyboard is raised 200 ms later
        // from the Timer's thread. The timer is then cancelled so its thread ends after the single
        // run.
        if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
            DialogUtils.showLoginRequiredDialogWithHome(this, false);
        } else {
            commentDialog = new EditCommentDialog(this, R.style.myDialogTheme,
                    new EditCommentDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(EditText child, String msg) {
                            submitComment(community, child, msg, position, comment);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (commentDialog != null) {
                                imm.hideSoftInputFromWindow(commentDialog.getInput().getWindowToken(),
                                        0);
                            }
                        }
                    });
            commentDialog.show();

            // 设置弹框的大小等属性
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = commentDialog.getWindow().getAttributes();
            attributes.width = d.getWidth();
            commentDialog.getWindow().setAttributes(attributes);
            commentDialog.getWindow().setGravity(Gravity.BOTTOM);

            // 设置评论弹框的提示
            if (comment != null) {
                commentDialog.setHint("回复" + comment.getName() + "：");
            } else {
                commentDialog.setHint("发表评论：");
            }

            // 延时显示键盘
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    commentDialog.showKeyboard();
                    timer.cancel();
                }
            }, 200);
        }
    }

    // 评论
    private void submitComment(final YZQCommunity community, final EditText input,
                               final String msg, final int position, final YZQComment comment) {
        // Builds two maps with the same token, version, target and post ids, plus reply_user_id
        // when replying. header1 takes the escaped message and is encrypted into "param". header2
        // takes the trimmed text from the input field and is the source of "sign". TreeMap keeps
        // both key sets in sorted order.
        if (!YZApplication.getInstance().isNetworkAvailable(this)) {
            ToastUtils.show(R.string.net_no);
            return;
        }
        Map<String, String> header1 = new TreeMap<>();
        Map<String, String> header2 = new TreeMap<>();
        header1.put("token", YZApplication.getInstance().getToken());
        header1.put("vcode", CommonUtils.getVersionName(this));
        header1.put("target_id", String.valueOf(community.getUser_id()));
        header1.put("community_id", String.valueOf(community.getCommunity_id()));

        header2.put("token", YZApplication.getInstance().getToken());
        header2.put("vcode", CommonUtils.getVersionName(this));
        header2.put("target_id", String.valueOf(community.getUser_id()));
        header2.put("community_id", String.valueOf(community.getCommunity_id()));
        if (comment != null) {
            header1.put("reply_user_id", comment.getUser_id());
            header2.put("reply_user_id", comment.getUser_id());
        }
        header2.put("content", input.getText().toString().trim());
        String newline = System.getProperty("line.separator");
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Then the platform line separator, backspace, tab, form feed and
        // carriage return become two-character escapes, and double quotes gain a backslash.
        // Example: a"b becomes a\"b, and c:\d becomes c:\\d.
        String content = msg.replace("\\", "\\\\")
                // 将字符串中的系统换行符换成 \\n
                .replace(newline, "\\n")
                .replace("\b", "\\b").replace("\t", "\\t").replace("\f", "\\f")
                .replace("\r", "\\r")// 将字符串中的 回车\r 换成 \\r
                .replace("'", "'").replace("\"", "\\\"");
        header1.put("content", content);

        params2.clear();
        params2.put("param", SignUtil.encryptParams(header1));
        params2.put("sign", SignUtil.buildSign(header2));

        postRequestWithListener(ApiUrls.getInstance().addCommentUrl, params2,
                new JsonResponseHandler<YZQComment>(this, YZQComment.class) {
                    @Override
                    protected void onSuccess(YZQComment data) {
                        // Prepends the new comment to the post's own list, creating the list if it
                        // is null, and writes the post back. replaceCommunity also recomputes the
                        // paging cursor.
                        List<YZQComment> list = community.getComment_list();
                        if (list == null) {
                            list = new ArrayList<YZQComment>();
                        }
                        if (data != null)
                            list.add(0, data);
                        community.setComment_list(list);
                        adapter.replaceCommunity(position, community);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onListSuccess(ArrayList data) {

                    }

                    @Override
                    protected void onError(String msg, String errorCode) {
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show("评论失败，请稍后重试！");
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.show(R.string.net_no);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择照片后裁剪
        if (resultCode == RESULT_OK && requestCode == 11) {
            // Request 11 returns a picked image Uri, which is sent to a 4:3 crop that reports back
            // as request 55.
            Uri uri = data.getData();
            if (uri != null) {
                CommonUtils.cropImageFourThree(this, uri, 55);
            } else {
                ToastUtils.show("获取照片失败");
            }
        }// 剪切图
        else if (resultCode == RESULT_OK && requestCode == 55) {
            // Request 55 compresses the crop output at the fixed croptemp.jpg path, decodes a
            // sampled bitmap, saves it as the crop temp, shows it at once as the cover and uploads
            // the compressed file. The cover is reloaded from the server URL when the upload
            // succeeds.
            String path = BitmapUtil.compressIcon(this,
                    AppConfig.getInstance().getRootPath() + "/myPhoto/croptemp.jpg");
            Bitmap bitmap = BitmapUtil.decodeSampledFile(path);
            BitmapUtil.saveCropTemp(bitmap);
            coverView.setImageBitmap(bitmap);
            uploadCover(new File(path));
        }
        // 拍照后裁剪
        if (resultCode == RESULT_OK && requestCode == 10) {
            // Request 10 reads the camera photo from the fixed temp.jpg path and sends it to the
            // same 4:3 crop.
            Uri photo = Uri.fromFile(FileUtils.createFile(
                    AppConfig.getInstance().getRootPath() + "/myPhoto/temp.jpg", -1));
            CommonUtils.cropImageFourThree(this, photo, 55);
        }

        switch (requestCode) {
            // 发布动态
            case 2:
                if (resultCode == RESULT_OK) {
                    // The cursor is reset to "0", but insertCommunity then recomputes it from the
                    // last item whenever the list is not empty.
                    lastCommunityId = "0";
                    // 从新的界面获得返回的对象，再放进adapter
                    YZQCommunity content = (YZQCommunity) data.getSerializableExtra("new_community");
                    if (content != null) {
                        if (adapter == null) {
                            adapter = new CommunityAdapter();
                            recyclerView.setAdapter(adapter);
                        }
                        adapter.insertCommunity(0, content);
                    }
                    recyclerView.setLoadingMoreEnabled(true);
                    recyclerView.setScrollX(0);
                }
                break;
            // 动态详情
            case 3:
                if (resultCode == RESULT_OK) {
                    // Detail screens return a bundle holding "type" and "index". Type 1 removes
                    // the post at that index; type 2 replaces it with the "EXCHANGE_COMMUNITY"
                    // post. An index of -1, or a missing replacement, leaves the list as it is.
                    Bundle bundle = data.getBundleExtra("new_community");
                    if (bundle != null) {
                        int type = bundle.getInt("type", -1);
                        int index = bundle.getInt("index", -1);
                        switch (type) {
                            case 1:
                                if (index != -1) {
                                    adapter.removeCommunity(index);
                                    adapter.notifyDataSetChanged();
                                }
                                return;
                            case 2:
                                if (index != -1) {
                                    YZQCommunity community = (YZQCommunity) bundle.getSerializable("EXCHANGE_COMMUNITY");
                                    if (community != null) {
                                        adapter.removeCommunity(index);
                                        adapter.insertCommunity(index, community);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends the image file through postFileRequest with only token and version signed. On success
     * the returned user is stored through both saveUser and saveUserInfo, and the cover is loaded
     * from its new URL.
     */
    private void uploadCover(File f) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postFileRequest(ApiUrls.getInstance().setUserBackgroundUrl, params2, f,
                new JsonResponseHandler<UserBean>(this, UserBean.class) {

                    @Override
                    protected void onSuccess(UserBean data) {
                        ToastUtils.show("封面图片修改成功");
                        currentUser = data;
                        YZApplication.getInstance().saveUser(data);
                        YZApplication.getInstance().saveUserInfo(data);
                        ImageLoader.display(YZQLineActivity.this, coverView,
                                currentUser.getCommunity_backimg(),
                                R.drawable.yzq_top_bg_default);
                    }

                    @Override
                    protected void onListSuccess(ArrayList<UserBean> data) {
                        // to do nothing
                    }

                    @Override
                    protected void onError(String msg, String errorCode) {
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show("更改封面失败");
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.show(R.string.net_no);
                    }
                });
    }

    public class CommunityAdapter extends RecyclerView.Adapter {
        /**
         * Posts in display order; the last element's id is the paging cursor. releaseResources
         * sets it to null.
         */
        private List<YZQCommunity> communities = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(YZQLineActivity.this);
        /**
         * Ids of posts whose full text is open. Keying by post id rather than by position lets the
         * state survive view recycling and list inserts or removals.
         */
        private Set<String> expandedIds = new HashSet<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCommunityHolder((CommunityViewHolder) holder, position);
        }

        public List<YZQCommunity> getCommunities() {
            return communities;
        }

        /**
         * An empty list resets the cursor to "0", so the next load starts from the first page.
         */
        private void updateLastCommunityId() {
            if (communities.size() > 0) {
                lastCommunityId = communities.get(communities.size() - 1).getCommunity_id();
            } else {
                // 如果集合的长度为 0 ，则表明是从第一页开始加载
                lastCommunityId = "0";
            }
        }

        // 追加数据
        public void appendCommunities(List<YZQCommunity> communities) {
            // Each of appendCommunities and insertCommunity updates the cursor and notifies;
            // replaceCommunity updates the cursor but leaves notifying to its caller.
            this.communities.addAll(communities);
            updateLastCommunityId();
            notifyDataSetChanged();
        }

        public void insertCommunity(int index, YZQCommunity community) {
            this.communities.add(index, community);
            updateLastCommunityId();
            notifyDataSetChanged();
        }

        public void replaceCommunity(int index, YZQCommunity community) {
            this.communities.set(index, community);
            updateLastCommunityId();
        }

        /**
         * Unlike replaceCommunity, this neither recomputes the cursor nor notifies; addComment and
         * togglePraise notify afterwards themselves.
         */
        public void setCommunityAt(int index, YZQCommunity community) {
            this.communities.set(index, community);
        }

        /**
         * Indexes at or beyond the end are ignored; the cursor is not recomputed here.
         */
        public void removeCommunity(int index) {
            if (index < communities.size()) {
                communities.remove(index);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the comment from the post's own list so the next bind no longer shows it;
         * CommentAdapter removes it from its separate copy.
         */
        public void removeComment(int index, int position) {
            communities.get(index).getComment_list().remove(position);
        }

        public CommunityViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.item_yzqline, parent, false);
            // 内容三行文字的宽度
            textLineWidth = (screenWidth - DensityUtils.dpToPx(getApplicationContext(), 72)) * 3;
            return new CommunityViewHolder(root);
        }

        public void bindCommunityHolder(CommunityViewHolder holder, int position) {
            holder.bind(communities.get(position), position);
        }

        @Override
        public int getItemCount() {
            // releaseResources sets communities to null, so the count must cope with a null list.
            return communities == null ? 0 : communities.size();
        }

        /**
         * 展示分享对话框
         *
         * @param community 动态信息
         */
        private void showShareDialog(final YZQCommunity community) {
            // Shows a two-column grid of the default share icons. Item 0 shares through WXShare
            // with the author name as title; item 1 shares through WXTimeLineShare with the first
            // 50 characters of the content as title, so an 80-character post gives its first 50.
            // Empty text falls back to "乐学网分享", the logo is the first image, and honor posts
            // (honor id not "0") are marked as honor-wall shares with no logo.
            final ShareDialog shareDialog = new ShareDialog(YZQLineActivity.this);
            DialogItemAdapter adapter = new DialogItemAdapter(YZQLineActivity.this,
                    CommonUtils.getDefaultShareIcons(), 2);
            shareDialog.showGridDialog(adapter, -1);
            shareDialog.setItemListener(new ShareDialog.ItemListener() {
                @Override
                public void onItemDelete(int i, View v) {
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ShareInfo info = new ShareInfo();
                    String content = community.getContent();
                    info.setContent(TextUtils.isEmpty(content) ? "乐学网分享" : community.getContent());
                    info.setLink(
                            TextUtils.isEmpty(community.getShare_url()) ? "www.share.example" : community.getShare_url());
                    if (community.getImg_list() != null && community.getImg_list().size() != 0) {
                        info.setLogo(community.getImg_list().get(0));
                    }
                    info.setPageType("3");
                    info.setType(10);
                    info.setPageType(community.getCommunity_id());
                    if (TextUtils.equals("0", community.getHonor_id())) {
                        info.setHonorWallShare(false);
                    } else {
                        info.setHonorWallShare(true);
                        info.setLogo(null);
                    }
                    switch (i) {
                        case 0:
                            info.setTitle(TextUtils.isEmpty(community.getName()) ? "乐学网分享" :
                                    community.getName());
                            new WXShare(YZQLineActivity.this,
                                    "乐学圈列表页面").shareIfSupported(info);
                            break;
                        case 1:
                            info.setTitle(TextUtils.isEmpty(content) ? "乐学网分享" :
                                    (content.length() > 50 ? content.substring(0, 50) : content));
                            new WXTimeLineShare(YZQLineActivity.this,
                                    "乐学圈列表页面").shareIfSupported(info);
                            break;
                    }
                }
            });
        }

        public final class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Each holder keeps its own comment adapter and footer, and records in position the
             * list index it was last bound to. Click handlers read communities.get(position), so
             * they act on the post currently shown.
             */
            private ArrayList<ImagePreviewItem> photoItems = new ArrayList<>();
            private int position;
            private CommentAdapter commentAdapter;
            private View commentFooter;

            public LinearLayout linkPartLayout;
            public ImageView linkPartImage;
            public TextView linkPartText;

            private RelativeLayout contentLayout;
            public NoScrollListView commentList;
            public ImageView iconView;
            public ImageView moreButton;
            public TextView contentText;
            public TextView contentFullText;
            public TextView contentSingleLine;
            public TextView showToggle;
            public TextView deleteButton;
            public TextView usernameText;
            public TextView timeText;
            public TextView praiseText;
            public YZQImageListLayout photoList;

            public CommunityViewHolder(View view) {
                super(view);

                linkPartLayout = (LinearLayout) view.findViewById(R.id.iyzql_layout_link_part);
                linkPartImage = (ImageView) view.findViewById(R.id.iyzql_iv_lp_image);
                linkPartText = (TextView) view.findViewById(R.id.iyzql_tv_lp_content);
                linkPartLayout.setOnClickListener(this);

                contentLayout = (RelativeLayout) view.findViewById(R.id.iyzql_layout_content);
                commentList = (NoScrollListView) view.findViewById(R.id.iyzql_lv_comment);
                iconView = (ImageView) view.findViewById(R.id.iyzql_iv_icon);
                moreButton = (ImageView) view.findViewById(R.id.iyzql_iv_more);
                contentText = (TextView) view.findViewById(R.id.iyzql_tv_content);
                contentFullText = (TextView) view.findViewById(R.id.iyzql_tv_content_all);
                contentSingleLine = (TextView) view.findViewById(R.id.iyzql_tv_content_singleline);
                showToggle = (TextView) view.findViewById(R.id.iyzql_tv_show);
                deleteButton = (TextView) view.findViewById(R.id.iyzql_tv_delete);
                usernameText = (TextView) view.findViewById(R.id.iyzql_tv_username);
                timeText = (TextView) view.findViewById(R.id.iyzql_tv_time);
                praiseText = (TextView) view.findViewById(R.id.iyzql_tv_prise);
                photoList = (YZQImageListLayout) view.findViewById(R.id.iyzql_gv_photo);

                moreButton.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
                showToggle.setOnClickListener(this);
                iconView.setOnClickListener(this);
                contentSingleLine.setOnClickListener(this);

                // The footer's "all comments" link opens the detail screen through the holder's
                // onClick.
                commentFooter = inflater.inflate(R.layout.item_commentfooterview, null);
                commentFooter.findViewById(R.id.icfv_tv_allcomment).setOnClickListener(this);

                if (commentAdapter == null)
                    commentAdapter = new CommentAdapter(YZQLineActivity.this, commentList);

                // The footer is added before setAdapter, which ListView required on older platform
                // versions.
                commentList.addFooterView(commentFooter);

                commentList.setAdapter(commentAdapter);

            }

            public void bind(YZQCommunity community, int position) {
                this.position = position;
                // Tags the item view with the post id. The delete button appears only on the
                // logged-in user's own posts.
                itemView.setTag(community.getCommunity_id());

                usernameText.setText(community.getName());
                timeText.setText(DateUtils.toRelativeTimeFromString(community.getAdd_time()));
                ImageLoader.display(YZQLineActivity.this, iconView, community.getLogo(),
                        R.drawable.ic_icon_default_white);
                if (currentUser.getUser_id().equals(community.getUser_id())) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

                // Like and comment sections are hidden when their lists are null or empty. The
                // "all comments" footer appears at 10 or more comments.
                if (community.getPraise_list() == null
                        || community.getPraise_list().size() == 0) {
                    praiseText.setVisibility(View.GONE);
                } else {
                    praiseText.setVisibility(View.VISIBLE);
                    praiseText.setText(joinCommentNames(community.getPraise_list()));
                }

                if (community.getComment_list() == null
                        || community.getComment_list().size() == 0) {
                    commentList.setVisibility(View.GONE);
                } else {
                    commentList.setVisibility(View.VISIBLE);
                    if (community.getComment_list().size() >= 10) {
                        // 评论达到10条时显示查看全部评论
                        commentFooter.setVisibility(View.VISIBLE);
                    } else {
                        commentFooter.setVisibility(View.GONE);
                    }
                    commentAdapter.setData(community.getComment_list(), community, position);
                }

                // A honor id of "0" marks an ordinary post with text and a photo grid. Any other
                // value shows a link card with the content and the first image, or the author's
                // logo when there are no images.
                if (TextUtils.equals("0", community.getHonor_id())) {
                    // 设置当前的文字内容到控件中
                    updateContentView(community);

                    contentLayout.setVisibility(View.VISIBLE);

                    photoList.setVisibility(View.VISIBLE);
                    photoList.setIsShowAll(false);
                    photoList.setUrlList(community.getImg_list());
                    linkPartLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    showToggle.setVisibility(View.GONE);
                    photoList.setVisibility(View.GONE);
                    linkPartLayout.setVisibility(View.VISIBLE);
                    linkPartText.setText(community.getContent());
                    List<String> imglist = new ArrayList<String>();
                    imglist.addAll(community.getImg_list());
                    if (imglist.size() > 0) {
                        ImageLoader.display(YZQLineActivity.this, linkPartImage, imglist.get(0),
                                R.drawable.ic_honor_logo);
                    } else {
                        ImageLoader.display(YZQLineActivity.this, linkPartImage, community.getLogo(),
                                R.drawable.ic_honor_logo);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.icfv_tv_allcomment:
                        // Detail launches pass the post, its index and from=1, with request code
                        // 3. onActivityResult case 3 uses the returned index to remove or replace
                        // this post.
                        Bundle b1 = new Bundle();
                        b1.putSerializable("detail_community", communities.get(position));
                        b1.putInt("index", position);
                        // 动态从yzqline 界面进入的标识
                        b1.putInt("from", 1);
                        Intent i1 = new Intent(YZQLineActivity.this, YZQLineDetailActivity.class);
                        i1.putExtra("detail_community", b1);
                        YZQLineActivity.this.startActivityForResult(i1, 3);
                        break;
                    case R.id.iyzql_iv_icon:
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", communities.get(position).getUser_id());
                        bundle.putString("user_logo", communities.get(position).getLogo());
                        bundle.putString("user_name", communities.get(position).getName());
                        bundle.putString("user_community_backimg", communities.get(position).getCommunity_backimg());

                        IntentUtils.startActivitySlideRightWithBundle(YZQLineActivity.this,
                                YZQLinePersonalHomePageActivity.class, bundle);
                        break;
                    case R.id.iyzql_tv_content_singleline:
                        Bundle b3 = new Bundle();
                        b3.putSerializable("detail_community", communities.get(position));
                        b3.putInt("index", position);
                        // 动态从yzqline 界面进入的标识
                        b3.putInt("from", 1);
                        Intent i3 = new Intent(YZQLineActivity.this, YZQLineDetailActivity.class);
                        i3.putExtra("detail_community", b3);
                        YZQLineActivity.this.startActivityForResult(i3, 3);
                        break;

                    case R.id.iyzql_tv_show:
                        // The current state is read from the toggle's text: "全文" means collapsed.
                        // The post id is added to or removed from expandedIds, so a later bind of
                        // the same post restores the choice.
                        if (TextUtils.equals("全文", showToggle.getText().toString().trim())) {
                            contentText.setVisibility(View.GONE);
                            contentFullText.setVisibility(View.VISIBLE);
                            contentSingleLine.setVisibility(View.GONE);
                            showToggle.setText("收起");
                            expandedIds.add(communities.get(position).getCommunity_id());
                        } else {
                            contentText.setVisibility(View.VISIBLE);
                            contentFullText.setVisibility(View.GONE);
                            contentSingleLine.setVisibility(View.GONE);
                            showToggle.setText("全文");
                            expandedIds.remove(communities.get(position).getCommunity_id());
                        }
                        break;
                    case R.id.iyzql_layout_link_part:
                        Bundle b = new Bundle();
                        b.putSerializable("communitybean", communities.get(position));
                        b.putInt("index", position);
                        // 动态从yzqline 界面进入的标识
                        b.putInt("from", 1);
                        Intent i = new Intent(YZQLineActivity.this, YZQLinkPartDetailActivity.class);
                        i.putExtra("detail_community", b);
                        YZQLineActivity.this.startActivityForResult(i, 3);
                        break;
                    // 调用删除接口
                    case R.id.iyzql_tv_delete:
                        deleteCommunity(communities.get(position), position);
                        break;
                    case R.id.iyzql_iv_more:
                        showMoreMenu(communities.get(position));
                        break;
                }
            }

            /**
             * The index is captured when the tap happens. On success removeCommunity drops that
             * index, and a toast reports when the list became empty.
             */
            private void deleteCommunity(final YZQCommunity community, final int index) {
                headers2.clear();
                headers2.put("token", YZApplication.getInstance().getToken());
                headers2.put("vcode", CommonUtils.getVersionName(YZQLineActivity.this));
                headers2.put("community_id", String.valueOf(community.getCommunity_id()));

                params2.clear();
                params2.put("param", SignUtil.encryptParams(headers2));
                params2.put("sign", SignUtil.buildSign(headers2));
                showProgressDialog();
                postRequestWithListener(ApiUrls.getInstance().deleteCommunityUrl, params2,
                        new JsonResponseHandler<String>(YZQLineActivity.this, String.class) {
                            @Override
                            protected void onSuccess(String data) {
                                removeCommunity(index);
                                if (communities.size() == 0) {
                                    ToastUtils.show("没有新动态");
                                }
                                dismissProgressDialog();
                            }

                            @Override
                            protected void onListSuccess(ArrayList<String> data) {
                                // to do nothing
                            }

                            @Override
                            protected void onError(String msg, String errorCode) {
                                ToastUtils.show(msg);
                                dismissProgressDialog();
                            }

                            @Override
                            protected void onFailure(String msg) {
                                ToastUtils.show("删除失败");
                                dismissProgressDialog();
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.show(R.string.net_no);
                        dismissProgressDialog();
                    }
                });
            }

            /**
             * 设置展开或收起动态内容
             *
             * @param community 动态信息
             */
            private void updateContentView(YZQCommunity community) {
                // All three text views get the same content; the branches below choose which one
                // is visible.
                contentText.setText(community.getContent());
                contentSingleLine.setText(community.getContent());
                contentFullText.setText(community.getContent());

                // 内容行数
                int line = community.getContent().split("\n").length;

                // 如果超过200个字，则不管其他情况如何，都显示单行文字
                if (community.getContent().length() > 200) {
                    showToggle.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    contentFullText.setVisibility(View.GONE);
                    contentSingleLine.setVisibility(View.VISIBLE);
                } else {
                    // 如果文本宽度不超过三行文字的宽度且内容行数小于等于3，则显示简短文字
                    if (textLineWidth >= CommonUtils.measureTextWidth(contentText,
                            community.getContent()) &&
                            line <= 3) {
                        showToggle.setVisibility(View.GONE);
                        contentText.setVisibility(View.VISIBLE);
                        contentFullText.setVisibility(View.GONE);
                        contentSingleLine.setVisibility(View.GONE);
                    } else {
                        // 显示动态文字内容的控件
                        showToggle.setVisibility(View.VISIBLE);
                        contentSingleLine.setVisibility(View.GONE);
                        // The expanded or collapsed state is kept per item by community id, and
                        // the toggle's text ("全文" means collapsed) is set to match it.
                        if (!expandedIds.contains(community.getCommunity_id())) {
                            contentText.setVisibility(View.VISIBLE);
                            contentFullText.setVisibility(View.GONE);
                            showToggle.setText("全文");
                        } else {
                            contentText.setVisibility(View.GONE);
                            contentFullText.setVisibility(View.VISIBLE);
                            showToggle.setText("收起");
                        }
                    }
                }
            }

            /**
             * 展示评论或赞更多选择
             *
             * @param community 动态信息
             */
            private void showMoreMenu(final YZQCommunity community) {
                // The popup is built once and kept in an activity field, so every item shares it.
                // The like icon is refreshed and the three listeners are set again on every call,
                // so they capture this holder's post and position. A second tap on the same button
                // closes the menu.
                if (moreMenu == null) {
                    View menuLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.yzq_item_layout_more, null, false);
                    likeView = (TextView) menuLayout.findViewById(R.id.yzqilm_tv_like);
                    likeView.setText("赞");
                    TextView commentView = (TextView) menuLayout.findViewById(R.id.yzqilm_tv_comment);
                    commentView.setText("评论");
                    TextView shareView = (TextView) menuLayout.findViewById(R.id.yzqilm_tv_share);
                    shareView.setText("分享");
                    moreMenu = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                            CommonUtils.dpToPx(YZQLineActivity.this, 32));
                    moreMenu.setBackgroundDrawable(new BitmapDrawable());
                    moreMenu.setTouchable(true);
                    moreMenu.setAnimationStyle(R.style.mypopwindow_anim_style);

                    menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    moreMenuWidth = menuLayout.getMeasuredWidth();
                    moreMenuHeight = menuLayout.getMeasuredHeight();
                }
                // 是否已点赞
                if (likeView != null) {
                    // An ispraise of 1 means the user already liked the post, and the icon is
                    // drawn pink.
                    if (community.getIspraise() == 1) {
                        likeView.setCompoundDrawables(DrawableUtils.getBoundedDrawable(
                                YZQLineActivity.this, R.drawable.yzq_icon_praise_pink), null, null, null);
                    } else {
                        likeView.setCompoundDrawables(DrawableUtils.getBoundedDrawable(
                                YZQLineActivity.this, R.drawable.yzq_icon_praise_white), null, null, null);
                    }
                }

                if (moreMenu.isShowing()) {
                    moreMenu.dismiss();
                } else {
                    int height2 = moreButton.getHeight();
                    // Places the menu left of the button and centers it vertically on the button.
                    // For example, a 60 px button and a 96 px menu give a y offset of −78, so the
                    // menu's center lines up with the button's center.
                    moreMenu.showAsDropDown(moreButton, -moreMenuWidth - DensityUtils.dpToPx(
                            YZQLineActivity.this, 0), -(height2 + moreMenuHeight) / 2);
                }

                View menu = moreMenu.getContentView();
                menu.findViewById(R.id.yzqilm_tv_like).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreMenu != null && moreMenu.isShowing()) {
                            moreMenu.dismiss();
                        }
                        // A token of "0" means logged out, and a login dialog is shown instead of
                        // sending the like.
                        if (!TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
                            togglePraise(praiseText, community, position);
                        } else {
                            DialogUtils.showLoginRequiredDialogWithHome(YZQLineActivity.this,
                                    false);
                        }
                    }
                });

                menu.findViewById(R.id.yzqilm_tv_comment).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (moreMenu != null && moreMenu.isShowing()) {
                                    moreMenu.dismiss();
                                }
                                showCommentDialog(null, communities.get(position));
                            }
                        });

                menu.findViewById(R.id.yzqilm_tv_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreMenu != null && moreMenu.isShowing()) {
                            moreMenu.dismiss();
                        }
                        showShareDialog(communities.get(position));
                    }
                });
            }

            /**
             * 显示评论对话框
             *
             * @param community
             */
            public void showCommentDialog(final YZQComment comment, final YZQCommunity community) {
                // Opened from the menu's comment entry with no target comment. It builds a new
                // dialog each time, sized to screenWidth at the bottom with a length-limited
                // input, and hands the text to addComment.
                if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
                    DialogUtils.showLoginRequiredDialogWithHome(YZQLineActivity.this, false);
                } else {
                    final EditCommentDialog dialog = new EditCommentDialog(YZQLineActivity.this,
                            R.style.myDialogTheme);
                    dialog.setCallback(new EditCommentDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit(EditText child, String msg) {
                            if (YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                                addComment(community, child, msg, position, comment);
                            } else {
                                ToastUtils.show(R.string.net_no);
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dialog.getInput().getWindowToken(), 0);

                        }
                    });
                    dialog.show();
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    attributes.width = screenWidth;
                    dialog.getWindow().setAttributes(attributes);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.limitInputLength();

                    if (comment != null) {
                        dialog.setHint("回复" + comment.getName() + ":");
                    } else {
                        dialog.setHint("发表评论：");
                    }
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dialog.showKeyboard();
                            timer.cancel();
                        }
                    }, 200);
                }
            }

            // 评论
            private void addComment(final YZQCommunity community, final EditText input,
                                    String msg, final int position, final YZQComment comment) {
                // Builds the same two maps and escaping as submitComment, but shows the progress
                // dialog. It writes the post back with setCommunityAt, so the cursor is not
                // recomputed.
                if (!YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                    ToastUtils.show(R.string.net_no);
                    return;
                }
                Map<String, String> header1 = new TreeMap<>();
                Map<String, String> header2 = new TreeMap<>();
                header1.put("token", YZApplication.getInstance().getToken());
                header1.put("vcode", CommonUtils.getVersionName(YZQLineActivity.this));
                header1.put("target_id", String.valueOf(community.getUser_id()));
                header1.put("community_id", String.valueOf(community.getCommunity_id()));

                header2.put("token", YZApplication.getInstance().getToken());
                header2.put("vcode", CommonUtils.getVersionName(YZQLineActivity.this));
                header2.put("target_id", String.valueOf(community.getUser_id()));
                header2.put("community_id", String.valueOf(community.getCommunity_id()));
                if (comment != null) {
                    header1.put("reply_user_id", comment.getUser_id());
                    header2.put("reply_user_id", comment.getUser_id());
                }
                header2.put("content", input.getText().toString().trim());
                String newline = System.getProperty("line.separator");
                msg = msg.replace("\\", "\\\\")
                        // 将字符串中的系统换行符换成 \\n
                        .replace(newline, "\\n")
                        .replace("\b", "\\b").replace("\t", "\\t").replace("\f", "\\f")
                        .replace("\r", "\\r")// 将字符串中的 回车\r 换成 \\r
                        .replace("'", "'").replace("\"", "\\\"");
                header1.put("content", msg);

                params2.clear();
                params2.put("param", SignUtil.encryptParams(header1));
                params2.put("sign", SignUtil.buildSign(header2));

                showProgressDialog();
                postRequestWithListener(ApiUrls.getInstance().addCommentUrl, params2,
                        new JsonResponseHandler<YZQComment>(YZQLineActivity.this, YZQComment.class) {
                            @Override
                            protected void onSuccess(YZQComment data) {
                                List<YZQComment> list = community.getComment_list();
                                if (list == null) {
                                    list = new ArrayList<YZQComment>();
                                }
                                if (data != null)
                                    list.add(0, data);
                                community.setComment_list(list);
                                adapter.setCommunityAt(position, community);
                                adapter.notifyDataSetChanged();
                                dismissProgressDialog();
                            }

                            @Override
                            protected void onListSuccess(ArrayList data) {
                                // to do nothing
                            }

                            @Override
                            protected void onError(String msg, String errorCode) {
                                ToastUtils.show(msg);
                                dismissProgressDialog();
                            }

                            @Override
                            protected void onFailure(String msg) {
                                ToastUtils.show("操作失败，请稍后重试！");
                                dismissProgressDialog();
                            }
                        }, new com.android.volley.Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtils.show(R.string.net_no);
                                dismissProgressDialog();
                            }
                        });
            }

            // 点赞或取消点赞
            private void togglePraise(final TextView praiseText, final YZQCommunity community,
                                      final int position) {
                // The same endpoint handles both like and unlike; the response's onSuccess flips
                // the local state.
                if (!YZApplication.getInstance().isNetworkAvailable(YZQLineActivity.this)) {
                    ToastUtils.show(R.string.net_no);
                    return;
                }
                headers2.clear();
                headers2.put("token", YZApplication.getInstance().getToken());
                headers2.put("vcode", CommonUtils.getVersionName(YZQLineActivity.this));
                headers2.put("target_id", String.valueOf(community.getUser_id()));
                headers2.put("community_id", String.valueOf(community.getCommunity_id()));

                params2.clear();
                params2.put("param", SignUtil.encryptParams(headers2));
                params2.put("sign", SignUtil.buildSign(headers2));
                showProgressDialog();
                postRequestWithListener(ApiUrls.getInstance().addPraiseUrl, params2,
                        new JsonResponseHandler<YZQComment>(YZQLineActivity.this, YZQComment.class) {
                            @Override
                            protected void onSuccess(YZQComment data) {
                                // Example: a post already liked (ispraise 1) becomes 0, and the
                                // first entry with the user's id and comment type "1" is removed.
                                // An unliked post becomes 1, and the returned entry is put first.
                                // The like line is updated directly before the adapter is
                                // notified.
                                boolean isPraised = community.getIspraise() == 1;
                                List<YZQComment> list = community.getPraise_list();
                                if (list == null) {
                                    list = new ArrayList<YZQComment>();
                                }
                                // 如果点击前的状态是点赞
                                if (isPraised) {
                                    community.setIspraise(0);
                                    if (list.size() > 0 && currentUser != null) {
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).getUser_id().equals(currentUser.getUser_id())
                                                    && list.get(i).getComment_type().equals("1")) {
                                                list.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    community.setPraise_list(list);
                                } else {
                                    community.setIspraise(1);
                                    if (data != null) {
                                        list.add(0, data);
                                    }
                                    community.setPraise_list(list);
                                }

                                if (list.size() == 0) {
                                    praiseText.setVisibility(View.GONE);
                                } else {
                                    praiseText.setVisibility(View.VISIBLE);
                                    praiseText.setText(joinCommentNames(list));
                                }

                                adapter.setCommunityAt(position, community);
                                adapter.notifyDataSetChanged();
                                dismissProgressDialog();
                            }

                            @Override
                            protected void onListSuccess(ArrayList<YZQComment> data) {
                                // to do nothing
                            }

                            @Override
                            protected void onError(String msg, String errorCode) {
                                ToastUtils.show(msg);
                                dismissProgressDialog();
                            }

                            @Override
                            protected void onFailure(String msg) {
                                ToastUtils.show("操作失败，请重试");
                                dismissProgressDialog();
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.show(R.string.net_no);
                        dismissProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Lists the comments of one post inside a CommunityViewHolder. position and community identify
     * the host post for replies and deletes. The current user is captured once, at construction.
     */
    private class CommentAdapter extends BaseAdapter implements View.OnClickListener {
        private List<YZQComment> comments = new ArrayList<YZQComment>();
        private LayoutInflater inflater;
        private NoScrollListView listView;
        private BaseTitleActivity context = null;
        private int position = -1;
        private YZQCommunity community;
        private UserBean currentUser;

        public CommentAdapter(BaseTitleActivity context, NoScrollListView nlv) {
            super();
            inflater = LayoutInflater.from(context);
            this.context = context;
            listView = nlv;
            currentUser = YZApplication.getInstance().getLoggedInUser();
        }

        /**
         * Copies the entries into the adapter's own list, so removing from it does not touch the
         * post's list.
         */
        public void setData(List<YZQComment> data, YZQCommunity community, int position) {
            comments.clear();
            comments.addAll(data);
            this.community = community;
            this.position = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int i) {
            return comments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Standard holder reuse. Both clickable views are tagged with the row index, which
            // onClick reads back.
            CommentViewHolder holder;
            if (view == null) {
                holder = new CommentViewHolder();
                if (null == inflater) {
                    inflater = LayoutInflater.from(context);
                }
                view = inflater.inflate(R.layout.item_yzqline_comment, parent, false);
                holder.commentRow = (LinearLayout) view.findViewById(R.id.iyzqlc_rl_comment);
                holder.commentLayout = (LinearLayout) view.findViewById(R.id.iyzqlc_ll_comment);
                holder.commentText = (TextViewSpannableString) view.findViewById(R.id.iyzqlc_tv_comment);
                holder.commentLayout.setOnClickListener(this);
                holder.commentText.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (CommentViewHolder) view.getTag();
            }

            if (i < comments.size()) {
                YZQComment comment = (YZQComment) getItem(i);
                holder.commentText.setComment(comment);
            }

            holder.commentText.setTag(i);

            holder.commentLayout.setTag(i);
            return view;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iyzqlc_ll_comment:
                case R.id.iyzqlc_tv_comment:
                    // The index comes from the tag set in getView. A comment written by the
                    // current user opens the delete menu; any other comment, or any comment when
                    // no user is stored, starts a reply through the activity's onCommentAction
                    // with the host post's position.
                    final int index = Integer.parseInt(view.getTag().toString());
                    final YZQComment comment = (YZQComment) getItem(index);
                    if (currentUser == null || !currentUser.getUser_id().equals(comment.getUser_id())) {
                        // 如果只是评论不是删除
                        if (context != null) {
                            context.onCommentAction(position, community, comment);
                        }
                    } else {
                        // 如果是删除评论
                        showDeleteMenu(comment, index);
                    }
                    break;
            }
        }

        private void showDeleteMenu(final YZQComment comment, final int index) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Item 0 deletes the comment; item 1 only closes the menu.
            String[] items = {"删除", "取消"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            deleteComment(comment, index);
                            break;
                        case 1:
                            break;
                    }
                }
            });
            builder.show();
        }

        private void deleteComment(YZQComment comment, int index) {
            if (YZApplication.getInstance().isNetworkAvailable(context)) {
                requestDeleteComment(comment, index);
            } else {
                ToastUtils.show(R.string.net_error_no_net);
            }
        }

        private void requestDeleteComment(final YZQComment comment, final int index) {
            // A local params2 map hides the activity's shared one, so this request leaves the
            // shared maps untouched. The field map is both encrypted and signed from header1.
            Map<String, String> header1 = new TreeMap<>();
            header1.put("token", YZApplication.getInstance().getToken());
            header1.put("comment_id", comment.getComment_id());
            header1.put("vcode", CommonUtils.getVersionName(YZQLineActivity.this));

            final Map<String, String> params2 = new TreeMap<>();
            params2.put("param", SignUtil.encryptParams(header1));
            params2.put("sign", SignUtil.buildSign(header1));

            String url = ApiUrls.getInstance().deleteCommentUrl;
            // Method 1 is Volley's POST, and getParams supplies the form body. Code "200" removes
            // the comment from both copies and hides the list when it becomes empty. Codes "115"
            // and "120" show the message and force a logout. Any other code shows the message, and
            // unparsable JSON shows the failure text.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, url, new com.android.volley.Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleDeleteResponse((String) response);
                }

                public void handleDeleteResponse(String response) {
                    if (response == null) {
                        ToastUtils.show(R.string.str_yzqline_delcomment_failure);
                    } else {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (TextUtils.equals(object.getString("code"), "200")) {
                                ToastUtils.show(R.string.str_yzqline_delcomment_success);
                                comments.remove(index);
                                if (comments.size() == 0) listView.setVisibility(View.GONE);
                                // adapter here is the activity's CommunityAdapter, and position is
                                // the host post's index in it.
                                adapter.removeComment(position, index);
                                notifyDataSetChanged();
                            } else if (TextUtils.equals(object.getString("code"), "115")) {
                                ToastUtils.show(object.getString("msg"));
                                DialogUtils.showForceLogoutDialog(context);
                            } else if (TextUtils.equals(object.getString("code"), "120")) {
                                ToastUtils.show(object.getString("msg"));
                                DialogUtils.showForceLogoutDialog(context);
                            } else {
                                ToastUtils.show(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show(R.string.str_yzqline_delcomment_failure);
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.show(R.string.net_no);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params2;
                }
            };
            request.setShouldCache(true);
            // Allows 5000 ms per attempt and one retry, with a backoff multiplier of 1.0. The URL
            // is the queue tag, the same key that RequestManager.cancelAll uses.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 1, 1.0f));
            RequestManager.addRequest(request, url);
        }

        private class CommentViewHolder {
            TextViewSpannableString commentText;
            LinearLayout commentRow;
            LinearLayout commentLayout;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen with a slide animation, opens ClassChatListActivity with
            // clear-top, and consumes the key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                IntentUtils.startActivityFadeFinishClearTop(YZQLineActivity.this,
                        ClassChatListActivity.class, true);
                return true;
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown.
        releaseResources();
    }

    public void releaseResources() {
        // 释放Dialog
        nameEditDialog = null;
        nameSetDialog = null;
        // 取消网络请求
        RequestManager.cancelAll(ApiUrls.getInstance().editUserInfoUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().getCommunityListUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().getMsgNum2Url);
        RequestManager.cancelAll(ApiUrls.getInstance().addPraiseUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().addCommentUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().deleteCommunityUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().setUserBackgroundUrl);
        ImageLoader.release();
        adapter.communities = null;
        recyclerView.removeAllViewsInLayout();
        recyclerView.removeAllViews();
        // 清除用户
        currentUser = null;
        // 清除评论弹框
        commentDialog = null;
        // 清除 menu 菜单
        moreMenu = null;
        // 清除消息Bean
        noticeBean = null;
        adapter.communities = null;
    }
}
