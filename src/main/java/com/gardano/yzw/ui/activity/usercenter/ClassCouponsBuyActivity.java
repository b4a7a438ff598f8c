/*
 * Lets a user pick a branch and a ticket package, places an order for it, and hands the order id
 * to the payment screen. Saved state or intent extras fill fromPage, buyType, currentBranch and
 * enrollBean before anything loads. With fromPage "1" the branch list is fetched and shown in a
 * popup under the title; other sources use the passed branch directly. A chosen branch triggers
 * loadTickets, whose results fill the tickets list that TicketAdapter binds, and the adapter's
 * selection feeds selectedTicket and the footer total. The three requests share the inherited
 * headers2 and params2 maps, which each one clears and refills before posting.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.OrderBean;
import com.gardano.yzw.model.TicketListBean;
import com.gardano.yzw.model.YZBaoMingBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.PaymentActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.JsonUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购买课次券
 * 分两步: 1. 选择网点(仅来源"1"), 2. 下单逻辑
 */

public class ClassCouponsBuyActivity extends BaseTitleActivity {
    /**
     * Footer added to the ticket list; it holds the total-price text. onCreate hides it for
     * fromPage "1", and the first non-empty ticket load makes it visible again.
     */
    View footerView;//List Footer
    private TextView titleView2, totalPriceView;//标题栏2 , 共计金额

    private PopupWindow branchPopup;//网点列表弹出框
    private XRecyclerView recyclerView;//列表
    private ListView branchListView;//网点列表

    /**
     * Set from extras, from saved state, or by a tap in the branch popup. Its id goes into both
     * loadTickets and submitOrder, and outside source "1" a branch whose id is "0" is treated as
     * no branch.
     */
    private Branch currentBranch;// 当前网点
    private BranchFilterAdapter branchAdapter;//网点适配器
    private TicketAdapter ticketAdapter;//课次卷列表适配器
    /**
     * Filled only by a successful branch load, which clears it first; the branch adapter is built
     * around this same list.
     */
    private List<Branch> branches = new ArrayList<>();//网点数据
    /**
     * Backing list of TicketAdapter, cleared and refilled on each non-empty ticket load.
     * getItemCount and binding read it directly, so notifyDataSetChanged must follow any change to
     * it.
     */
    private List<TicketListBean> tickets = new ArrayList<>();//课次卷数据

