/*
 * Lists the user's students in a pull-to-refresh list and lets the user add or remove them. Each
 * time the screen starts, it loads from the server when a network is available and otherwise shows
 * a retry view. A full-screen load (type 0) reports through the progress, empty and error views,
 * while a refresh (type 1) reports through toasts. Every non-empty result replaces the students
 * field and builds a new StudentAdapter over it. removeStudent then deletes by position from that
 * same list once the server confirms. The add icon and the empty-state button both open an
 * attention dialog with the protocol text from the application config.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.adapter.StudentAdapter;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.NetworkUtil;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的学员
 *
 */
public class MyStudentsActivity extends BaseTitleActivity {
    private XRecyclerView recyclerView;
    private StudentAdapter studentAdapter;

    /**
     * Stays null until the first non-empty result. It holds the same list reference that was
     * handed to the current StudentAdapter.
     */
    private List<Student> students = null;
    private TextView emptyView = null;

    /**
     * This single manager is reused whenever a new adapter is attached after a load.
     */
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentlist);
        setTitleRes(R.string.str_mystudent);
        setRightIcon(R.drawable.ic_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast replaces the dialog only when exactly five students are loaded. With
                // any other count, or before any load, the add dialog opens.
                if (students != null && students.size() == 5) {
                    ToastUtils.show(getResources().getString(R.string.str_p_zd));
                } else {
                    DialogUtils.showAttentionDialog((Context) MyStudentsActivity.this, YZApplication.getInstance().getProtocolVersionConfig().tjxy_protocol);
                }
            }
        });
        setTitleBarBackground(R.color.title_orange);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        emptyView = (TextView) this.findViewById(R.id.tv_no_students);
        recyclerView = (XRecyclerView) this.findViewById(R.id.fc_rv_students);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        // Paging is disabled, so onLoadMore stays empty and only pull-to-refresh calls
        // loadStudents.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadStudents(1);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (NetworkUtil.isNetworkAvailable(this)) {
            loadStudents(0);
        } else {
            // With no network, the content view is shown and the retry view is then laid over it.
            // No request is made.
            showContent();
            showRetryView();
        }
    }

    private void showRetryView() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MyStudentsActivity.this)) {
                    loadStudents(0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }

            }
        });
    }

    private void showEmptyAdd() {
        // The empty state offers an add action that opens the same attention dialog as the
        // title-bar add icon.
        showEmptyWithAction("暂无学员", "添加", "学员", new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                DialogUtils.showAttentionDialog((Context) MyStudentsActivity.this, YZApplication.getInstance().getProtocolVersionConfig().tjxy_protocol);
            }
        });
    }

    private void showEmptyMessage(String msg) {
        showEmpty(msg, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(MyStudentsActivity.this)) {
                    loadStudents(0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    /**
     * headers2 and params2 are shared maps, so they are cleared and refilled here before posting.
     * "param" and "sign" are both derived from the finished headers2.
     */
    private void loadStudents(final int loadType) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        if (loadType == 0) {
            showProgress();
        }

        postRequestWithListener(ApiUrls.getInstance().getStudentsUrl, params2,
                new JsonResponseHandler(this, Student.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleStudentResponse((Student) data);
                    }

                    @Override
                    protected void onSuccess(final ArrayList data) {
                        // An empty result clears any previously shown students in place and
                        // notifies the adapter, so old rows disappear before the add prompt
                        // appears.
                        if (data == null || data.size() == 0) {
                            // students and studentAdapter are set together in the branch below, so
                            // a non-null students means an adapter already exists.
                            if (students != null) {
                                students.clear();
                                studentAdapter.notifyDataSetChanged();
                            }
                            recyclerView.refreshComplete();
                            showEmptyAdd();
                        } else {
                            emptyView.setVisibility(View.GONE);
                            showContent();
                        }
                        Logger.log("list i: " + data.toString());
                        if (data != null && !data.isEmpty()) {
                            // The list from the response becomes students and also backs a fresh
                            // StudentAdapter. Because a new adapter is attached, the old one is
                            // discarded.
                            students = data;
                            if (studentAdapter != null)
                                studentAdapter = null;
                            studentAdapter = new StudentAdapter(MyStudentsActivity.this, data);
                            // The layout manager is attached together with the adapter, since
                            // setupViews never sets one.
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(studentAdapter);
                            recyclerView.refreshComplete();
                        }
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                        // On a full load, a server message replaces the screen with an empty view
                        // whose retry reloads. On a refresh it is only shown as a toast.
                        if (loadType == 0) {
                            hideLoading();
                            showEmptyMessage(msg);
                        } else {
                            recyclerView.refreshComplete();
                            ToastUtils.show(msg);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // Failure follows the same split by loadType, but the toast uses the
                        // net_error string.
                        if (loadType == 0) {
                            hideLoading();
                            showRetryView();
                        } else {
                            recyclerView.refreshComplete();
                            ToastUtils.show(R.string.net_error);
                        }

                    }

                    protected void handleStudentResponse(Student student) {
                        recyclerView.refreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadType == 0) {
                            hideLoading();
                            showRetryView();
                        } else {
                            recyclerView.refreshComplete();
                            ToastUtils.show(R.string.net_error);
                        }
                    }
                });
    }

    /**
     * position must be the student's current index in students, because success removes the entry
     * at that index. The request has no separate error listener.
     */
    public void removeStudent(String studentId, final int position) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("student_id", studentId);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        // The removal response is parsed as a single String, which goes to handleRemoved. The
        // list-shaped callback stays empty.
        postRequest(ApiUrls.getInstance().deleteStudentUrl, params2, new JsonResponseHandler(this, String.class) {

            @Override
            protected void onSuccess(Serializable data) {
                handleRemoved((String) data);
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.show(msg);
            }

            @Override
            protected void onFailure(String msg) {
            }

            protected void handleRemoved(String message) {
                // Removal happens only after the server confirms. The adapter is notified
                // afterwards, so it redraws from the shortened list.
                students.remove(position);
                // Removing the last student switches to the empty add prompt. Otherwise the
                // separate empty text view is kept hidden.
                if (students.size() == 0) {
                    showEmptyAdd();
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                studentAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onSuccess(ArrayList data) {

            }
        });
    }
}
