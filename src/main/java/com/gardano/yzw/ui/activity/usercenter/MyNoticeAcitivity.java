/*
 * Shows the signed-in user's notice list in a pull-to-refresh list, loaded from the server. The
 * list loads again every time the screen starts. A load is either a full-screen load, which uses
 * the progress, empty and error views, or a pull-to-refresh load, which only shows toasts and
 * stops the refresh header. Each request fills the inherited shared maps headers2 and params2 just
 * before it is posted. Tapping a row opens NoticeDetailActivity with that Notice. Long-pressing a
 * row asks for confirmation, then deletes the notice on the server and removes its row.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Notice;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.core.materialdialogs.DialogAction;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 *
 */
public class MyNoticeAcitivity extends BaseTitleActivity {

    private XRecyclerView listView;
    private NoticeAdapter noticeAdapter;
    private YZApplication app;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynotice);
        app = YZApplication.getInstance();
        setTitleBarBackground(R.color.title_orange);
        setTitleRes(R.string.str_mynotice);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including when returning from the detail screen, so the list
        // is reloaded each time it becomes visible.
        if (app.isNetworkAvailable(this)) {
            loadNotices(0);
        } else {
            showLoadError();
        }
    }

    private void showLoadError() {
        // The retry button checks the network again before loading. While offline it only shows a
        // toast and leaves the error view in place.
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MyNoticeAcitivity.this)) {
                    loadNotices(0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    private void showEmptyMessage(String msg) {
        // A null or empty server message falls back to the built-in default empty text.
        showEmpty(TextUtils.isEmpty(msg)?"暂无消息":msg, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MyNoticeAcitivity.this)) {
                    loadNotices(0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is consumed here and has an action; other keys go to the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The slide-back animation is set together with finish so that closing plays the
            // reverse of the slide used to open rows.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
            break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setupViews() {
        listView = (XRecyclerView) findViewById(R.id.xrecycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        listView.setRefreshProgressStyle(22);
        listView.setLaodingMoreProgressStyle(7);
        listView.setArrowImageView(R.drawable.ic_font_downgrey);
        // Paging is disabled, which is why onLoadMore below is empty. Only pull-to-refresh
        // triggers a load.
        listView.setLoadingMoreEnabled(false);

        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Type 1 marks a refresh. Its outcome is reported with toasts and refreshComplete
                // instead of the full-screen views.
                loadNotices(1);
            }

            @Override
            public void onLoadMore() {
            }
        });

        noticeAdapter = new NoticeAdapter();
        listView.setAdapter(noticeAdapter);
    }

    private void deleteNotice(String noticeId, final int position) {
        Logger.log("noticeid=" + noticeId);
        // headers2 and params2 are shared between requests, so they are cleared first to drop keys
        // left over from an earlier call. The "param" and "sign" entries are both derived from
        // headers2, so headers2 must be complete before those two lines run.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("message_ids", noticeId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().deleteMessageUrl, params2,
                new JsonResponseHandler(this, String.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        // The delete response is parsed as a single String. The list-shaped
                        // callback below is left empty.
                        handleDeleted((String) data);
                    }

                    @Override
                    protected void onSuccess(ArrayList data) {

                    }

                    protected void handleDeleted(String noticeId) {
                        // position is the adapter index captured when the row was bound. The row
                        // is removed only after the server confirms the delete.
                        noticeAdapter.getNotices().remove(position);
                        noticeAdapter.notifyDataSetChanged();
                        ToastUtils.show("删除成功");
                        // Deleting the last notice switches the screen to the default empty view.
                        if (noticeAdapter.getNotices().size() == 0) {
                            showEmptyMessage(null);
                        }

                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        ToastUtils.show(msg);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show(R.string.net_no);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.show(R.string.net_no);
                    }
                });
    }

    /**
     * loadType 0 is the first or full-screen load and shows the progress view. Any other value is
     * treated as a pull-to-refresh.
     */
    private void loadNotices(final int loadType) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("message_timestamp", "0");
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        if (loadType == 0) {
            showProgress();
        }

        postRequestWithListener(ApiUrls.getInstance().getMessageListUrl, params2,
                new JsonResponseHandler(this, Notice.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleNoticeResponse((Notice) data);
                    }

                    @Override
                    protected void onSuccess(ArrayList data) {
                        // A list result ends both loading modes: the refresh header is stopped,
                        // the loading view is hidden, and the content is shown.
                        listView.refreshComplete();
                        showContent();
                        hideLoading();
                        // Stores an unread count of "0" through YZApplication, because the whole
                        // list has just been fetched.
                        YZApplication.getInstance().saveNewMsgNum("0");
                        // The adapter is given the response list directly, replacing the previous
                        // one. Its row count follows the new list, or 0 when the response is null.
                        noticeAdapter.setNotices((List<Notice>) data);
                        noticeAdapter.notifyDataSetChanged();
                        // This runs after the adapter is updated, so an empty result clears the
                        // old rows and then shows the default empty view.
                        if(data == null || data.size() == 0) {
                            showEmptyMessage(null);
                        }
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        // A server message takes over the screen on a full load. During a refresh
                        // it only shows as a toast, so the current rows stay visible.
                        if (loadType == 0) {
                            hideLoading();
                            showEmptyMessage(msg);
                        } else {
                            ToastUtils.show(msg);
                            listView.refreshComplete();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // Failure is split the same way: a full load shows the retry view, while a
                        // refresh shows a toast and stops the header.
                        if (loadType == 0) {
                            hideLoading();
                            showLoadError();
                        } else {
                            ToastUtils.show(R.string.net_no);
                            listView.refreshComplete();
                        }
                    }

                    protected void handleNoticeResponse(Notice notice) {
                        hideLoading();
                        ToastUtils.show(R.string.net_no);
                        listView.refreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadType == 0) {
                            hideLoading();
                            showLoadError();
                        } else {
                            ToastUtils.show(R.string.net_no);
                            listView.refreshComplete();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the list URL to RequestManager.cancel when the screen is destroyed.
        RequestManager.cancel(ApiUrls.getInstance().getMessageListUrl);
    }

    class NoticeAdapter extends RecyclerView.Adapter {

        /**
         * Stays null until the first list result arrives. getItemCount treats null as zero rows.
         */
        private List<Notice> notices;

        public List<Notice> getNotices() {
            return notices;
        }

        public void setNotices(List<Notice> notices) {
            this.notices = notices;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_mynotice, null);
            NoticeViewHolder vh = new NoticeViewHolder(v);
            return vh;
        }

        public class NoticeViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView contentView;
            TextView timeView;

            public NoticeViewHolder(View itemView) {
                super(itemView);
                contentView = (TextView) itemView.findViewById(R.id.ilmn_tv_content);
                nameView = (TextView) itemView.findViewById(R.id.ilmn_tv_name);
                timeView = (TextView) itemView.findViewById(R.id.ilmn_tv_timestamp);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            NoticeViewHolder holder = (NoticeViewHolder) viewHolder;
            // notice and i are captured by the listeners below, so each click acts on the data
            // bound to this row at bind time.
            final Notice notice = notices.get(i);
            holder.contentView.setText(notice.getContent());
            holder.nameView.setText(notice.getName());
            holder.timeView.setText(notice.getMessage_timestamp());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole Notice is passed as a Serializable extra under "noticeitem".
                    bundle.putSerializable("noticeitem", notice);
                    IntentUtils.startActivitySlideRightWithBundle(MyNoticeAcitivity.this, NoticeDetailActivity.class, bundle);
                    MyNoticeAcitivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The delete runs only from the confirm dialog's callback. Returning true
                    // consumes the long press, so a normal click does not also fire.
                    DialogUtils.showConfirmDialog(MyNoticeAcitivity.this, new DialogUtils.MaterialCallback() {
                        @Override
                        public void onAction(MaterialDialog dialog, DialogAction which) {
                            deleteNotice(notice.getNotice_id(), i);
                        }
                    });
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows, so the adapter can be attached before any data has
            // loaded.
            return notices == null ? 0 : notices.size();
        }
    }
}
