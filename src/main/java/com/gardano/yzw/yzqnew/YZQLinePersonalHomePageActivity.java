/*
 * Shows one user's profile page: a header with name, avatar and cover image above a paged,
 * pull-to-refresh list of that user's posts. onResume resets the paging cursor and loads the first
 * page. Pull-to-refresh and load-more call the same loader. Each loaded page advances
 * lastCommunityId to the last post's id, and that id is sent back as the cursor for the next page.
 * When the viewer owns the profile, they can also publish a post, replace the cover with a cropped
 * photo and open notifications, and results from the publish and detail screens are applied to the
 * list without reloading it.
 */
package com.gardano.yzw.yzqnew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.base.DividerItemDecoration;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.util.ActionSheet;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.BitmapUtil;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.community.ImageGridAdapter;
import com.telratix.lib.YiziApplication;
import com.telratix.lib.util.DateUtil;
import com.telratix.lib.util.FileUtils;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Owner-only features are chosen by comparing userId with the logged-in user's id each time one is
 * needed, not by a stored flag.
 */
public class YZQLinePersonalHomePageActivity extends BaseTitleActivity implements View.OnClickListener{

    private View headerView;
    private LinearLayout emptyLayout;
    private TextView nameView;
    private ImageView iconView;
    private ImageView bgView;
    private ImageView addButton;

    /**
     * Id of the profile being shown, taken from the "user_id" extra; it is also the user_id sent
     * when loading posts.
     */
    private String userId;
    private String userName;
    private String userLogo;
    /**
     * Cover image URL from the launching intent; it is replaced on screen by the server's URL
     * after a successful cover upload.
     */
    private String userBackImg;

