/*
 * Shows the signed-in user's notices (text comments or likes) as a pull-to-refresh, load-more list
 * backed by one signed request. Extras choose the mode. When opened from the line home with paging
 * off, the first batch is shown with a footer, and tapping it turns paging on and clears
 * lastMsgId. Each request sends lastMsgId and the minId cursor, which the adapter sets to the last
 * shown comment's id so load-more continues after it, and refresh resets it to "0". firstLoad
 * makes early failures show a full error layout, while later ones only toast and stop the spinner.
 */
package com.gardano.yzw.yzqnew;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.base.DividerItemDecoration;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ayzqlnl_rv
 * iyzqnn_layout_main
 * iyzqnn_iv_icon
 * iyzqnn_tv_name
 * iyzqnn_tv_time
 * iyzqnn_tv_content
 * iyzqnn_iv_img
 * iyzqnn_iv_zan
 */
public class YZQLineNoticeListActivity extends BaseTitleActivity {
    private NoticeAdapter adapter;
    private XRecyclerView recyclerView;
    private View footerView;
    private TextView loadMoreText;

    /**
     * Sent as lastmsg_id. It defaults to "0", can come from the launch extras, and is cleared to
     * "0" after the first list loads in home mode or when the footer is tapped.
     */
    private String lastMsgId = "0";
    /**
     * Paging cursor sent as min_id. "0" asks for the newest page; after a load it holds the last
     * comment's id, and it also picks the empty-result toast.
     */
    private String minId = "0";
    private boolean fromLineHome = false;
    /**
     * Stays true until a list response arrives, so a failure before any data shows the full error
     * layout instead of only a toast.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzqlinenoticelist);

        setTitleBarBackground(R.color.title_pink);
        setTitleText("消息");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lastMsgId = extras.getString("lastmsgid", "0");
            fromLineHome = extras.getBoolean("isfromyzqlinehome", false);
        } else {
            fromLineHome = false;
            lastMsgId = "0";
        }

        // recyclerView and footerView are assigned in setupViews, so that method must have run
        // before this point. In home mode both gestures are off and the footer is the only way to
        // page.
        if (fromLineHome) {
            recyclerView.setLoadingMoreEnabled(false);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.addFooterView(footerView);
        } else {
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
        }

        if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) { //未登录
            DialogUtils.showLoginRequiredDialogWithHome(this, false);
        } else {
            // Non-refresh load: with minId still "0" it fetches the first page and appends it to
            // the empty list.
            loadNotices(false);
        }
    }

    @Override
    protected void setupViews() {
        // Inflated without a parent, so layout params from the XML root are dropped; the next line
        // sets them so the RecyclerView can size the footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.bottom_xiaoxi, null);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreText = (TextView) footerView.findViewById(R.id.bxx_tv_more);
        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) { //未登录
                    DialogUtils.showLoginRequiredDialogWithHome(YZQLineNoticeListActivity.this, false);
                } else {
                    // Clears lastMsgId and enables paging. minId still holds the last shown id,
                    // and firstLoad is already false, so the result goes down the general branch
                    // and is appended below the shown items, and the footer is removed.
                    lastMsgId = "0";
                    recyclerView.setLoadingMoreEnabled(true);
                    recyclerView.setPullRefreshEnabled(true);
                    loadNotices(false);
                }
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.ayzqlnl_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // getColor(int, Theme) exists only from API 23 (M); older devices fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this,
                    1, 4, getResources().getColor(R.color.gray_d9, null)));
        } else {
            recyclerView.addItemDecoration(new DividerItemDecoration(this,
                    1, 4, getResources().getColor(R.color.gray_d9)));
        }
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the newest page and re-enables load-more, which an
                // earlier empty page may have ended through noMoreLoading.
                minId = "0";
                recyclerView.setLoadingMoreEnabled(true);
                if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) { //未登录
                    DialogUtils.showLoginRequiredDialogWithHome(YZQLineNoticeListActivity.this, false);
                } else {
                    loadNotices(true);
                }
            }

            @Override
            public void onLoadMore() {
                loadNotices(false);
            }
        });
        adapter = new NoticeAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取消息列表
     *
     * @param refresh
     */
    private void loadNotices(final boolean refresh) {
        // Offline: no request is sent, and the spinner matching the refresh flag is stopped here
        // so it does not keep spinning.
        if (!YZApplication.getInstance().isNetworkAvailable(this)) {
            ToastUtils.showToastRes(R.string.net_no);

            if (firstLoad) {
                showLoadError();
            }

            if (refresh) {
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
            }

        } else {

            // TreeMap iterates keys in sorted order (lastmsg_id, min_id, token, vcode), so
            // encryption and signing always see the same order.
            Map<String, String> map = new TreeMap<>();
            map.put("token", YZApplication.getInstance().getToken());
            map.put("vcode", CommonUtils.getVersionName(this));
            map.put("lastmsg_id", lastMsgId);
            map.put("min_id", minId);
            // params2 is a shared map, so it is cleared first to keep earlier requests' entries
            // out of this one.
            params2.clear();
            params2.put("param", SignUtil.encryptParams(map));
            params2.put("sign", SignUtil.buildSign(map));

            postRequestWithListener(ApiUrls.getInstance().getMsgList2Url, params2, new JsonResponseHandler<YZQComment>(this, YZQComment.class) {
                @Override
                protected void onSuccess(YZQComment data) {
                }

                @Override
                protected void onListSuccess(ArrayList<YZQComment> list) {
                    hideLoading();
                    showContent();

                    // First load in home mode: paging is off, so no spinner needs stopping. The
                    // batch is shown and the footer is attached below it.
                    if (fromLineHome && firstLoad) {
                        if (list.size() == 0) {
                            ToastUtils.showToast("暂无消息");
                        } else {
                            adapter.addComments(list, refresh);
                        }

                        firstLoad = false;

                        recyclerView.addFooterView(footerView);
                    } else {
                        // The general branch covers every later load, whether it comes from the
                        // footer, refresh or load-more.
                        recyclerView.removeView(footerView);

                        firstLoad = false;

                        // Once the general list has loaded, lastMsgId is cleared so later pages
                        // are not tied to the message that opened the screen.
                        if (fromLineHome && !TextUtils.equals("0", lastMsgId)) {
                            lastMsgId = "0";
                        }

                        // Empty page: a refresh empties the list. If minId is "0", nothing exists
                        // at all; otherwise the end was reached and load-more is stopped.
                        if (list.size() == 0) {
                            if (refresh) {
                                adapter.comments.clear();
                                adapter.notifyDataSetChanged();
                                recyclerView.refreshComplete();
                            }

                            if (TextUtils.equals("0", minId)) {
                                ToastUtils.showToast("暂无消息");
                            } else {
                                ToastUtils.showToast("没有了");

                                recyclerView.noMoreLoading();
                            }
                        } else {
                            // Only non-empty lists reach addComments, which reads the last element
                            // to set minId.
                            adapter.addComments(list, refresh);

                            if (refresh) {
                                recyclerView.refreshComplete();
                            } else {
                                recyclerView.loadMoreComplete();
                            }
                        }
                    }
                }

                @Override
                protected void onError(String message, String code) {
                    hideLoading();
                    ToastUtils.showToast(message);

                    if (refresh) {
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }

                    // Server code "115" opens the forced-logout dialog in addition to the toast
                    // above.
                    if (TextUtils.equals("115", code)) {
                        DialogUtils.showForceLogoutDialog(YZQLineNoticeListActivity.this);
                    }

                    if (firstLoad) {
                        showLoadError();
                    }

                }

                @Override
                protected void onFailure(String message) {
                    hideLoading();
                    ToastUtils.showToast("获取失败");

                    if (refresh) {
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    if (firstLoad) {
                        showLoadError();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    ToastUtils.showToastRes(R.string.net_no);

                    if (refresh) {
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    if (firstLoad) {
                        showLoadError();
                    }

                }
            });
        }
    }

    /**
     * 环境 监测失败 布局
     */
    private void showLoadError() {
        // Retry loads as a non-refresh request and runs only if the network is up; otherwise it
        // just toasts again.
        showErrorWithIds(titleBarIds, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(YZQLineNoticeListActivity.this)) {
                    loadNotices(false);
                } else {
                    ToastUtils.showToastRes(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending request tagged with the list URL once the screen is gone.
        RequestManager.cancelRequest(ApiUrls.getInstance().getMsgList2Url);
    }

    /**
     * Adapter with a single view type over the comments list. Adding comments also moves the
     * activity's minId cursor.
     */
    public class NoticeAdapter extends RecyclerView.Adapter {
        private List<YZQComment> comments = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindNoticeHolder((NoticeViewHolder) holder, position);
        }

        /**
         * refresh=true replaces the list; otherwise the new items are appended. The caller must
         * pass a non-empty list because the last element is read. For example, after appending
         * items whose last id is "57", the next load sends min_id=57.
         */
        public void addComments(List<YZQComment> more, boolean refresh) {
            if (refresh) {
                comments.clear();
            }
            comments.addAll(more);
            minId = comments.get(comments.size() - 1).getComment_id();

            notifyDataSetChanged();
        }

        public NoticeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_yzq_newnotice, parent, false);
            return new NoticeViewHolder(itemView);
        }

        public void bindNoticeHolder(NoticeViewHolder holder, int position) {
            holder.bind(position, comments.get(position));
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        public class NoticeViewHolder extends RecyclerView.ViewHolder {
            public TextView contentText;
            public TextView nameText;
            public TextView timeText;

            public ImageView iconImage;
            public ImageView zanImage;
            public ImageView pictureImage;
            public LinearLayout mainLayout;

            public NoticeViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.iyzqnn_tv_content);
                nameText = (TextView) itemView.findViewById(R.id.iyzqnn_tv_name);
                timeText = (TextView) itemView.findViewById(R.id.iyzqnn_tv_time);
                iconImage = (ImageView) itemView.findViewById(R.id.iyzqnn_iv_icon);
                zanImage = (ImageView) itemView.findViewById(R.id.iyzqnn_iv_zan);
                pictureImage = (ImageView) itemView.findViewById(R.id.iyzqnn_iv_img);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.iyzqnn_layout_main);
            }

            /**
             * Every field is set on each bind because holders are recycled.
             */
            public void bind(final int position, final YZQComment comment) {
                nameText.setText(comment.getName());
                timeText.setText(comment.getComment_time());

                contentText.setText(comment.getContent());

                ImageLoader.displayImage(YZQLineNoticeListActivity.this, iconImage,
                        comment.getLogo(), R.drawable.ic_icon_default_white);

                // An empty image URL hides the picture so a recycled holder does not show an
                // earlier row's image.
                if (TextUtils.isEmpty(comment.getImg_url())) {
                    pictureImage.setVisibility(View.GONE);
                } else {
                    pictureImage.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(YZQLineNoticeListActivity.this, pictureImage,
                            comment.getImg_url(), R.drawable.ic_icon_default_white);
                }

                // An empty logo replaces the placeholder that displayImage just set with a gray
                // icon.
                if (TextUtils.isEmpty(comment.getLogo())) {
                    iconImage.setImageResource(R.drawable.ic_about_gray);
                }

                String type = comment.getComment_type();
                // Type "0" shows the text and type "1" shows the like icon. Any other type leaves
                // both visibilities as the recycled holder had them.
                if (type.equals("0")) {
                    contentText.setVisibility(View.VISIBLE);
                    zanImage.setVisibility(View.GONE);
                } else if (type.equals("1")) {
                    contentText.setVisibility(View.GONE);
                    zanImage.setVisibility(View.VISIBLE);
                }

                if (mainLayout != null) {
                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the community id is carried in the new YZQCommunity. It is
                            // wrapped with the bound position and from=2 in a Bundle stored under
                            // the "detail_community" extra.
                            YZQCommunity community = new YZQCommunity(comment.getCommunity_id());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("detail_community", community);
                            bundle.putInt("index", position);
                            bundle.putInt("from", 2);
                            Intent intent = new Intent(YZQLineNoticeListActivity.this, YZQLineDetailActivity.class);
                            intent.putExtra("detail_community", bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

}
