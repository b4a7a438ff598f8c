/*
 * Shows a region picker for branches. onCreate puts a local "all" entry with id "0" first, then
 * loadRegions posts a signed request to the area-list URL. A successful list reply is appended
 * after that entry and handed to a BranchRegionMenu adapter together with the course context.
 * headers2 and params2 are not declared here: they are shared maps that loadRegions clears and
 * refills before each request. Offline starts, message replies and network errors all lead to
 * bindRetry, which repeats loadRegions only when the network is available.
 */
package com.gardano.yzw.ui.activity.dances;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.BranchRegion;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.horizontalscrollmenu.HorizontalScrollMenu;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchHomeActivity extends BaseTitleActivity {

    /**
     * Chooses which course id and type value loadRegions sends.
     */
    private boolean isDance = false;
    /**
     * Both default to "0" when the intent has no such extra.
     */
    private String courseId = "0";
    private String courseType = "0";
    /**
     * Sent as the cityID header and handed to the menu adapter.
     */
    private String cityId = "";
    private Dance dance;
    HorizontalScrollMenu regionMenu;
    /**
     * Index 0 always holds the "all" entry; server regions follow it.
     */
    private ArrayList<BranchRegion> regions = new ArrayList<BranchRegion>();

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branchhome);
        setTitleBarBackground(R.color.title_blue_darklight);
        setTitleRes(R.string.str_yizixiaoqu);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isDance = bundle.getBoolean("is_yuyue", false);
            courseId = bundle.getString("courseid", "0");
            courseType = bundle.getString("course_type", "0");
            dance = (Dance) bundle.getSerializable("dancebean");
        }
        // Added before any request, so the "all" entry leads the menu whatever the server returns.
        regions.add(0, new BranchRegion("0", getResources().getString(
                R.string.str_brancharea_all)));
        // With no network the retry view is shown at once and no request is made.
        if (YZApplication.getInstance().isNetworkAvailable(this)) {
            loadRegions();
        } else {
            bindRetry();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        regionMenu = (HorizontalScrollMenu) findViewById(R.id.abh_hsm_container);
        regionMenu.setSwiped(false);
    }

    private void loadRegions() {
        // Clearing both maps means the signature covers only the keys put in this call.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("cityID", cityId);
        // Dance mode sends the dance's id with type "1", or "0" when there is no dance. Otherwise
        // it sends courseId with type "0".
        if (isDance) {
            headers2.put("course_id", dance != null ? dance.getDance_id() : "0");
            headers2.put("type", "1");
        } else {
            headers2.put("course_id", courseId);
            headers2.put("type", "0");
        }
        headers2.put("vcode", CommonUtils.getVersionName(this));
        // 将header编码
        params2.clear();
        // The encrypted param and the sign are both derived from headers2, so every header must be
        // put before these two lines.
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        // Progress stays up until a callback switches to content, the empty message or the retry
        // view.
        showProgress();
        postRequestWithListener(ApiUrls.getInstance().getAreaListUrl, params2,
                new JsonResponseHandler(this, BranchRegion.class) {

                    @Override
                    protected void onSuccess(Serializable t) {
                        BranchRegion branchregion = ((BranchRegion) t);
                        handleRegion(branchregion);
                    }

                    protected void handleRegion(BranchRegion region) {
                    }

                    @Override
                    protected void onSuccess(ArrayList list) {
                        showContent();
                        // Appends after the "all" entry, then builds a new adapter from the whole
                        // list.
                        regions.addAll(list);
                        regionMenu
                                .setAdapter(new BranchRegionMenu(regions,
                                        isDance, cityId, courseId, dance,
                                        courseType));
                    }

                    @Override
                    protected void onFailure(String errorMsg) {
                        showEmptyMessage("网点列表为空", "网点列表为空");

                    }

                    @Override
                    protected void onMsg(String code, String msg) {
                        // Shows the code argument as the toast text, then offers a retry.
                        ToastUtils.showToast(code);
                        bindRetry();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley errors, such as timeouts or no connection, also end in the retry
                        // view.
                        bindRetry();
                    }
                });
    }

    private void bindRetry() {
        // 绑定上重试
        showError(new ViewClickListener() {

            @Override
            public void onRetryClick(View view) {
                // The network is checked again on each tap, so an offline tap only shows a toast.
                if (YZApplication.getInstance().isNetworkAvailable(
                        BranchHomeActivity.this)) {
                    loadRegions();
                } else {
                    ToastUtils.showToast(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending area-list request, using its URL as the key.
        RequestManager.cancelRequest(ApiUrls.getInstance().getAreaListUrl);
    }
}
