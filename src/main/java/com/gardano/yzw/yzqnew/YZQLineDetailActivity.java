/*
 * Shows one community post in detail. It takes the post passed in the launching intent, reloads it
 * from the server on each resume while logged in, and fills in the header, the text or link-part
 * block, the praise names and the comment list. The more popup (praise, comment, share) and the
 * delete control each post a signed request, and a blocking progress dialog stays up until a
 * callback hides it. Deleting the post, or an OK result from the link-part screen, returns the
 * post's list index with type 1 and finishes. The inner adapter owns the comment rows and writes
 * its list back into the post after each insert or removal.
 */
package com.gardano.yzw.yzqnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DateUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.DrawableUtils;
import com.gardano.yzw.util.ShareDialog;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.widgets.ninegridlayout.YZQImageListLayout;
import com.gardano.yzw.community.EditCommentDialog;
import com.gardano.yzw.community.TextViewSpannableString;
import com.gardano.yzw.community.YZQLinkPartDetailActivity;
import com.gardano.yzw.yzq.bigimage.photoview.ImagePreviewItem;
import com.telratix.lib.util.DensityUtils;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 艺圈详情界面
 */
public class YZQLineDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    // 艺圈信息
    private YZQCommunity community;
    // 当前艺圈在list中的位置
    private int index = -1;
    // 当前用户
    private UserBean user;
    // 调用来源
    private int from = 0;
    /**
     * Defaults to "0" until onCreate reads the passed post. loadDetail sends it as community_id.
     */
    private String communityId = "0";
    private ArrayList<ImagePreviewItem> photoItems = new ArrayList<ImagePreviewItem>();


    private RelativeLayout contentLayout;
    public ImageView icon, moreIcon;
    public TextView usernameText, timeText, contentText, contentAllText, contentSingleLineText, deleteText, showText,
            praiseText;
    public YZQImageListLayout photoList;
    public NoScrollListView commentListView;
    public LinearLayout linkPartLayout;
    public ImageView linkPartImage;
    public TextView linkPartContent;

    /**
     * Created only if absent. It keeps its own copy of the comments, and submitComment and the
     * delete callbacks change that copy.
     */
    private CommentAdapter commentAdapter;

    // 点赞，评论，分享
    private PopupWindow morePopup;
    /**
     * Measured once, when the popup is first built, and used on every later call to place the
     * popup beside the more icon.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * Kept so that each showMorePopup call can recolour the praise icon to match the post's
     * current ispraise value.
     */
    private TextView likeText;
    // 评论对话框
    private EditCommentDialog commentDialog;

    // 加载中对话框
    private AlertDialog progressDialog;

    private InputMethodManager inputMethodManager;

    /**
     * The dialog is built once and then reused. It cannot be cancelled by back or by an outside
     * touch, so every request path must call hideProgressDialog.
     */
    private void showProgressDialog() {
        // Built lazily on first use and kept for the activity's life, so later calls only show it
        // again.
        if (progressDialog == null) {
            ProgressBar progressBar = new ProgressBar(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(progressBar);
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes only the search key. Back is already blocked by
                    // setCancelable(false), so no key press closes the dialog.
                    return keyCode == KeyEvent.KEYCODE_SEARCH;// 拦截搜索按钮
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never built, so any callback can call it whether or not the
     * matching show ran.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzqlinedetail);
        setTitleText("详情");
        setTitleBarBackground(R.color.title_pink);

        // Read once here. initViews and the comment adapter compare this user's id with the owners
        // of the post and its comments.
        user = YZApplication.getInstance().getLoggedInUser();

        // Callers must put a Bundle under the detail_community extra, holding the post under that
        // same key. Without it getBundleExtra returns null and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("detail_community");
        community = (YZQCommunity) bundle.getSerializable("detail_community");
        // index is the post's position in the caller's list and is sent back on delete. It is -1
        // when absent, and from defaults to 0.
        index = bundle.getInt("index", -1);
        from = bundle.getInt("from", 0);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no post was passed, communityId stays "0" and that value is what the detail request
        // sends.
        if (community != null) {
            communityId = community.getCommunity_id();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Throughout this class a token equal to "0" leads to the login prompt. In every other
        // case the detail is reloaded on each resume, so coming back from another screen refreshes
        // the praises and comments.
        if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
            DialogUtils.showLoginRequiredDialogWithHome(YZQLineDetailActivity.this, false);
        } else {
            loadDetail();
        }
    }

    private void loadDetail() {
        // Without a network connection, the error view with a retry callback is shown and no
        // request is made.
        if (!YZApplication.getInstance().isNetworkAvailable(this)) {
            showNetRetry();
        } else {
            showProgress();
            headers2.put("token", YZApplication.getInstance().getToken());
            headers2.put("vcode", CommonUtils.getVersionName(this));
            headers2.put("community_id", communityId);
            params2.clear();
            // The body has two entries: param, the encrypted header map, and sign, a signature
            // over that same map. The other requests in this class build their bodies the same
            // way.
            params2.put("param", SignUtil.encryptParams(headers2));
            params2.put("sign", SignUtil.buildSign(headers2));
            String url = ApiUrls.getInstance().getOneCommunityUrl;
            postRequestWithListener(url, params2, new JsonResponseHandler<YZQCommunity>(this, YZQCommunity.class) {

                @Override
                protected void onSuccess(YZQCommunity serializable) {
                    // A null body counts as a failure and offers a retry. A non-null post replaces
                    // the one from the intent before the views are filled.
                    if (serializable != null) {
                        community = serializable;
                        // 初始化其他控件的值
                        initViews();
                        showContent();
                    } else {
                        showRetryDialog("获取失败", "", "刷新试试", false);
                    }
                }

                @Override
                protected void onListSuccess(ArrayList<YZQCommunity> serializable) {

                }

                @Override
                protected void onError(String msg, String type) {
                    ToastUtils.showText(msg);
                    // Error type "115" makes the retry button open the forced-logout dialog; any
                    // other type makes it call loadDetail again.
                    if (TextUtils.equals(type, "115")) {
                        showRetryDialog(msg, "", "刷新试试", true);
                    } else {
                        showRetryDialog(msg, "", "刷新试试", false);
                    }
                }

                @Override
                protected void onFailure(String str) {
                    showRetryDialog("获取失败", "", "刷新试试", false);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley-level errors, where no usable response arrived, show the network
                    // retry view rather than the message dialog.
                    showNetRetry();
                }
            });
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        linkPartLayout = (LinearLayout) findViewById(R.id.iyzql_layout_link_part);
        linkPartImage = (ImageView) findViewById(R.id.iyzql_iv_lp_image);
        linkPartContent = (TextView) findViewById(R.id.iyzql_tv_lp_content);
        linkPartLayout.setOnClickListener(this);

        contentLayout = (RelativeLayout) findViewById(R.id.iyzql_layout_content);
        commentListView = (NoScrollListView) findViewById(R.id.iyzql_lv_comment);
        icon = (ImageView) findViewById(R.id.iyzql_iv_icon);
        moreIcon = (ImageView) findViewById(R.id.iyzql_iv_more);
        contentText = (TextView) findViewById(R.id.iyzql_tv_content);
        contentAllText = (TextView) findViewById(R.id.iyzql_tv_content_all);
        contentSingleLineText = (TextView) findViewById(R.id.iyzql_tv_content_singleline);
        showText = (TextView) findViewById(R.id.iyzql_tv_show);
        deleteText = (TextView) findViewById(R.id.iyzql_tv_delete);
        usernameText = (TextView) findViewById(R.id.iyzql_tv_username);
        timeText = (TextView) findViewById(R.id.iyzql_tv_time);
        praiseText = (TextView) findViewById(R.id.iyzql_tv_prise);
        photoList = (YZQImageListLayout) findViewById(R.id.iyzql_gv_photo);

        // onClick reacts to the more icon, the delete text and the link-part layout.
        moreIcon.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        showText.setOnClickListener(this);
        icon.setOnClickListener(this);
        contentSingleLineText.setOnClickListener(this);

        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter();
        }
        commentListView.setAdapter(commentAdapter);
        commentListView.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iyzql_iv_more: {
                showMorePopup();
                break;
            }
            case R.id.iyzql_tv_delete: {
                deleteCommunity();
                break;
            }
            // Opens the link-part detail with from set to 4 and request code 3. onActivityResult
            // treats an OK result for code 3 the same way as deleting the post.
            case R.id.iyzql_layout_link_part: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("communitybean", community);
                bundle.putInt("index", index);
                bundle.putInt("from", 4);
                Intent intent = new Intent(this, YZQLinkPartDetailActivity.class);
                intent.putExtra("detail_community", bundle);
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Must run after setupViews has found the views and after community holds a loaded post. Each
     * block's visibility is set on both branches, so running it again after a reload leaves no
     * stale layout.
     */
    public void initViews() {
        usernameText.setText(community.getName());
        timeText.setText(DateUtils.toRelativeTimeFromString(community.getAdd_time()));

        ImageLoader.loadImage(this, icon, community.getLogo(), R.drawable.ic_icon_default_white);

        // Needs user to be non-null. The delete control is shown only when the logged-in user's id
        // equals the post owner's id.
        if (user.getUser_id().equals(community.getUser_id())) {
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }

        // A null or empty praise list hides the names row. Otherwise names are joined by
        // joinPraiseNames, for example "A, B".
        if (community.getPraise_list() != null && community.getPraise_list().size() != 0) {
            praiseText.setVisibility(View.VISIBLE);
            praiseText.setText(joinPraiseNames(community.getPraise_list()));
        } else {
            praiseText.setVisibility(View.GONE);
        }

        // setComments copies the list into the adapter. A null or empty list hides the list view
        // but leaves any earlier adapter rows in place.
        if (community.getComment_list() != null && community.getComment_list().size() != 0) {
            commentListView.setVisibility(View.VISIBLE);
            commentAdapter.setComments(community.getComment_list());
        } else {
            commentListView.setVisibility(View.GONE);
        }

        // 非荣誉墙内容显示图文，否则显示链接部分
        if (TextUtils.equals("0", community.getHonor_id())) {
            // Shows the full text, loads the image grid and hides the link-part block.
            showContentOnly();
            photoList.setIsShowAll(false);
            photoList.setUrlList(community.getImg_list());
            contentLayout.setVisibility(View.VISIBLE);
            photoList.setVisibility(View.VISIBLE);
            linkPartLayout.setVisibility(View.GONE);
        } else {
            // Honor-wall posts hide the text block, the show control and the grid. The post
            // content goes into the link-part text instead.
            contentLayout.setVisibility(View.GONE);
            showText.setVisibility(View.GONE);
            photoList.setVisibility(View.GONE);
            linkPartLayout.setVisibility(View.VISIBLE);

            linkPartContent.setText(community.getContent());

            List<String> urls = new ArrayList<>();
            // img_list may be null here. The first image is preferred, and the post's logo is
            // the fallback.
            if (community.getImg_list() != null) {
                urls.addAll(community.getImg_list());
            }

            // Example: img_list ["a.jpg", "b.jpg"] loads a.jpg. A null or empty list loads the
            // post logo. In both cases ic_honor_logo is the placeholder.
            if (urls.size() > 0) {
                ImageLoader.loadImage(this, linkPartImage, urls.get(0), R.drawable.ic_honor_logo);
            } else {
                ImageLoader.loadImage(this, linkPartImage, community.getLogo(), R.drawable.ic_honor_logo);
            }
        }
    }

    /**
     * 删除艺圈
     */
    private void deleteCommunity() {

        // Cleared first so that keys left by earlier requests, such as target_id from
        // togglePraise, do not get into the signed delete body.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(YZQLineDetailActivity.this));
        headers2.put("community_id", String.valueOf(community.getCommunity_id()));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        // Every callback below hides this dialog, because the user cannot dismiss it.
        showProgressDialog();
        String url = ApiUrls.getInstance().deleteCommunityUrl;
        postRequestWithListener(url, params2, new JsonResponseHandler<String>(this, String.class) {

            @Override
            protected void onSuccess(String serializable) {
                onDeleteSuccess(serializable);
            }

            // Tells the caller to drop the row at index by putting type 1 in the new_community
            // bundle, then closes the screen.
            protected void onDeleteSuccess(String serializable) {
                hideProgressDialog();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("index", index);
                bundle.putInt("type", 1);
                intent.putExtra("new_community", bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onListSuccess(ArrayList<String> serializable) {

            }

            @Override
            protected void onError(String msg, String type) {
                hideProgressDialog();
                ToastUtils.showText(msg);
                // After the toast, type "115" also opens the forced-logout dialog.
                if (TextUtils.equals(type, "115")) {
                    DialogUtils.showForceLogoutDialog(YZQLineDetailActivity.this);
                }
            }

            @Override
            protected void onFailure(String str) {
                hideProgressDialog();
                ToastUtils.showText("删除失败");
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                ToastUtils.showRes(R.string.net_no);
            }
        });
    }

    /**
     * Puts the whole text in contentAllText and hides the collapsed text, the single-line text and
     * the show-more control.
     */
    private void showContentOnly() {
        contentAllText.setText(community.getContent());
        showText.setVisibility(View.GONE);
        contentAllText.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.GONE);
        contentSingleLineText.setVisibility(View.GONE);
    }

    /**
     * 展示Popup菜单所有view
     */
    private void showMorePopup() {
        // The popup is built once. measure(0, 0) passes an unspecified spec, so the measured width
        // and height are the content's natural size.
        if (morePopup == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.yzq_item_layout_more, null, false);

            likeText = (TextView) view.findViewById(R.id.yzqilm_tv_like);
            likeText.setText("赞");
            TextView commentText = (TextView) view.findViewById(R.id.yzqilm_tv_comment);
            commentText.setText("评论");
            TextView shareText = (TextView) view.findViewById(R.id.yzqilm_tv_share);
            shareText.setText("分享");

            morePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(this, 32));
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setTouchable(true);
            morePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
            view.measure(0, 0);
            popupWidth = view.getMeasuredWidth();
            popupHeight = view.getMeasuredHeight();
        }

        if (likeText != null) {
            // Recoloured each time the popup opens: the pink icon when ispraise is 1, the white
            // one otherwise.
            if (community.getIspraise() == 1) {
                likeText.setCompoundDrawables(DrawableUtils.getBoundedDrawable(this, R.drawable.yzq_icon_praise_pink),
                        null, null, null);
            } else {
                likeText.setCompoundDrawables(DrawableUtils.getBoundedDrawable(this, R.drawable.yzq_icon_praise_white),
                        null, null, null);
            }
        }

        // A second tap on the more icon closes the popup instead of opening it again.
        if (morePopup.isShowing()) {
            morePopup.dismiss();
        } else {
            // The x offset of -popupWidth puts the popup to the left of the icon. The y offset
            // centres it vertically: with an icon 60 px high and a popup 80 px high, y is -(140)/2
            // = -70, so the popup's centre lands at 30 px, the icon's centre.
            int popupY = moreIcon.getHeight();
            // 显示在更多按钮左侧，垂直居中
            morePopup.showAsDropDown(moreIcon, (-popupWidth) - DensityUtils.pxToDp(this, 0.0F),
                    -(popupY + popupHeight) / 2);
        }

        // The listeners are reattached on every call and replace the earlier ones. Each listener
        // closes the popup before acting.
        View view = morePopup.getContentView();
        view.findViewById(R.id.yzqilm_tv_like).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                // Praise needs login here. The comment path checks login inside showCommentDialog,
                // and share does not check it.
                if (!TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
                    togglePraise();
                } else {
                    DialogUtils.showLoginRequiredDialogWithHome(YZQLineDetailActivity.this, false);
                }
            }
        });
        view.findViewById(R.id.yzqilm_tv_comment).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                showCommentDialog(null);
            }
        });

        view.findViewById(R.id.yzqilm_tv_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                showShareDialog(community);
            }
        });
    }

    /**
     * 评论对话框
     */
    public void showCommentDialog(final YZQComment comment) {
        // A null comment starts a new comment. A non-null comment starts a reply to that comment's
        // author and puts the author's name in the hint.
        if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
            DialogUtils.showLoginRequiredDialogWithHome(YZQLineDetailActivity.this, false);
        } else {
            final EditCommentDialog dialog = new EditCommentDialog(this, R.style.myDialogTheme);
            dialog.setCallback(new EditCommentDialog.OnSubmitListener() {
                @Override
                public void onSubmit(EditText editText, String content) {
                    // The network is checked only at submit time. The keyboard is hidden whether
                    // or not the request was sent, and the dialog itself is not dismissed here.
                    if (YZApplication.getInstance().isNetworkAvailable(YZQLineDetailActivity.this)) {
                        submitComment(editText, content, comment);
                    } else {
                        ToastUtils.showRes(R.string.net_no);
                    }
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(dialog.getInput().getWindowToken(), 0);
                }
            });
            dialog.show();

            // After show(), the dialog window is stretched to the full display width and pinned to
            // the bottom of the screen.
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = display.getWidth();

            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            if (comment != null) {
                dialog.setHint("回复" + comment.getName() + ":");
            } else {
                dialog.setHint("发表评论：");
            }
            // Opens the keyboard 200 ms after the dialog appears, on the Timer's own thread. The
            // cancel after the single run ends that thread.
            final Timer keyboardTimer = new Timer();
            keyboardTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dialog.showKeyboard();
                    keyboardTimer.cancel();
                }
            }, 200);
        }
    }

    /**
     * 展示分享dialog
     */
    private void showShareDialog(final YZQCommunity shareCommunity) {
        // Shows a grid of the default share icons. Positions 0 and 1 go to WXShare and
        // WXTimeLineShare; any other position does nothing.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.showGridDialog(new DialogItemAdapter(this, CommonUtils.getDefaultShareIcons(), 2), -1);
        shareDialog.setItemListener(new ShareDialog.ItemListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ShareInfo shareInfo = new ShareInfo();

                String shareContent = shareCommunity.getContent();

                // 分享描述信息
                shareInfo.setContent(TextUtils.isEmpty(shareContent) ? "示例平台分享" : shareCommunity
                        .getContent());
                // 分享的url
                Logger.log("shareurl: " + shareCommunity.getShare_url());
                Logger.log("sharecontent: " + shareCommunity.getContent());
                String url = TextUtils.isEmpty(shareCommunity.getShare_url()) ? "www.sample-app.example" : shareCommunity
                        .getShare_url();
                shareInfo.setLink(url);
                // 分享图片logo
                if (shareCommunity.getImg_list() != null && shareCommunity.getImg_list().size() != 0) {
                    shareInfo.setLogo(shareCommunity.getImg_list().get(0));
                    Logger.log("share image url: " + shareCommunity.getImg_list().get(0));
                }

                shareInfo.setType(10);
                shareInfo.setPageType("3");
                shareInfo.setPageType(shareCommunity.getCommunity_id());
                // A honor_id of "0" marks an ordinary post. Any other value marks an honor-wall
                // share and drops the image logo.
                if (TextUtils.equals("0", shareCommunity.getHonor_id())) {
                    shareInfo.setHonorWallShare(false);
                } else {
                    shareInfo.setHonorWallShare(true);
                    shareInfo.setLogo(null);
                }
                switch (position) {
                    // 分享至微信
                    case 0:
                        // The title is the poster's name, or the fixed text when the name is
                        // empty.
                        shareInfo.setTitle(TextUtils.isEmpty(shareCommunity.getName()) ? "示例平台分享"
                                : shareCommunity.getName());
                        WXShare weChatShare = new WXShare(YZQLineDetailActivity.this, "示例社区列表页面");
                        weChatShare.shareIfSupported(shareInfo);
                        break;
                    // 分享至微信朋友圈
                    case 1:
                        // The timeline title is the content cut to 50 characters. An 80-character
                        // post gives its first 50 characters; a 30-character post is used whole.
                        String desc = TextUtils.isEmpty(shareContent) ? "示例平台分享"
                                : (shareContent.length() > 50 ? shareContent.substring(0, 50) : shareContent);
                        shareInfo.setTitle(desc);
                        WXTimeLineShare weChatCircleShare = new WXTimeLineShare(YZQLineDetailActivity.this,
                                "示例社区列表页面");
                        weChatCircleShare.shareWebpage(shareInfo);
                        break;
                }
            }

            @Override
            public void onItemDelete(int position, View v) {
            }
        });
    }

    /**
     * 提交评论
     */
    private void submitComment(EditText editText, String content, final YZQComment comment) {
        // Both maps are TreeMaps, so their keys come out sorted. sortParams carries the escaped
        // content and becomes the encrypted param. params carries the trimmed EditText text and is
        // the one signed. reply_user_id goes into both maps, and only for replies.
        Map<String, String> sortParams = new TreeMap<>();
        Map<String, String> params = new TreeMap<>();
        sortParams.put("token", YZApplication.getInstance().getToken());
        sortParams.put("vcode", CommonUtils.getVersionName(YZQLineDetailActivity.this));
        sortParams.put("target_id", String.valueOf(community.getUser_id()));
        sortParams.put("community_id", String.valueOf(community.getCommunity_id()));

        params.put("token", YZApplication.getInstance().getToken());
        params.put("vcode", CommonUtils.getVersionName(YZQLineDetailActivity.this));
        params.put("target_id", String.valueOf(community.getUser_id()));
        params.put("community_id", String.valueOf(community.getCommunity_id()));
        if (comment != null) {
            sortParams.put("reply_user_id", comment.getUser_id());
            params.put("reply_user_id", comment.getUser_id());
        }

        params.put("content", editText.getText().toString().trim());
        String lineSeperator = System.getProperty("line.separator");
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Example: c:\x becomes c:\\x, a"b becomes a\"b, and a line separator
        // becomes \n.
        content = content.replace("\\", "\\\\").replace(lineSeperator, "\\n").replace("\b", "\\b").replace("\t", "\\t")
                .replace("\f", "\\f").replace("\r", "\\r").replace("'", "'").replace("\"", "\\\"");
        sortParams.put("content", content);

        // Reuses the shared params2 map and clears it first, so nothing from an earlier request
        // stays in the body.
        this.params2.clear();
        params2.put("param", SignUtil.encryptParams(sortParams));
        params2.put("sign", SignUtil.buildSign(params));

        showProgressDialog();
        String url = ApiUrls.getInstance().addCommentUrl;
        postRequestWithListener(url, this.params2, new JsonResponseHandler<YZQComment>(this, YZQComment.class) {

            @Override
            protected void onSuccess(YZQComment serializable) {
                if (serializable != null) {
                    // The server's new comment goes to the top. insertComment also writes the list
                    // back into community. The list view is shown whenever at least one comment is
                    // present.
                    commentAdapter.insertComment(0, serializable);
                }
                if (commentAdapter.getComments().size() > 0) {
                    commentListView.setVisibility(View.VISIBLE);
                } else {
                    commentListView.setVisibility(View.GONE);
                }
                hideProgressDialog();
                ToastUtils.showText("评论成功");
            }

            @Override
            protected void onListSuccess(ArrayList<YZQComment> serializable) {
                //Do nothing
            }

            @Override
            protected void onError(String msg, String type) {
                hideProgressDialog();
                ToastUtils.showText(msg);
            }

            @Override
            protected void onFailure(String str) {
                ToastUtils.showText("操作失败，请稍后重试！");
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showRes(R.string.net_no);
                hideProgressDialog();
            }
        });
    }

    /**
     * 赞
     */
    private void togglePraise() {
        // Cleared and refilled the same way as in deleteCommunity, adding target_id, which is the
        // post owner's id.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(YZQLineDetailActivity.this));
        headers2.put("target_id", String.valueOf(community.getUser_id()));
        headers2.put("community_id", String.valueOf(community.getCommunity_id()));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        showProgressDialog();
        String url = ApiUrls.getInstance().addPraiseUrl;
        postRequestWithListener(url, params2, new JsonResponseHandler<YZQComment>(this, YZQComment.class) {

            @Override
            protected void onSuccess(YZQComment serializable) {
                // Flips the state locally from its value before the request and ignores what the
                // server returned. Un-praising removes the first entry with the current user's id
                // and comment_type "1". Praising puts the returned entry first, creating the list
                // if it is null. A null response still sets ispraise to 1 but adds no name.
                boolean isPraised = community.getIspraise() == 1;
                List<YZQComment> praises = community.getPraise_list();

                if (isPraised) {
                    community.setIspraise(0);
                    if (praises != null && praises.size() > 0 && user != null) {
                        for (int i = 0; i < praises.size(); i++) {
                            if (praises.get(i).getUser_id().equals(user.getUser_id()) && praises.get(i)
                                    .getComment_type().equals("1")) {
                                praises.remove(i);
                                break;
                            }
                        }
                    }
                    community.setPraise_list(praises);
                } else {
                    community.setIspraise(1);
                    if (serializable != null) {
                        if (praises == null) {
                            praises = new ArrayList<>();
                        }
                        praises.add(0, serializable);
                    }
                    community.setPraise_list(praises);
                }

                // Rebuilds the names row from the updated list and hides it once the last praise
                // is removed.
                if (praises != null && praises.size() != 0) {
                    praiseText.setVisibility(View.VISIBLE);
                    praiseText.setText(joinPraiseNames(praises));
                } else {
                    praiseText.setVisibility(View.GONE);
                }

                hideProgressDialog();
            }

            @Override
            protected void onListSuccess(ArrayList<YZQComment> serializable) {
                //Do nothing
            }

            @Override
            protected void onError(String msg, String type) {
                ToastUtils.showText(msg);
                hideProgressDialog();
            }

            @Override
            protected void onFailure(String str) {
                hideProgressDialog();
                ToastUtils.showText("操作失败，请重试");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                ToastUtils.showRes(R.string.net_no);
            }
        });
    }

    /**
     * Returns null for a null list and "" for an empty one. After the first name the flag is true,
     * so a separator goes only between names: [A, B, C] gives "A, B, C". initViews and
     * togglePraise both call it.
     */
    public static String joinPraiseNames(List<YZQComment> praiseList) {
        String praise = null;
        if (praiseList != null) {
            boolean isFirst = false;
            StringBuilder sb = new StringBuilder();
            for (YZQComment c : praiseList) {
                if (isFirst) {
                    sb.append(", ");
                } else {
                    isFirst = true;
                }
                sb.append(c.getName());
            }
            praise = sb.toString();
        }
        return praise;
    }

    @Override
    public void onCommentAction(final int rowIndex, YZQCommunity community, final YZQComment comment) {
        // Reply path used by the comment rows. It keeps the dialog in commentDialog and, unlike
        // showCommentDialog, submits without checking the network first.
        if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
            DialogUtils.showLoginRequiredDialogWithHome(YZQLineDetailActivity.this, false);
        } else {
            commentDialog = new EditCommentDialog(this, R.style.myDialogTheme, new EditCommentDialog.OnSubmitListener() {
                @Override
                public void onSubmit(EditText editText, String content) {
                    submitComment(editText, content, comment);
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (commentDialog != null) {
                        manager.hideSoftInputFromWindow(commentDialog.getInput().getWindowToken(), 0);
                    }
                }
            });
            commentDialog.show();

            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = commentDialog.getWindow().getAttributes();
            lp.width = display.getWidth();

            commentDialog.getWindow().setAttributes(lp);
            commentDialog.getWindow().setGravity(Gravity.BOTTOM);
            if (comment != null) {
                commentDialog.setHint("回复" + comment.getName() + "：");
            } else {
                commentDialog.setHint("发表评论：");
            }
            // The same 200 ms deferred keyboard opening as in showCommentDialog, but commentDialog
            // is read from the field when the task runs.
            final Timer keyboardTimer = new Timer();
            keyboardTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    commentDialog.showKeyboard();
                    keyboardTimer.cancel();
                }
            }, 200);
        }
    }

    /**
     * The retry button checks the network again before reloading. With no network it only shows a
     * toast and leaves the error view up.
     */
    private void showNetRetry() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(YZQLineDetailActivity.this)) {
                    showProgress();
                    loadDetail();
                } else {
                    ToastUtils.showRes(R.string.net_no);
                }
            }
        });
    }

    /**
     * confirm and cancel are button labels passed through to showErrorWithButtons. When
     * isNeedLogin is true, the retry button opens the forced-logout dialog instead of reloading.
     */
    private void showRetryDialog(String msg, String confirm, String cancel, boolean isNeedLogin) {
        if (isNeedLogin) {
            showErrorWithButtons(msg, confirm, cancel, new ViewClickListener() {
                @Override
                public void onRetryClick(View v) {
                    if (YZApplication.getInstance().isNetworkAvailable(YZQLineDetailActivity.this)) {
                        ToastUtils.showLong("login first");
                        DialogUtils.showForceLogoutDialog(YZQLineDetailActivity.this);
                    } else {
                        ToastUtils.showRes(R.string.net_no);
                    }
                }
            });
        } else {
            showErrorWithButtons(msg, confirm, cancel, new ViewClickListener() {
                @Override
                public void onRetryClick(View v) {
                    if (YZApplication.getInstance().isNetworkAvailable(YZQLineDetailActivity.this)) {
                        showProgress();
                        loadDetail();
                    } else {
                        ToastUtils.showRes(R.string.net_no);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 3 is the link-part detail screen. An OK result there is passed on to
            // this screen's caller as a deletion of index, and this screen finishes.
            case 3:
                if (resultCode == RESULT_OK) {
                    hideProgressDialog();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    bundle.putInt("type", 1);
                    intent.putExtra("new_community", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending praise, comment, post-delete and detail requests by their URL when the
        // activity is destroyed.
        RequestManager.cancel(ApiUrls.getInstance().addPraiseUrl);
        RequestManager.cancel(ApiUrls.getInstance().addCommentUrl);
        RequestManager.cancel(ApiUrls.getInstance().deleteCommunityUrl);
        RequestManager.cancel(ApiUrls.getInstance().getOneCommunityUrl);
    }

    /**
     * Holds the comment rows in its own list. insertComment and removeComment notify the list view
     * and then set that list on community, so from then on the post and the adapter share one list
     * object.
     */
    private class CommentAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater inflater;
        private List<YZQComment> comments = new ArrayList<>();
        private int selectedIndex = -1;

        public CommentAdapter() {
            inflater = LayoutInflater.from(YZQLineDetailActivity.this);
        }

        public List<YZQComment> getComments() {
            return comments;
        }

        /**
         * Copies the entries, so later changes to the caller's list do not reach the rows until
         * setComments is called again.
         */
        public void setComments(List<YZQComment> comments) {
            this.comments.clear();
            this.comments.addAll(comments);
        }

        public void insertComment(int index, YZQComment comment) {
            comments.add(index, comment);
            notifyDataSetChanged();
            community.setComment_list(comments);
        }

        public void removeComment(int index) {
            comments.remove(index);
            notifyDataSetChanged();
            community.setComment_list(comments);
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

        /**
         * Reuses row views through the holder in the tag. The row position is stored on both
         * clickable views, so the adapter's single onClick can find the comment.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CommentViewHolder holder;
            if (view == null) {
                holder = new CommentViewHolder();
                view = inflater.inflate(R.layout.item_yzqline_comment, viewGroup, false);
                holder.commentLayout = (LinearLayout) view.findViewById(R.id.iyzqlc_ll_comment);
                holder.commentText = (TextViewSpannableString) view.findViewById(R.id.iyzqlc_tv_comment);
                holder.commentLayout.setOnClickListener(this);
                holder.commentText.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (CommentViewHolder) view.getTag();
            }
            holder.commentText.setComment((YZQComment) getItem(i));
            holder.commentText.setTag(i);
            holder.commentLayout.setTag(i);
            return view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iyzqlc_ll_comment:
                case R.id.iyzqlc_tv_comment: {
                    // The tag is the Integer position set in getView, read back through toString.
                    int index = Integer.parseInt(v.getTag().toString());
                    YZQComment comment = (YZQComment) getItem(index);
                    // A tap on the user's own comment offers deletion. A tap on anyone else's
                    // comment opens the reply dialog, passing selectedIndex, which nothing in this
                    // class changes from -1.
                    if (user != null && user.getUser_id().equals(comment.getUser_id())) {
                        confirmDelete(comment, index);
                    } else {
                        onCommentAction(selectedIndex, community, comment);
                    }
                    break;
                }
            }
        }

        private void confirmDelete(final YZQComment comment, final int position) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(YZQLineDetailActivity.this);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:// 删除
                            deleteComment(comment, position);
                            break;
                        case 1:// 取消
                            break;
                    }
                }
            };
            // Item 0 deletes the comment; item 1 only closes the list dialog.
            dialog.setItems(new String[]{"删除", "取消"}, listener);
            dialog.show();
        }

        private void deleteComment(YZQComment comment, int index) {
            if (YZApplication.getInstance().isNetworkAvailable(YZQLineDetailActivity.this)) {
                requestDelete(comment, index);
            } else {
                ToastUtils.showRes(R.string.net_no);
            }
        }

        private void requestDelete(final YZQComment comment, final int position) {
            // These local maps shadow the activity's params2, so comment deletion leaves the
            // shared request maps untouched.
            Map<String, String> params = new TreeMap<>();
            params.put("token", YZApplication.getInstance().getToken());
            params.put("comment_id", comment.getComment_id());
            params.put("vcode", CommonUtils.getVersionName(YZQLineDetailActivity.this));
            Map<String, String> params2 = new TreeMap<>();
            params2.put("param", SignUtil.encryptParams(params));
            params2.put("sign", SignUtil.buildSign(params));
            String deleteCommentUrl = ApiUrls.getInstance().deleteCommentUrl;
            // Uses the handler class from the network package, whose message callback is onMsg
            // rather than onError. None of these callbacks touch the progress dialog.
            postRequestWithListener(deleteCommentUrl, params2, new com.gardano.yzw.network.JsonResponseHandler<String>(
                    YZQLineDetailActivity.this, String.class) {
                @Override
                protected void onSuccess(String serializable) {
                    onDeleteSuccess(serializable);
                }

                @Override
                protected void onSuccess(ArrayList<String> serializable) {

                }

                @Override
                protected void onMsg(String msg, String type) {
                    ToastUtils.showText(msg);
                    if (TextUtils.equals(type, "115")) {
                        DialogUtils.showForceLogoutDialog(YZQLineDetailActivity.this);
                    }
                }

                @Override
                protected void onFailure(String str) {
                    ToastUtils.showRes(R.string.str_yzqline_delcomment_failure);
                }

                protected void onDeleteSuccess(String serializable) {
                    ToastUtils.showRes(R.string.str_yzqline_delcomment_success);
                    // Removes the row only if the position is still inside the list, then hides
                    // the list view once the last comment is gone.
                    if (position < comments.size()) {
                        removeComment(position);
                    }
                    if (comments.size() == 0) {
                        commentListView.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.showRes(R.string.net_no);
                }
            });
        }

        /**
         * Caches the clickable layout and the comment text view of one row.
         */
        private class CommentViewHolder {
            LinearLayout commentLayout;
            TextViewSpannableString commentText;
        }

    }

}
