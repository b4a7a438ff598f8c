/*
 * Shows the user's honour wall as a two-column staggered list of cards, fetched one page at a time
 * from the honour list endpoint. loadHonorList builds signed parameters from the shared headers2
 * and params2 maps, posts them, and sends each page into HonorwallAdapter. Its type argument sets
 * the feedback: 0 is a full load with a progress view and full-screen error, 1 is a
 * pull-to-refresh and 2 is load-more. pageNum is state shared by the loading listener, onStart,
 * the retry handlers and the response handler, and it must be reset to 1 before any reload from
 * the top. Each card opens a details screen, and its share button opens a dialog with share
 * targets and a delete action.
 */
package com.gardano.yzw.ui.activity.honorwall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.groupchat.ShareToTeamActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.HonorwallBean;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogItemAdapter;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.ShareDialog;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the honour wall; it reloads from page one in onStart, so the list is fetched again
 * every time the screen becomes visible, for example after returning from the publish screen.
 */
public class NewHonorwallHomeActivity extends BaseTitleActivity {
    /**
     * Request code for the details screen; onActivityResult only acts on results that carry this
     * code.
     */
    private static final int REQUEST_CODE_DETAIL = 1;
    private LinearLayout emptyLayout;
    private XRecyclerView recyclerView;
    /**
     * Next page to request, starting at 1. It goes up by one after each non-empty page and is set
     * back to 1 before every full load or refresh.
     */
    private int pageNum = 1;
    /**
     * Display width in pixels, read once in onCreate; bindData uses it to size each card image.
     */
    private int screenWidth;
    private HonorwallAdapter adapter;
    private ArrayList<HonorwallBean> honorList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__honorwall_home_new);
        setTitleRes(R.string.str_honorwall);// 设置标题
        setTitleBarBackground(R.color.title_orange);// 设置标题颜色
        setRightIcon(R.drawable.ic_add, new View.OnClickListener() {
            @Override public void onClick(View view) {
                com.umeng.analytics.MobclickAgent.onEvent(NewHonorwallHomeActivity.this, "publish_honorwall_click");
                IntentUtils.startActivitySlideRight(NewHonorwallHomeActivity.this, PublishHonorwallActivity.class);
            }
        });

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    @Override protected void setupViews() {
        super.setupViews();
        emptyLayout = (LinearLayout) findViewById(R.id.ahh_layout_defult);
        recyclerView = (XRecyclerView) findViewById(R.id.ahh_rv_list);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(0);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setRefreshProgressStyle(22);//设置下拉刷新的progress样式
        recyclerView.setLaodingMoreProgressStyle(7);//设置上拉加载更多的progress样式
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);//设置progress的下拉箭头

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, so the reset must happen before
                // loadHonorList reads pageNum.
                pageNum = 1;
                if (YZApplication.getInstance().isNetworkAvailable(NewHonorwallHomeActivity.this)) {
                    loadHonorList(1);
                } else {
                    ToastUtils.show(R.string.net_no);
                    // With no network, the refresh indicator is stopped here, because no response
                    // will arrive to stop it.
                    recyclerView.refreshComplete();
                }
            }

            @Override
            public void onLoadMore() {
                if (YZApplication.getInstance().isNetworkAvailable(NewHonorwallHomeActivity.this)) {
                    loadHonorList(2);
                } else {
                    ToastUtils.show(R.string.net_no);
                    // pageNum is left as it is, so the next load-more asks for the same page
                    // again.
                    recyclerView.loadMoreComplete();
                }
            }
        });

        adapter = new HonorwallAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override protected void onStart() {
        super.onStart();
        // Resetting here means a return to this screen replaces the list with page one instead of
        // adding to it.
        pageNum = 1;
        if (YZApplication.getInstance().isNetworkAvailable(this)) {
            loadHonorList(0);
        } else {
            showLoadError();
        }
    }

    /**
     * Fetches the page held in pageNum. The success handler knows only pageNum, not type, so a
     * page-1 result replaces the adapter's data and any later page is appended. The type argument
     * is used only to pick between the progress and full-screen error path and the toast and
     * indicator path.
     */
    public void loadHonorList(final int type) {
        // headers2 and params2 come from the superclass and are also reused by deleteHonor, so
        // both maps are cleared first to drop keys left by the other request, such as honor_id.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("page_num", String.valueOf(pageNum));
        headers2.put("vcode", CommonUtils.getVersionName(NewHonorwallHomeActivity.this));
        params2.clear();
        // Only a full load shows the progress view; refresh and load-more rely on the list's own
        // indicators.
        if (type==0)
         showProgress();
        // The request body holds just two fields: the header map passed through
        // SignUtil.encryptParams, and a signature SignUtil.buildSign makes from the same map.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getHonorListUrl, params2, new JsonResponseHandler(NewHonorwallHomeActivity.this, HonorwallBean.class) {
            @Override protected void onSuccess(Serializable bean) {
                handleBean((HonorwallBean) bean);
            }

            protected void handleBean(HonorwallBean bean) {

            }

            // The page's items arrive as a list of HonorwallBean. The loading and error views are
            // cleared first, so an earlier error screen goes away once any response arrives.
            @Override protected void onSuccess(ArrayList list) {
                hideLoading();
                showContent();
                if (list.isEmpty()) {
                    // An empty first page means the wall has no entries, so the empty view with
                    // its add action is shown.
                    if (pageNum == 1) {
                        showEmptyView();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.refreshComplete();
                    } else {
                        ToastUtils.show(R.string.str_no_datas);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.noMoreLoading();
                    }
                } else {
                    // Page 1 replaces the adapter's data (clear is true), so a refresh never shows
                    // duplicates; later pages are appended.
                    if (pageNum == 1) {
                        adapter.addData(list,true);
                        recyclerView.refreshComplete();
                    } else {
                        adapter.addData(list,false);
                        recyclerView.loadMoreComplete();
                    }
                    // Advanced only after a non-empty page. Example: after pages 1 and 2 load,
                    // pageNum is 3, and the next load-more requests page 3.
                    pageNum++;
                }
            }

            // The server answered with an error message. A full load shows it in place of the
            // page; other loads toast it and end their indicator.
            @Override protected void onMsg(String errorStr, String errorCode) {
                if(type==0){
                    hideLoading();
                    showError(errorStr);
                }else{
                    ToastUtils.show(errorStr);
                    if (type == 1) recyclerView.refreshComplete(); else recyclerView.loadMoreComplete();
                }
            }

            // The request failed without a server message. Like onMsg, type 0 shows the
            // full-screen error with retry, while types 1 and 2 toast and stop the indicator that
            // belongs to their load.
            @Override protected void onFailure(String error) {
                if(type==0){
                    hideLoading();
                    showLoadError();
                }else{
                    ToastUtils.show("获取失败");
                    if (type == 1) recyclerView.refreshComplete(); else recyclerView.loadMoreComplete();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            // Network-level failure reported by the request itself; it follows the same split by
            // type as the two handlers above.
            @Override public void onErrorResponse(VolleyError volleyError) {
                if(type==0){
                    hideLoading();
                    showLoadError();
                }else{
                    ToastUtils.show(R.string.net_no);
                    if (type == 1) recyclerView.refreshComplete(); else recyclerView.loadMoreComplete();
                }

            }
        });
    }

    /**
     * Sends a signed delete request for one entry, built the same way as the list request and
     * reusing the same shared maps. On success it reloads the wall from page one with a full load.
     */
    public void deleteHonor(final int honorId) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("honor_id", honorId + "");
        headers2.put("vcode", CommonUtils.getVersionName(NewHonorwallHomeActivity.this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        // The handler expects a String result, so only the single-object onSuccess does any work;
        // the list callback has an empty body.
        postRequestWithListener(ApiUrls.getInstance().deleteHonorUrl, params2, new JsonResponseHandler(NewHonorwallHomeActivity.this, String.class) {
            @Override protected void onSuccess(Serializable bean) {
                onDeleteSuccess((String) bean);
            }

            @Override protected void onSuccess(ArrayList list) {

            }

            @Override protected void onMsg(String errorStr, String errorCode) {
                ToastUtils.show(errorStr);
            }

            @Override protected void onFailure(String error) {
                ToastUtils.show("删除失败");
            }

            // After a delete succeeds, pageNum is reset before the full reload, so the list is
            // rebuilt from the first page.
            protected void onDeleteSuccess(String bean) {
                ToastUtils.show("删除成功");
                pageNum = 1;
                loadHonorList(0);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.show(R.string.net_no);
            }
        });
    }

    /**
     * The details screen can return an honour id; the matching card is then dropped locally
     * without asking the server for the list again.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An honor_id of -1 means the details screen returned no id.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL) {
            int honorId = data.getIntExtra("honor_id", -1);
            if (honorId != -1)
                removeHonorById(honorId);
        }
    }

    /**
     * Drops the entry with this id from the wall's list and redraws it. If several entries share
     * the id, only the last one found is removed; with no match the list stays unchanged.
     */
    public void removeHonorById(int honorId) {
        HonorwallBean bean = null;
        // The loop does not stop at a match, so each later match overwrites bean. Removal happens
        // after the loop, which keeps the list from being changed while it is iterated.
        for (HonorwallBean honorwallBean : adapter.prizeList) {
            if (honorwallBean.getHonor_id() == honorId) {
                bean = honorwallBean;
            }
        }
        if (bean != null) {
            adapter.prizeList.remove(bean);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Full-screen load error whose retry runs a full load from page one, but only when the network
     * is available; otherwise it only shows a toast.
     */
    public void showLoadError() {
        showError(new ViewClickListener() {
            @Override public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(NewHonorwallHomeActivity.this)) {
                    pageNum = 1;
                    loadHonorList(0);
                } else {
                    ToastUtils.show(R.string.net_error);
                }
            }
        });
    }

    /**
     * Same retry behaviour as showLoadError, but it shows the server's message.
     */
    public void showError(String error) {
        showEmpty(error, new ViewClickListener() {
            @Override public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(NewHonorwallHomeActivity.this)) {
                    pageNum = 1;
                    loadHonorList(0);
                } else {
                    ToastUtils.show(R.string.net_error);
                }
            }
        });
    }

    /**
     * Empty state for a wall with no entries; its action opens the publish screen instead of
     * retrying the load.
     */
    public void showEmptyView() {
        showEmptyWithAction("暂无荣誉", "添加", "荣誉", new ViewClickListener() {
            @Override public void onRetryClick(View v) {
                Intent intent = new Intent(NewHonorwallHomeActivity.this, PublishHonorwallActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Pending list and delete requests are cancelled through RequestManager by their URLs, so
     * their callbacks do not touch views after the screen is gone.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        RequestManager.cancel(ApiUrls.getInstance().getHonorListUrl);
        RequestManager.cancel(ApiUrls.getInstance().deleteHonorUrl);
        recyclerView.removeAllViewsInLayout();
        recyclerView.destroyDrawingCache();
        honorList = null;
    }

    /**
     * Adapter holding the cards that are shown. Its list is filled through addData and shrunk by
     * removeHonorById, which reaches into prizeList directly.
     */
    private class HonorwallAdapter extends RecyclerView.Adapter{
        private List<HonorwallBean> prizeList=new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((PrizeViewHolder)holder,position);
        }

        /**
         * With clear set to true the list is replaced, otherwise the items are appended. Either
         * way the whole list is redrawn with notifyDataSetChanged.
         */
        public void addData(ArrayList<HonorwallBean> list,boolean clear){
            if(clear){
                prizeList.clear();
            }
            prizeList.addAll(list);
            notifyDataSetChanged();
        }

        public PrizeViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_honorwall, parent, false);
            return new PrizeViewHolder(itemView);
        }

        public void bindItemView(PrizeViewHolder holder, int position) {
            holder.bindData(prizeList.get(position));
        }

        @Override
        public int getItemCount() {
            return prizeList.size();
        }

        /**
         * One card. It keeps the bean it last bound, so its click handlers act on the entry now
         * shown in this recycled view.
         */
        public class PrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView prizeImage;
            TextView timeText;
            TextView nameText;
            TextView peopleText;
            ImageView shareButton;
            private HonorwallBean honorBean;

            public PrizeViewHolder(View itemView) {
                super(itemView);
                prizeImage= (ImageView) itemView.findViewById(R.id.ih_imageView);
                timeText= (TextView) itemView.findViewById(R.id.ih_tv_prize_time);
                nameText= (TextView) itemView.findViewById(R.id.ih_tv_prize_name);
                peopleText= (TextView) itemView.findViewById(R.id.ih_tv_prize_prs);
                shareButton= (ImageView) itemView.findViewById(R.id.ih_tv_share);
                // The card body and the share icon share one listener, and onClick tells them
                // apart by view id.
                itemView.findViewById(R.id.ih_layout_main).setOnClickListener(this);
                shareButton.setOnClickListener(this);
            }

            /**
             * Sizes the image to keep the picture's aspect ratio at a fixed card width, then loads
             * it and fills the text fields.
             */
            public void bindData(HonorwallBean honorwallBean){
                this.honorBean = honorwallBean;
                int defaultHeight = CommonUtils.pxToDp(NewHonorwallHomeActivity.this, 250f);
                int defaultWidth = CommonUtils.pxToDp(NewHonorwallHomeActivity.this, 250f);
                // A width or height of 0 from the server is replaced by the default. Both defaults
                // come from the same call on 250, so an entry with no sizes gets a square image,
                // and the division below never uses a zero width.
                int realWidth = honorBean.getPrize_img_width() == 0 ? defaultWidth : honorBean.getPrize_img_width();
                int realHeight = honorBean.getPrize_img_height() == 0 ? defaultHeight : honorBean.getPrize_img_height();
                // Card width is half the screen minus 32 pixels. Example: a 1080 px screen gives
                // 508.
                int width = screenWidth/2-32;
                ViewGroup.LayoutParams lp = prizeImage.getLayoutParams();
                // Height scales with the picture's ratio. Example: a 400 by 600 picture on a 508
                // px card gives 508 * 600 / 400 = 762 px, using integer division.
                lp.height = width * realHeight / realWidth;
                prizeImage.setLayoutParams(lp);
                ImageLoader.display(NewHonorwallHomeActivity.this, prizeImage, honorwallBean.getPrize_img(),R.drawable.banner_default);
                timeText.setText(honorBean.getGet_prize_time());
                nameText.setText(honorBean.getPrize_name());
                peopleText.setText(honorBean.getPrize_people());
            }


            @Override public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ih_layout_main:
                        Intent intent = new Intent(NewHonorwallHomeActivity.this, HonorwallDetailsActivity.class);
                        intent.putExtra("honorwallBean", honorBean);
                        // Started for a result, so onActivityResult can drop this card if the
                        // details screen returns its id.
                        startActivityForResult(intent, REQUEST_CODE_DETAIL);
                        break;
                    case R.id.ih_tv_share:
                        com.umeng.analytics.MobclickAgent.onEvent(NewHonorwallHomeActivity.this, "honorwall_share_click");
                        final ShareDialog shareDialog = new ShareDialog(NewHonorwallHomeActivity.this);
                        // The dialog is given the honour id here, and onItemDelete passes that id
                        // back when delete is chosen.
                        shareDialog.showGridDialog(new DialogItemAdapter(NewHonorwallHomeActivity.this, CommonUtils.getShareIcons(true), 2), honorBean.getHonor_id());
                        shareDialog.setItemListener(new ShareDialog.ItemListener() {
                            @Override  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.setLink(honorBean.getHtml_url());
                                shareInfo.setLogo("");
                                shareInfo.setType(9);
                                // Content falls back to a sentence built from the entry's people,
                                // type and name when the server sent no share description.
                                shareInfo.setContent(TextUtils.isEmpty(honorBean.getShare_des()) ? honorBean.getPrize_people() + "荣获" + honorBean.getPrize_type() + "比赛" + honorBean.getPrize_name() + "奖项" : honorBean.getShare_des());
                                shareInfo.setShareId(honorBean.getHonor_id() + "");
                                shareInfo.setPageType("4");
                                shareInfo.setHonorWallShare(true);
                                // Picks the share target by grid position, 0 to 3. Each case sets
                                // its own title, so the title depends on the target.
                                switch (position) {
                                    case 0://微信
                                        String desc = honorBean.getPrize_people() + "的荣誉";
                                        shareInfo.setTitle(TextUtils.isEmpty(honorBean.getShare_title()) ? desc : honorBean.getShare_title());
                                        new WXShare(NewHonorwallHomeActivity.this, "荣誉墙列表页面").shareWebpage(shareInfo);
                                        break;
                                    case 1://微信朋友圈
                                        // The title for this target uses the same fallback text as
                                        // the content above.
                                        String title=TextUtils.isEmpty(honorBean.getShare_des()) ? honorBean.getPrize_people()+"荣获"+honorBean.getPrize_type()+"比赛"+
                                                honorBean.getPrize_name()+"奖项" :honorBean.getShare_des();
                                        shareInfo.setTitle(title);
                                        new WXTimeLineShare(NewHonorwallHomeActivity.this, "荣誉墙列表页面").shareIfSupported(shareInfo);
                                        break;
                                    case 2://群内分享
                                        // Only this target replaces the empty logo with the
                                        // entry's image before handing the share info to
                                        // ShareToTeamActivity in a bundle.
                                        Bundle bundle = new Bundle();
                                        shareInfo.setTitle("星苗荣誉");
                                        shareInfo.setLogo(honorBean.getPrize_img());
                                        bundle.putSerializable("SHARE_MSG", shareInfo);
                                        IntentUtils.startActivitySlideRightWithBundle(NewHonorwallHomeActivity.this, ShareToTeamActivity.class, bundle);
                                        break;
                                    case 3:// 分享荣誉
                                        Logger.debug("Content", shareInfo.getContent() + "");
                                        Logger.debug("Logo", shareInfo.getLogo() + "");
                                        // This target is the only one in this switch that checks
                                        // the network before it hands off.
                                        if (YZApplication.getInstance().isNetworkAvailable(NewHonorwallHomeActivity.this)) {
                                            shareDialog.shareHonor(shareInfo, honorBean.getHonor_id());
                                        } else {
                                            ToastUtils.show(R.string.net_error_reload_later);
                                        }
                                        break;
                                }
                            }

                            // Asks for confirmation first. The delete request is only sent, and
                            // dismiss is only called, when the network is available.
                            @Override public void onItemDelete(final int honorId, View view) {
                                DialogUtils.showDeleteConfirmDialog(NewHonorwallHomeActivity.this, new DialogUtils.ConfirmCallback() {
                                    @Override public void onConfirm(DialogInterface dialog, int which) {
                                        if (YZApplication.getInstance().isNetworkAvailable(NewHonorwallHomeActivity.this)) {
                                            // The card is removed locally right after the request
                                            // is sent, without waiting for the response; a
                                            // successful delete then reloads the list from page
                                            // one.
                                            deleteHonor(honorId);
                                            removeHonorById(honorId);
                                            dialog.dismiss();
                                        } else {
                                            ToastUtils.show(R.string.net_error_no_net);
                                        }
                                    }
                                });
                            }
                        });
                        break;
                }


            }
        }

    }

}