    /**
     * Photo picker opened from the cover image; onActivityResult handles the crop (request code
     * 55) and the upload that follow.
     */
    private ActionSheet avatarPicker;
    /**
     * Compressed cover file last sent to uploadCover; it is written on each crop result and not
     * read anywhere else here.
     */
    private File photoFile;
    private XRecyclerView recyclerView;
    private CommunityAdapter adapter;
    /**--------------  上拉加载更多 变量start ------------------**/
    private String lastCommunityId = "0";
    /**
     * Set by both pull-to-refresh and load-more, and cleared when onResume starts a load. While
     * set, load failures only show toasts and no longer replace the page with the error screen.
     */
    private boolean isLoadingMore = false;
    /**--------------  上拉加载更多 ---- 变量 end ------------------**/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzqlinepersonalhomepage);

        // getExtras() is dereferenced without a check, so the launching intent must carry extras.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("user_id");
        userLogo = bundle.getString("user_logo");
        userName = bundle.getString("user_name");
        userBackImg = bundle.getString("user_community_backimg");
        avatarPicker = new ActionSheet(this);
        setTitleBarBackground(R.color.title_pink);

        //缺失用户的信息
        if (TextUtils.isEmpty(userName)){
            setTitleText("主页详情");
        }else{
            setTitleText(userName);

            // nameView, iconView, bgView, emptyLayout and addButton are assigned only in
            // setupViews, so this branch needs setupViews to have run before this point.
            nameView.setText(userName);
            ImageLoader.loadImage(this, iconView , userLogo, R.drawable.ic_icon_default_white);
            // For the owner the empty-state layout and add button are shown up front; for anyone
            // else both are hidden until a load decides otherwise.
            if (TextUtils.equals(userId, YZApplication.getInstance().getLoggedInUser().getUser_id())) {
                ImageLoader.loadImage(this, bgView, userBackImg , R.drawable.yzq_top_bg_default);
                emptyLayout.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.loadImage(this, bgView, userBackImg , R.drawable.yzq_top_bg_default);
                emptyLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            }
        }
        //如果是自己，右边显示 通知
        if (TextUtils.equals(userId,YZApplication.getInstance().getLoggedInUser().getUser_id())){
            // Only the owner gets the right title icon; onClick opens the notice list for the id
            // yzab_rl_right_iv_one.
            setRightIcon(R.drawable.yzq_icon_comment_white,this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A token equal to "0" is treated as not logged in: a login dialog is shown and any
        // refresh spinner is stopped instead of loading.
        if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
            DialogUtils.showLoginRequiredDialogWithHome(this, false);
            recyclerView.refreshComplete();
            return;
        }
        // The cursor is reset to "0" first, so returning to this screen reloads the first page.
        lastCommunityId = "0";
        // Clearing the flag makes this load the initial one, so a failure replaces the page with
        // the error or empty screen instead of only showing a toast.
        isLoadingMore = false;
        // Without a network the retry screen is shown right away; its retry button loads the first
        // page because the cursor was just reset.
        if (!YZApplication.getInstance().isNetworkAvailable(this)) showLoadError();
        else {
            /*数据处理*/
            showProgress();
            loadCommunities();
        }
    }

    /**
     * 为界面控件赋值查找事件处理
     */
    @Override
    protected void setupViews() {
        //添加顶部的头布局
        headerView = LayoutInflater.from(this).inflate(R.layout.ayzq_header_nameright, null);

        // The header is inflated without a parent and added to the list with addHeaderView, so
        // these views scroll with the posts.
        iconView = (ImageView) headerView.findViewById(R.id.yzqhnr_iv_user_icon);
        nameView = (TextView) headerView.findViewById(R.id.yzqhnr_tv_user_name);
        bgView = (ImageView) headerView.findViewById(R.id.yzqhnr_iv_user_bg);
        // The cover is clickable for everyone, but the check inside returns early unless the shown
        // profile is the logged-in user's.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有自己才能修改封面
                if (!TextUtils.equals(userId, YZApplication.getInstance().getLoggedInUser().getUser_id())) return;
                avatarPicker.showPhotoPicker();
            }
        });

        emptyLayout = (LinearLayout) headerView.findViewById(R.id.ayzqlphph_layout_no);
        addButton = (ImageView) headerView.findViewById(R.id.ayzqlphph_iv_add);
        addButton.setOnClickListener(this);

        nameView.setText(userName);
        ImageLoader.loadImage(this, iconView , userLogo, R.drawable.ic_icon_default_white);

        // The header is made non-clickable so taps on it are not handled as a click on the whole
        // header.
        headerView.setClickable(false);
        //自己的才显示添加按钮
        UserBean user = YZApplication.getInstance().getLoggedInUser();
        // Unlike onCreate, this check tolerates a null logged-in user, in which case the add
        // button stays hidden.
        if (user != null && TextUtils.equals(userId, user.getUser_id())) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        recyclerView = (XRecyclerView) findViewById(R.id.ayzqlphp_recyclerview);
        //add LayoutManager to RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The divider color is read with the theme-aware getColor on API 23 and up and with the
        // single-argument form on older versions.
        recyclerView.setLayoutManager(layoutManager);
        //add ItemDecoration to RecyclerView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 4, getResources().getColor(R.color.gray_d9, null)));
        else
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 4, getResources().getColor(R.color.gray_d9)));
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.addHeaderView(headerView);//添加头部
        // Both callbacks set isLoadingMore, so a failure during a user-started refresh or
        // load-more shows only a toast and keeps the current list on screen.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the cursor to "0", so onListSuccess clears the adapter before
                // appending the new first page.
                isLoadingMore = true;
                if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
                    DialogUtils.showLoginRequiredDialogWithHome(YZQLinePersonalHomePageActivity.this, false);
                    recyclerView.refreshComplete();
                    recyclerView.setPullRefreshEnabled(true);
                    // In the logged-out case load-more is switched off after a refresh attempt,
                    // while the load-more path below leaves it on.
                    recyclerView.setLoadingMoreEnabled(false);
                    return;
                }
                lastCommunityId = "0";
                loadCommunities();
            }

            @Override
            public void onLoadMore() {
                isLoadingMore = true;
                if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
                    DialogUtils.showLoginRequiredDialogWithHome(YZQLinePersonalHomePageActivity.this, false);
                    recyclerView.loadMoreComplete();
                    recyclerView.setPullRefreshEnabled(true);
                    recyclerView.setLoadingMoreEnabled(true);
                    return;
                }
                // Load-more keeps the current cursor, which addItems last set to the id of the
                // tail item.
                loadCommunities();
            }
        });
        //初始化适配器
        adapter = new CommunityAdapter();
        // The adapter writes lastCommunityId directly, so the list contents and the paging cursor
        // always change together.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ayzqlphph_iv_add://发布动态
                // Request code 2 returns to onActivityResult, which inserts the published post at
                // the top of the list.
                Intent data = new Intent(this, YZQLinePublishActivity.class);
                startActivityForResult(data, 2);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.yzab_rl_right_iv_one://通知界面
                IntentUtils.startActivitySlideRight(this, YZQLineNoticeListActivity.class);
                break;
        }
    }

    /**
     * 显示加载失败界面，点击重试
     */
    private void showLoadError() {
        // Retry checks connectivity first; only when a network is available does it show progress
        // and request the first page again.
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View retryView) {
                // 先检测是否有网络
                if (YZApplication.getInstance().isNetworkAvailable(YZQLinePersonalHomePageActivity.this)) {
                    showProgress();
                    loadCommunities();
                } else {
                    ToastUtils.showRes(R.string.net_no);
                }
            }
        });
    }

    /***
     * 获取网络数据
     */
    private void loadCommunities() {
        // headers2 and params2 are shared, inherited maps that uploadCover also fills, so each
        // request clears and rebuilds them before use.
        headers2.clear();
        headers2.put("user_id", userId);
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        // "0" asks for the first page; any other value is the community_id of the last post
        // already shown.
        headers2.put("lastcid", lastCommunityId);

        params2.clear();
        // The header map is sent encrypted as "param" together with a "sign" built from the same
        // map, so both must be computed after every header is in place.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        // Only the list callback is used for this URL; onSuccess for a single object is left
        // empty.
        postRequestWithListener(ApiUrls.getInstance().getMyCommunityListUrl, params2, new JsonResponseHandler<YZQCommunity>(YZQLinePersonalHomePageActivity.this, YZQCommunity.class) {
            @Override
            protected void onSuccess(YZQCommunity returnData) {
            }

            @Override
            protected void onListSuccess(ArrayList<YZQCommunity> returnDataList) {
                // The content view is shown before any branching, so even an empty page dismisses
                // the progress or error screen.
                showContent();

                //没有数据时候的处理
                if (returnDataList.size() == 0) {
                    //尚无任何动态
                    if (TextUtils.equals(lastCommunityId, "0")) {
                        // An empty first page clears any old rows, stops the refresh spinner and
                        // shows the empty-state layout.
                        adapter.clearItems();
                        ToastUtils.showNotice("没有动态");
                        recyclerView.refreshComplete();
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showNotice("没有了");
                        // An empty later page means the end of the list: the no-more footer is
                        // shown and load-more stays disabled until a non-empty page or a new post
                        // turns it back on.
                        recyclerView.noMoreLoading();
                        //不再加载更多
                        recyclerView.setLoadingMoreEnabled(false);
                        recyclerView.loadMoreComplete();
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    // A non-empty first page replaces the rows; a later page is appended and only
                    // the load-more spinner is stopped.
                    if (TextUtils.equals(lastCommunityId, "0")) {
                        adapter.clearItems();
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    // Load-more is turned back on here because an earlier end-of-list result may
                    // have disabled it.
                    recyclerView.setLoadingMoreEnabled(true);
                }

                // addItems moves the cursor to the new tail: after a first page whose last post
                // has id "120", the next load-more sends lastcid "120"; an empty first page leaves
                // the cursor at "0".
                adapter.addItems(returnDataList);
            }

            @Override
            protected void onError(String errMsg, String errCode) {
                // Both spinners are stopped because the callback cannot tell whether refresh or
                // load-more started the request.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                ToastUtils.show(errMsg);
                // Only the initial load (cursor "0" and isLoadingMore false) swaps the page for
                // the server message; the forced-logout dialog for code "115" is shown only when
                // the request was not that initial load.
                if (TextUtils.equals(lastCommunityId, "0") && (!isLoadingMore)) {
                    showErrorDialog(errMsg);
                } else if (TextUtils.equals(errCode, "115")) {
                    DialogUtils.showForceLogoutDialog(YZQLinePersonalHomePageActivity.this);
                }
            }

            @Override
            protected void onFailure(String error) {
                // Transport-level failure: the toast always appears, but the retry screen only
                // replaces the page for the initial load.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                ToastUtils.show("获取失败");
                if (TextUtils.equals(lastCommunityId, "0") && (!isLoadingMore)) {
                    showLoadError();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                // Network errors follow the same rule as onFailure, with the no-network message as
                // the toast.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                ToastUtils.showRes(R.string.net_no);
                if (TextUtils.equals(lastCommunityId, "0") && (!isLoadingMore)) {
                    showLoadError();
                }
            }
        });
    }

    /**
     * Replaces the page with the empty view showing the server's message.
     */
    public void showErrorDialog(String errMsg) {
        showEmpty(errMsg, new ViewClickListener() {
            @Override
            public void onRetryClick(View retryView) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //封面图片选取的回调
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // Request code 11 carries a picked image URI, which is sent to cropping with request
            // code 55; a null URI only shows a toast.
            Uri uri = data.getData();
            if (uri != null) {
                CommonUtils.cropImageFourThree(this, uri, 55);
            } else {
                ToastUtils.show("获取照片失败");
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            // The crop result is read from croptemp.jpg in the app cache's myPhoto folder, not
            // from the returned intent.
            String filepath = YiziApplication.getInstance().getCacheDirPath() + "/myPhoto/croptemp.jpg";

            // The crop is compressed first, and the decoded bitmap and the upload both use the
            // compressed file's path.
            String returnedfilepath = BitmapUtil.compressIcon(this,filepath);
            Bitmap bitmap = BitmapUtil.decodeSampledFile(returnedfilepath);
            BitmapUtil.saveCropTemp(bitmap);
            Logger.print("bitmp size width"+bitmap.getWidth()+" height: "+bitmap.getHeight());
            Logger.print("bitmp size getByteCount"+bitmap.getByteCount());
            //显示图片到背景上
            bgView.setImageBitmap(bitmap);
            // The local bitmap is already on screen before the upload, so it stays visible even if
            // the upload fails.
            photoFile = new File(returnedfilepath);

            //上传网络
            uploadCover(photoFile);
        }
        // Request code 10 reads temp.jpg from the same cache folder and sends it through the same
        // crop step as a picked image.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            String filepath = YiziApplication.getInstance().getCacheDirPath() + "/myPhoto/temp.jpg";
            File tpmfilepath = FileUtils.getImageFile(filepath, -1);

            Uri uri = Uri.fromFile(tpmfilepath);
            CommonUtils.cropImageFourThree(this, uri, 55);
        }

        // After the image branches, this switch handles results from the publish screen (code 2)
        // and the detail screen (code 3).
        switch (requestCode) {
            case 2://Add
                if (resultCode == Activity.RESULT_OK) {
                    //add data to list
                    lastCommunityId = "0";
                    // The publish screen returns the new post as the serializable extra
                    // "new_community"; insertItem then recomputes the cursor from the tail item,
                    // so the "0" set above only remains when no post came back.
                    YZQCommunity comunity = (YZQCommunity) data.getSerializableExtra("new_community");
                    if (comunity != null) {
                        adapter.insertItem(0, comunity);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    // Load-more is re-enabled because a new post may follow an earlier end-of-list
                    // result.
                    recyclerView.setLoadingMoreEnabled(true);
                }
                break;
            case 3://Detail
                if (resultCode == Activity.RESULT_OK) {
                    // The detail screen returns a bundle whose "type" selects the change (1
                    // delete, 2 edit) and whose "index" is the list position passed when the row
                    // was opened.
                    Bundle bundle = data.getBundleExtra("new_community");
                    if (bundle != null) {
                        int type = bundle.getInt("type");
                        int index = bundle.getInt("index");
                        switch (type) {
                            case 1://Delete
                                if (index != -1) {
                                    // removeItem does not move the cursor, so paging continues
                                    // from the previous tail id even when the tail row is deleted.
                                    adapter.removeItem(index);
                                    adapter.notifyDataSetChanged();
                                    if (adapter.getItems().size() == 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            case 2://Edit
                                if (index != -1) {
                                    // Edit replaces the row in place by removing at index and
                                    // inserting the returned "EXCHANGE_COMMUNITY" object at the
                                    // same index.
                                    YZQCommunity newComunity = (YZQCommunity) bundle.getSerializable("EXCHANGE_COMMUNITY");
                                    if (newComunity != null) {
                                        adapter.removeItem(index);
                                        adapter.insertItem(index, newComunity);
                                        adapter.notifyDataSetChanged();
                                        if (adapter.getItems().size() == 0) {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uploads the cropped cover with only the version and token in the signed params, so the
     * server identifies the user by token rather than by userId.
     */
    private void uploadCover(File fileToUpload) {
        // Clears the same shared maps used by loadCommunities, so the two requests must not be
        // built at the same time.
        headers2.clear();
        headers2.put("vcode", CommonUtils.getVersionName(this));
        headers2.put("token", YZApplication.getInstance().getToken());

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        // Uses the single-object callback; the list callback is left empty.
        postFileRequest(ApiUrls.getInstance().setUserBackgroundUrl, params2, fileToUpload, new JsonResponseHandler<UserBean>(this, UserBean.class) {
            @Override
            protected void onSuccess(UserBean returnData) {
                ToastUtils.show("封面图片修改成功");
                // The returned user is stored through both saveUser and saveUserInfo before the
                // cover is reloaded from its community_backimg URL.
                YZApplication.getInstance().saveUser(returnData);//保存到yzw User中
                YZApplication.getInstance().saveUserInfo(returnData);//保存到yzw User中

                // Loading the server's URL replaces the local bitmap set in onActivityResult, with
                // the default cover as the placeholder.
                ImageLoader.loadImage(YZQLinePersonalHomePageActivity.this, bgView , returnData.getCommunity_backimg(), R.drawable.yzq_top_bg_default);//显示背景图片
                Logger.printWithTag("returnUser", returnData.toString());
            }

            @Override
            protected void onListSuccess(ArrayList returnDataList) {
            }

            @Override
            protected void onError(String errMsg, String errCode) {
                // Upload errors only show a toast; the local bitmap stays on the cover and nothing
                // is retried.
                ToastUtils.show(errMsg);
            }

            @Override
            protected void onFailure(String error) {
                ToastUtils.show("更改封面失败");
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError networkError) {
                ToastUtils.showRes(R.string.net_no);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests for both URLs this screen posts to are cancelled, keyed by those URLs,
        // when the activity is destroyed.
        RequestManager.cancelRequest(ApiUrls.getInstance().setUserBackgroundUrl);//上传图片
        RequestManager.cancelRequest(ApiUrls.getInstance().getMyCommunityListUrl);//个人动态
    }


    /**
     * Holds the loaded posts for the list; item positions are indexes into items, and adding or
     * inserting rows also updates the outer paging cursor.
     */
    public class CommunityAdapter extends RecyclerView.Adapter {

        private List<YZQCommunity> items = new ArrayList<>();

        public class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout mainLayout;

            public RelativeLayout topRightLayout;

            public LinearLayout linkLayout;
            public ImageView linkImage;
            public TextView linkContent;

            public TextView contentView;
            public TextView yearView;
            public TextView timeView;
            public TextView imageCountView;
            public InnerGridView photoGrid;
            public ImageView singlePhoto;

            /**
             * Reused per bind: cleared and refilled from the post's image list each time the
             * holder is bound.
             */
            public List<String> imageUrls = new ArrayList<>();

            /**
             * Post and list position from the last bind, used when the row is tapped to open the
             * detail screen.
             */
            private YZQCommunity community;
            private int position;

            public CommunityViewHolder(View itemView) {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.ipyqd_layout_main);
                topRightLayout = (RelativeLayout) itemView.findViewById(R.id.ipyqd_layout_righttop);
                linkLayout = (LinearLayout) itemView.findViewById(R.id.ipyqd_layout_link_part);
                linkImage = (ImageView) itemView.findViewById(R.id.ipyqd_iv_lp_image);
                linkContent = (TextView) itemView.findViewById(R.id.ipyqd_tv_lp_content);

                contentView = (TextView) itemView.findViewById(R.id.ipyqd_tv_content);
                yearView = (TextView) itemView.findViewById(R.id.ipyqd_tv_year);
                timeView = (TextView) itemView.findViewById(R.id.ipyqd_tv_time);
                imageCountView = (TextView) itemView.findViewById(R.id.ipyqd_tv_img_num);
                photoGrid = (InnerGridView) itemView.findViewById(R.id.ipyqd_gv_photo);
                singlePhoto = (ImageView) itemView.findViewById(R.id.ipyqd_iv_photo);
                // Only the main layout is a click target; image taps in the grid are handled by
                // the item listener set in bind.
                mainLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.ipyqd_layout_main://动态详情界面
                        // Opens the detail screen with request code 3, passing this row's list
                        // position as "index" and "from" = 2; onActivityResult uses that index to
                        // delete or replace the row.
                        if (community != null) {
                            Bundle data = new Bundle();
                            data.putSerializable("detail_community", community);
                            data.putInt("index", position);
                            data.putInt("from", 2);
                            Intent intent = new Intent(YZQLinePersonalHomePageActivity.this, YZQLineDetailActivity.class);
                            intent.putExtra("detail_community", data);
                            startActivityForResult(intent, 3);
                        }
                        break;
                }
            }

            /**
             * Fills one row from a post; bindHolder runs afterwards and may overwrite the time
             * label set here.
             */
            public void bind(YZQCommunity communityInfo, int position) {
                this.community = communityInfo;
                this.position = position;

                contentView.setText(communityInfo.getContent());

                // getImg_list() is added without a null check, so each post is expected to carry a
                // list, possibly empty.
                imageUrls.clear();
                imageUrls.addAll(communityInfo.getImg_list());
                imageCountView.setVisibility(View.VISIBLE);
                // One image uses the single photo view; two or more use the grid; none hides both
                // and makes the count INVISIBLE so it keeps its space.
                if (imageUrls.size() == 1) {
                    singlePhoto.setVisibility(View.VISIBLE);
                    photoGrid.setVisibility(View.GONE);
                    ImageLoader.loadImage(YZQLinePersonalHomePageActivity.this, singlePhoto, imageUrls.get(0), R.drawable.banner_default);
                    imageCountView.setText("共1张");
                } else if (imageUrls.size() > 1) {
                    singlePhoto.setVisibility(View.GONE);
                    photoGrid.setVisibility(View.VISIBLE);
                    List<String> thumbImages = new ArrayList<>();
                    // At most four thumbnails go into the grid, while the count text shows the
                    // full total: seven images give four thumbnails and the text "共7张".
                    if (imageUrls.size() > 4) {
                        thumbImages.addAll(imageUrls.subList(0, 4));
                    } else {
                        thumbImages.addAll(imageUrls);
                    }
                    photoGrid.setAdapter(new ImageGridAdapter(YZQLinePersonalHomePageActivity.this, thumbImages));

                    photoGrid.setFocusable(false);
                    photoGrid.setClickable(false);
                    imageCountView.setText("共" + imageUrls.size() + "张");
                } else {
                    singlePhoto.setVisibility(View.GONE);
                    photoGrid.setVisibility(View.GONE);
                    imageCountView.setVisibility(View.INVISIBLE);
                }

                //显示yzq的发布的时间部分
                String timeString = communityInfo.getAdd_time();
                // add_time must have a four-digit year in characters 0 to 3, the month in 5 and 6
                // and the day in 8 and 9; a shorter string throws StringIndexOutOfBoundsException
                // and a non-numeric year throws NumberFormatException.
                int year = Integer.parseInt(timeString.substring(0, 4));
                String month = timeString.substring(5, 7);
                String day = timeString.substring(8, 10);
                Logger.print("month: " + month + " day: " + day + " year: " + year);
                // The current year is taken in GMT+8, so the year label is hidden only when the
                // post's year equals the current year in that zone.
                Time t = new Time("GMT+8");
                t.setToNow();
                int nowYear = t.year;
                Logger.print(nowYear);
                yearView.setText(String.valueOf(year));
                // Both branches show "MM/dd"; they differ only in whether the year label is
                // visible.
                if (nowYear == year) {
                    timeView.setText(month + "/" + day);
                    yearView.setVisibility(View.GONE);
                } else {
                    timeView.setText(month + "/" + day);
                    yearView.setVisibility(View.VISIBLE);
                }

                // 点击组图中的图片进入详情
                photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//position：第几张图片
                        // Unlike the row click, the "index" sent here is the tapped image's grid
                        // position, and the screen is started without a result, so
                        // onActivityResult never receives it.
                        Intent intent = new Intent(YZQLinePersonalHomePageActivity.this, YZQLineDetailActivity.class);
                        Bundle data = new Bundle();
                        data.putSerializable("detail_community", community);
                        data.putInt("index", position);
                        data.putInt("from", 2);
                        intent.putExtra("detail_community", data);
                        startActivity(intent);
                    }
                });
                // A honor_id of "0" shows the normal top-right area; any other value hides it and
                // shows the link block instead.
                if (TextUtils.equals("0", communityInfo.getHonor_id())) {//不需要展示链接部分
                    topRightLayout.setVisibility(View.VISIBLE);
                    linkLayout.setVisibility(View.GONE);
                } else { //只显示链接部分
                    topRightLayout.setVisibility(View.GONE);
                    linkLayout.setVisibility(View.VISIBLE);
                    linkContent.setText(communityInfo.getContent());

                    // The link thumbnail uses the post's first image when there is one, otherwise
                    // the post's logo, with the honor logo as the placeholder.
                    if (imageUrls.size() >= 1) {
                        ImageLoader.loadImage(YZQLinePersonalHomePageActivity.this, linkImage, imageUrls.get(0), R.drawable.ic_honor_logo);
                    } else {
                        ImageLoader.loadImage(YZQLinePersonalHomePageActivity.this, linkImage, communityInfo.getLogo(), R.drawable.ic_honor_logo);
                    }
                }
            }
        }

        /**
         * Returns the live backing list, so callers see every later change.
         */
        public List<YZQCommunity> getItems() {
            return items;
        }

        /**
         * Sets the paging cursor to the community_id of the last row, or back to "0" when no rows
         * remain.
         */
        private void updateLastCommunityId() {
            if (items.size() > 0) {
                lastCommunityId = items.get(items.size() - 1).getCommunity_id();
            } else
                lastCommunityId = "0";
        }

        /**
         * Appends a page and advances the cursor, so each call must receive rows in the server's
         * order for the cursor to point at the true tail.
         */
        public void addItems(List<YZQCommunity> items) {
            this.items.addAll(items);
            updateLastCommunityId();
            notifyDataSetChanged();
        }

        /**
         * Inserts at a list index and recomputes the cursor, which changes only when the row goes
         * at the end.
         */
        public void insertItem(int position, YZQCommunity item) {
            this.items.add(position, item);
            updateLastCommunityId();
            notifyDataSetChanged();
        }

        /**
         * Clears rows without touching the cursor; the load that follows sets it through addItems.
         */
        public void clearItems() {
            this.items.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes by list index without updating the cursor; notifyDataSetChanged rebinds every
         * row, so stored positions and date labels are refreshed.
         */
        public void removeItem(int position) {
            this.items.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Every row uses the same layout, so the view type is passed on but not used to choose
            // one.
            return createHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindHolder((CommunityViewHolder) holder, i);
        }

        /**
         * Inflates item_yzq_detail against the parent without attaching it, as RecyclerView
         * requires.
         */
        public CommunityViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_yzq_detail, parent, false);
            return new CommunityViewHolder(itemView);
        }

        /**
         * Binds the post, then reworks the time label so it acts as a date header across
         * consecutive rows.
         */
        public void bindHolder(CommunityViewHolder holder, int position) {
            YZQCommunity item = items.get(position);
            holder.bind(item, position);

            /**--------------  灵动圈 按时间显示日期标签 ------------------**/
            if (position <= items.size() - 1) {
                // The first row compares the post's time with the current time: when
                // DateUtil.compareDates returns 0 it shows the "today" string, otherwise the full
                // add_time.
                if (position == 0) {
                    int compareResult = DateUtil.compareDates(DateUtil.formatDateTime(System.currentTimeMillis()), items.get(position).getAdd_time());
                    holder.timeView.setVisibility(View.VISIBLE);
                    if (compareResult == 0) {
                        holder.timeView.setText(R.string.str_today);
                    } else holder.timeView.setText(item.getAdd_time());
                } else {
                    // Later rows keep the "MM/dd" text from bind and show it only when
                    // compareDates finds a different date from the row above, so a run of posts
                    // from the same date shows one label.
                    int compareResult = DateUtil.compareDates(items.get(position).getAdd_time(), items.get(position - 1).getAdd_time());
                    if (compareResult != 0) {
                        holder.timeView.setVisibility(View.VISIBLE);
                    } else holder.timeView.setVisibility(View.GONE);
                }
            }
        }

        //get data list size
        @Override
        public int getItemCount() {
            // The null check only guards the count; items is created on declaration and never
            // reassigned here.
            return items == null ? 0 : items.size();
        }
    }
}