    private String[] branchNames; //网点名字
    /**
     * Defaults to "1" when neither saved state nor extras carry it. It picks the branch-loading
     * path in onCreate, is sent as "from" in the ticket request, and is passed to payment as
     * "page_from".
     */
    private String fromPage = "1";//进入页面类型
    /**
     * Sent unchanged as "type" in the order request; defaults to "0".
     */
    private String buyType = "0";//购买方式
    /**
     * Stays null until row 0 is bound as selected or a row is tapped. The submit button refuses to
     * order while it is null, and picking a new branch nulls it again.
     */
    private TicketListBean selectedTicket;//选中的课卷
    /**
     * Read only when building the payment bundle for sources "3" and "44"; it survives recreation
     * through the saved state.
     */
    private YZBaoMingBean enrollBean;//报名对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classcouponsbuy);
        // 设置标题栏背景色
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_classcouponbuy);

        //数据恢复
        if (savedInstanceState != null) {
            // Saved state takes priority over the intent extras. Both use the same keys, and the
            // saved copy also holds any branch picked later in the popup.
            restoreState(savedInstanceState);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                restoreState(bundle);
            }
        }

        //来源1: 加载网点数据
        if (TextUtils.equals(fromPage, "1")) {

            // 网点选择 + 切换
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }

            // Mode 0 makes a server message replace the page with an empty message instead of only
            // showing a toast.
            loadBranches(0);

            // The down arrow beside the title marks it as tappable; the title click handler opens
            // the popup only for this source.
            if (titleView2 != null) {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_arrow_bottom_white);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                titleView2.setCompoundDrawables(null, null, rightDrawable, null);
                titleView2.setCompoundDrawablePadding(16);
            }

        } else if (TextUtils.equals(fromPage, "3") || TextUtils.equals(fromPage, "44") || TextUtils.equals(fromPage, "2")) {

            setWindowAlpha(1);

            // A branch id of "0" counts as no usable branch, so the page shows an error with a
            // close button instead of loading tickets.
            if (currentBranch != null && !TextUtils.equals("0", currentBranch.getBranch_id())) {
                titleView2.setText(currentBranch.getName());

                // Tickets are fetched only when the user is logged in and online. Offline shows
                // retry type 1, which reloads tickets for the same branch. A logged-out user is
                // sent to the login screen.
                if (YZApplication.getInstance().isLoggedIn()) {
                    if (YZApplication.getInstance().isNetworkAvailable(this)) {
                        loadTickets(currentBranch.getBranch_id());
                    } else {
                        setRetryAction(1);
                    }
                } else {
                    IntentUtils.startActivitySlideRight(this, LoginActivity.class);
                    ToastUtils.show("请先登录");
                }

            } else {
                ToastUtils.show("mCurrentBranch == null ? " + (currentBranch == null));
                // The only button offered finishes the activity, because the page cannot work
                // without a branch.
                showErrorWithButtons("页面错误!", "此页面", "关闭",
                        new ViewClickListener() {
                            @Override
                            public void onRetryClick(View v) {
                                finish();
                            }
                        });
            }
        } else {
            //其他来源: 使用传入的网点

            setWindowAlpha(1);

            // The same branch, login and network checks as the branch above, applied to any other
            // fromPage value.
            if (currentBranch != null && !TextUtils.equals("0", currentBranch.getBranch_id())) {
                titleView2.setText(currentBranch.getName());

                if (YZApplication.getInstance().isLoggedIn()) {
                    if (YZApplication.getInstance().isNetworkAvailable(this)) {
                        loadTickets(currentBranch.getBranch_id());
                    } else {
                        setRetryAction(1);
                    }
                } else {
                    IntentUtils.startActivitySlideRight(this, LoginActivity.class);
                    ToastUtils.show("请先登录");
                }
            } else {
                ToastUtils.show("mCurrentBranch == null ? " + (currentBranch == null));
                showErrorWithButtons("页面错误. ", "此页面", "关闭",
                        new ViewClickListener() {
                            @Override
                            public void onRetryClick(View v) {
                                finish();
                            }
                        });
            }
        }

        // Popup
        findViewById(R.id.yzab_tv_title)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the title do nothing unless the page came from source "1", so
                        // other sources cannot switch branch.
                        if (TextUtils.equals(fromPage, "1")) {
                            showBranchPopup();
                        }
                    }
                });
    }

    private void restoreState(Bundle bundle) {
        // Missing keys fall back to "1" and "0"; the branch and enrollment beans stay null when
        // absent.
        fromPage = bundle.getString("buyclasscouponsfrompage", "1");
        buyType = bundle.getString("buytype", "0");
        currentBranch = (Branch) bundle.getSerializable("buyclasscoupons_branchbean");
        enrollBean = (YZBaoMingBean) bundle.getSerializable("baomingbeanforunenough");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match those read by restoreState, so a recreated activity resumes with the
        // same source, buy type, branch and enrollment bean.
        outState.putString("buyclasscouponsfrompage", fromPage);
        outState.putString("buytype", buyType);
        outState.putSerializable("buyclasscoupons_branchbean", currentBranch);
        outState.putSerializable("baomingbeanforunenough", enrollBean);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // initViews builds the branch popup before the title view is looked up. The popup's item
        // handler uses titleView2 only later, when a branch is tapped.
        initViews();

        titleView2 = (TextView) findViewById(R.id.yzab_tv_title);
        //立即购买点击事件
        findViewById(R.id.accb_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed because submitOrder reads selectedTicket.tp_id and
                // currentBranch's id without checking for null.
                if (selectedTicket == null) {
                    ToastUtils.show("请选择要购买的课次券数量");
                    return;
                }

                if (currentBranch == null) {
                    ToastUtils.show("无网点信息, 无法购买");
                    return;
                }

                submitOrder();
            }
        });

        // Footer //
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_classcouponbuy, null, false);
        // The total-price view lives in this footer and is written in two places: by the
        // ticket-select listener and by the adapter when row 0 is bound as selected.
        totalPriceView = (TextView) footerView.findViewById(R.id.accb_fccb_tv_totalprice);

        // List //
        recyclerView = (XRecyclerView) findViewById(R.id.accb_xrecycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        // Only pull-to-refresh is active and onLoadMore is empty, so the list always holds one
        // page of tickets.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        ticketAdapter = new TicketAdapter();
        recyclerView.setAdapter(ticketAdapter);

        recyclerView.addFooterView(footerView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads tickets for the current branch. With no branch it shows the
                // retry screen that reloads branches instead.
                if (currentBranch != null) {
                    loadTickets(currentBranch.getBranch_id());
                } else {
                    setRetryAction(0);
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        ticketAdapter.setOnTicketSelectListener(new OnTicketSelectListener() {
            @Override
            public void onTicketSelected(View view, String data, int position) {
                // The row tag holds the ticket as JSON, so this parses a new TicketListBean rather
                // than taking the list element itself.
                selectedTicket = JsonUtil.fromJson(data, TicketListBean.class);
                totalPriceView.setText("￥" + selectedTicket.getTotalPrice() + "元");
            }
        });
    }

    private void setRetryAction(int type) {
        // Type 0 retries the branch request and type 1 retries the ticket request. Type 1 reads
        // currentBranch only when retry is tapped, and every call here passes 1 only after a
        // branch is set.
        switch (type) {
            case 0:
                showError(new ViewClickListener() {
                    @Override
                    public void onRetryClick(View v) {
                        if (YZApplication.getInstance().isNetworkAvailable(ClassCouponsBuyActivity.this)) {
                            loadBranches(0);
                        } else {
                            ToastUtils.show(R.string.net_no);
                        }
                    }
                });
                break;
            case 1:
                showError(new ViewClickListener() {
                    @Override
                    public void onRetryClick(View v) {
                        if (YZApplication.getInstance().isNetworkAvailable(ClassCouponsBuyActivity.this)) {
                            loadTickets(currentBranch.getBranch_id());
                        } else {
                            ToastUtils.show(R.string.net_no);
                        }

                    }
                });
                break;
        }
    }

    private void initViews() {
        // Builds the branch popup once per activity. Only the inflated main layout becomes the
        // popup's content; the list inside it is kept in branchListView for the adapter.
        View contentView = LayoutInflater.from(this).inflate(R.layout.filter_classcoupons, null);
        LinearLayout mainLayout = (LinearLayout) contentView.findViewById(R.id.fcd_layout_main);
        mainLayout.setFocusableInTouchMode(false);
        mainLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retValue = false;
                // The search key closes the popup and is consumed; other keys go on unhandled.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (branchPopup != null) {
                        branchPopup.dismiss();
                    }
                    retValue = true;
                }
                return retValue;
            }
        });

        branchListView = (ListView) contentView.findViewById(R.id.fcd_lv_branchlist);
        // The popup is full-screen and focusable, so it takes touch and key input while shown, and
        // outside touches do not dismiss it.
        branchPopup = new PopupWindow(mainLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        branchPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        branchPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        branchPopup.setFocusable(true);
        branchPopup.setOutsideTouchable(false);
        // This dims the window as soon as the popup is built, for every source. Sources other than
        // "1" set alpha back to 1 in onCreate. Source "1" stays dimmed because the popup opens by
        // itself once branches arrive; an empty or failed load undoes it.
        setWindowAlpha(0.5f);
        branchPopup.setOnDismissListener(new DismissListener());

        branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped item is cast to a Branch and replaces currentBranch before the null
                // check below, so a null item also clears the chosen branch.
                currentBranch = (Branch) parent.getItemAtPosition(position);
                ToastUtils.showDebug(currentBranch.getName() + ", id=" + currentBranch.getBranch_id());

                //重置选中课卷
                if (ticketAdapter != null) {
                    // resetSelection moves the highlight index to 0 without redrawing. The next
                    // ticket load calls notifyDataSetChanged, which rebinds row 0 and fills
                    // selectedTicket again. Example: with ticket C of A, B, C chosen, picking a
                    // new branch zeroes the total. When that branch returns X and Y, binding row 0
                    // selects X and shows its total. If the load is empty, selectedTicket stays
                    // null and the submit button asks for a ticket.
                    ticketAdapter.resetSelection();
                    selectedTicket = null;
                    totalPriceView.setText("￥0.00元");
                }

                if (currentBranch != null) {
                    titleView2.setText(currentBranch.getName());

                    if (YZApplication.getInstance().isLoggedIn()) {
                        if (YZApplication.getInstance().isNetworkAvailable(ClassCouponsBuyActivity.this)) {
                            loadTickets(currentBranch.getBranch_id());
                        } else {
                            setRetryAction(1);
                        }
                    } else {
                        IntentUtils.startActivitySlideRight(ClassCouponsBuyActivity.this, LoginActivity.class);
                        ToastUtils.show("请先登录");
                    }
                } else {
                    ToastUtils.showDebug("currentbranch is null");
                }

                // Dismissing also runs DismissListener, which restores alpha; the explicit call
                // after it covers the case where the popup was not showing.
                if (branchPopup.isShowing()) {
                    branchPopup.dismiss();
                }
                setWindowAlpha(1);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the popup is up, only the search key is reported as handled. Other keys return
        // false and never reach super.onKeyDown.
        if (branchPopup.isShowing()) {
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Changing the window's alpha fades the whole activity behind the popup: 0.5f while it is
        // open, 1 otherwise.
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void showBranchPopup() {
        setWindowAlpha(0.5f);
        // The window is dimmed first, then the popup is anchored under the title with no offset.
        branchPopup.showAsDropDown(titleView2, 0, 0);
    }

    private void updateBranchNames() {
        // An empty branch list leaves branchNames as it was, rather than replacing it with an
        // empty array.
        if (branches.size() > 0) {
            String[] names = new String[branches.size()];
            for (int i = 0; i < branches.size(); i++) {
                names[i] = branches.get(i).getName();
            }
            branchNames = names;
        }
    }

    /**
     * Restores full window alpha whenever the popup closes, whether after a branch tap, a search
     * key press or any other dismissal.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1);
        }
    }

    // Beans  Request
    private void loadBranches(final int mode) {
        // The token and version name go into headers2, which is encrypted into "param" and signed
        // into "sign". Only params2 is passed to the request.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        if (mode == 0) {
            showProgress();
        }

        showProgress();
        postRequestWithListener(ApiUrls.getInstance().getAllBranchListUrl,
                params2,
                new JsonResponseHandler(this, Branch.class) {
                    @Override
                    protected void onSuccess(ArrayList beans) {

                        hideLoading();

                        showContent();

                        // An empty result restores alpha so the dimming meant for the popup does
                        // not stay over the empty message.
                        if (beans == null || beans.size() == 0) {
                            setWindowAlpha(1);
                            showEmptyMessage("kong", "kong");
                        } else {
                            // The list is replaced and a new adapter is built around it on every
                            // non-empty load.
                            branches.clear();
                            branches.addAll(beans);
                            updateBranchNames();
                            branchAdapter = new BranchFilterAdapter(ClassCouponsBuyActivity.this, branches);
                            branchListView.setAdapter(branchAdapter);

                            // The popup opens by itself once branches arrive, unless it is already
                            // open.
                            if (!branchPopup.isShowing()) {
                                showBranchPopup();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        hideLoading();
                        setWindowAlpha(1);
                        showErrorWithButtons("title", msg, "retry", new ViewClickListener() {
                            public void onRetryClick(View v) {
                            }
                        });
                    }

                    @Override
                    protected void onMsg(String msg, String c) {
                        // With mode 0, a server message undoes the dimming and replaces the page
                        // with that message; any other mode only shows it as a toast.
                        if (mode == 0) {
                            hideLoading();
                            setWindowAlpha(1);
                            showEmptyMessage(msg, msg);
                        } else {
                            ToastUtils.show(msg);
                        }
                    }

                    @Override
                    protected void onSuccess(Serializable obj) {
                        // Single-object replies are cast and handed to handleBranch, whose body is
                        // empty, so only list replies change the page.
                        Branch branch = (Branch) obj;
                        handleBranch(branch);
                    }

                    protected void handleBranch(Branch branch) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        setWindowAlpha(1);
                        showErrorWithButtons("title", "msg", "retry", new ViewClickListener() {
                            public void onRetryClick(View v) {
                            }
                        });
                    }
                });
    }

    private void loadTickets(String branchId) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("branch_id", branchId);
        // The page source is signed along with the branch id, so the request carries both.
        headers2.put("from", fromPage);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        showProgress();
        postRequestWithListener(ApiUrls.getInstance().getBranchTicketListUrl,
                params2,
                new JsonResponseHandler(this, TicketListBean.class) {
                    @Override
                    protected void onSuccess(ArrayList beans) {
                        hideLoading();
                        // An empty result stops the refresh spinner and shows an empty message.
                        // The previous tickets stay in the list, because it is not cleared on this
                        // path.
                        if (beans == null || beans.size() == 0) {
                            recyclerView.refreshComplete();
                            showEmptyMessage("kong", "kong");
                        } else {
                            if (footerView != null) {
                                footerView.setVisibility(View.VISIBLE);
                            }

                            tickets.clear();
                            tickets.addAll(beans);
                            ToastUtils.showDebug("mlistticketlist.size = " + tickets.size());
                            // The adapter is normally created in setupViews; this creates and
                            // attaches one only if it is missing.
                            if (ticketAdapter == null) {
                                ticketAdapter = new TicketAdapter();
                                recyclerView.setAdapter(ticketAdapter);
                            }
                            // The rebind runs bindTicketViewHolder on visible rows, which redraws
                            // the highlight and, when row 0 is selected, sets selectedTicket and
                            // the total.
                            ticketAdapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                            showContent();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        hideLoading();
                        recyclerView.refreshComplete();
                        ToastUtils.show(R.string.net_error);
                        showErrorWithButtons("title", msg, "retry", new ViewClickListener() {
                            public void onRetryClick(View v) {
                            }
                        });
                    }

                    @Override
                    protected void onMsg(String msg, String c) {
                        // refreshComplete is called on every outcome, so a pull-to-refresh spinner
                        // always stops.
                        hideLoading();
                        recyclerView.refreshComplete();
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onSuccess(Serializable obj) {
                        TicketListBean ticket = (TicketListBean) obj;
                        handleTickets(ticket);
                    }

                    protected void handleTickets(TicketListBean ticket) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        recyclerView.refreshComplete();
                        ToastUtils.show(R.string.net_error);
                        showErrorWithButtons("title", "msg", "retry", new ViewClickListener() {
                            public void onRetryClick(View v) {
                            }
                        });
                    }
                });
    }

    /**
     * Callers check selectedTicket and currentBranch first. The order carries the branch id,
     * buyType and the ticket's tp_id, signed the same way as the list requests.
     */
    private void submitOrder() {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("branch_id", currentBranch.getBranch_id());
        headers2.put("type", buyType);
        headers2.put("tp_id", selectedTicket.tp_id);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        showLoading();
        postRequestWithListener(ApiUrls.getInstance().addTicketOrderUrl,
                params2,
                new JsonResponseHandler(this, OrderBean.class) {
                    @Override
                    protected void onSuccess(ArrayList beans) {
                        // A reply parsed as a list only hides the loading view; it does not lead
                        // to payment.
                        hideLoading();
                    }

                    @Override
                    protected void onFailure(String msg) {
                        hideLoading();
                        ToastUtils.show(R.string.net_error);
                    }

                    @Override
                    protected void onMsg(String msg, String c) {
                        hideLoading();
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onSuccess(Serializable obj) {
                        // Single-object replies reach handleOrder, which is the only path to the
                        // payment screen.
                        final OrderBean order = (OrderBean) obj;
                        handleOrder(order);
                    }

                    protected void handleOrder(OrderBean order) {
                        hideLoading();

                        // A null order only shows a toast. Otherwise the order id and page source
                        // are bundled for PaymentActivity.
                        if (order == null) {
                            ToastUtils.show("下单失败，请稍后重试");
                        } else {
                            ToastUtils.show("下单成功");
                            // 去支付…
                            Bundle b = new Bundle();
                            b.putString("order_id", order.getOrder_id());

                            b.putString("page_from", fromPage);

                            // For sources "3" and "44", the enrollment bean is forwarded under the
                            // same key this activity reads it from.
                            if (TextUtils.equals(fromPage, "3")) {
                                b.putSerializable("baomingbeanforunenough", enrollBean);
                            }

                            if (TextUtils.equals(fromPage, "44")) {
                                b.putSerializable("baomingbeanforunenough", enrollBean);
                            }

                            IntentUtils.startActivitySlideRightWithBundle(ClassCouponsBuyActivity.this, PaymentActivity.class, b);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.show(R.string.net_error);
                    }
                });
    }

    /**
     * Callback from TicketAdapter to the activity, carrying the tapped row view, its JSON data and
     * its index.
     */
    public interface OnTicketSelectListener {
        void onTicketSelected(View view, String data, int position);
    }

    // Adapter
    class TicketAdapter extends RecyclerView.Adapter {

        private OnTicketSelectListener ticketSelectListener;
        /**
         * Starts at 0, so the first row shows as selected before any tap, and binding it sets
         * selectedTicket.
         */
        private int selectedPosition = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTicketViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTicketViewHolder((TicketViewHolder) holder, position);
        }

        public void setOnTicketSelectListener(OnTicketSelectListener listener) {
            this.ticketSelectListener = listener;
        }

        //重置为默认选中第一个
        private void resetSelection() {
            // Only the index changes here; a later notifyDataSetChanged is needed to redraw the
            // rows.
            selectedPosition = 0;
        }

        // 填充布局, 返回Holder
        public TicketViewHolder createTicketViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClassCouponsBuyActivity.this).inflate(R.layout.item_classcouponbuy, parent, false);
            return new TicketViewHolder(view);
        }

        // 绑定数据
        public void bindTicketViewHolder(final TicketViewHolder holder, final int position) {
            // Rows are read from the activity's tickets list by position, which is also where
            // getItemCount gets its size.
            final TicketListBean ticket = tickets.get(position);
            holder.quantityView.setText(ticket.getNumber() + "张课次券");
            holder.accountView.setText(ticket.getTotalPrice());
            holder.giveView.setText("赠送" + ticket.getGive_number() + "张课次券");
            // A give number of exactly "0" hides the gift icon; any other string, including an
            // empty one, shows it.
            if (TextUtils.equals("0", ticket.getGive_number())) {
                holder.giftIcon.setVisibility(View.GONE);
            } else {
                holder.giftIcon.setVisibility(View.VISIBLE);
            }

            // 赠送数量及单价
            StringBuffer sb = new StringBuffer();
            // This overwrites the give text set above: a give line only when the number is not
            // "0", then the unit price. Example: give "2" and unit price "9.5" yield "赠送2张课次券" on
            // one line and "合9.5元/张" on the next; give "0" yields only the price line.
            if (!TextUtils.equals("0", ticket.getGive_number())) {
                sb.append("赠送" + ticket.getGive_number() + "张课次券\n");
            }

            sb.append("合" + ticket.getUnitPrice() + "元/张");

            holder.giveView.setText(sb.toString());

            // 设置tag为data
            holder.itemLayout.setTag(JsonUtil.toJson(ticket));

            // Logs the same JSON that the row carries as its tag.
            Logger.d("layoutmain: " + JsonUtil.toJson(ticket));

            //单项点击
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time. The full rebind that follows
                    // moves the highlight to this row and clears the others.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (ticketSelectListener != null) {
                        // The listener receives the row's JSON tag and the new index; the activity
                        // turns the tag into selectedTicket and updates the total.
                        ticketSelectListener.onTicketSelected(holder.itemLayout, (String) holder.itemLayout.getTag(), selectedPosition);
                    }
                }
            });

            //默认第一个;
            if (position == selectedPosition) {
                holder.rightLayout.setBackgroundResource(R.drawable.yzi_bg_classcouponsbuy_selected);
                holder.leftLayout.setBackgroundResource(R.drawable.yzi_bg_classcouponsbuy_left_selected);
                holder.checkBox.setChecked(true);
                //初始化状态: 显示合计金额
                if (tickets.size() > 0 && selectedPosition == 0) {
                    // Only row 0 writes selectedTicket during binding; a selection at any other
                    // index is set only through the tap listener. Example: with selectedPosition
                    // 0, binding row 0 takes tickets.get(0) and shows its total in the footer.
                    selectedTicket = tickets.get(0);
                    totalPriceView.setText("￥" + selectedTicket.getTotalPrice() + "元");
                }
            } else {
                holder.rightLayout.setBackgroundResource(R.drawable.yzi_bg_classcouponsbuy_default);
                holder.leftLayout.setBackgroundResource(R.drawable.yzi_bg_classcouponsbuy_left_default);
                holder.checkBox.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }

        // Holder:
        public class TicketViewHolder extends RecyclerView.ViewHolder {

            ImageView giftIcon;
            TextView accountView;//应付总额
            TextView quantityView;//选中的课次数量
            TextView giveView;//赠送课次
            CheckBox checkBox;//是否选中
            RelativeLayout itemLayout;
            LinearLayout rightLayout, leftLayout;//右边布局对象选中后背景颜色

            /**
             * Looks up every view of a row once, so binding only sets text, visibility, check
             * state and backgrounds.
             */
            public TicketViewHolder(View view) {
                super(view);

                giftIcon = (ImageView) view.findViewById(R.id.iccb_iv_zengicon);
                accountView = (TextView) view.findViewById(R.id.iccb_tv_RechargeAccount);
                quantityView = (TextView) view.findViewById(R.id.iccb_tv_rmb_quantity);
                giveView = (TextView) view.findViewById(R.id.iccb_tv_Recharge_give);
                checkBox = (CheckBox) view.findViewById(R.id.iccb_ilr_rb_check);
                itemLayout = (RelativeLayout) view.findViewById(R.id.iccb_rl_recharge);
                rightLayout = (LinearLayout) view.findViewById(R.id.iccb_layout_right);
                leftLayout = (LinearLayout) view.findViewById(R.id.iccb_layout_left);
            }
        }
    }
}
