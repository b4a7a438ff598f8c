/*
 * Shows a paged teacher list in a pull-to-refresh ListView and opens TeacherDetailActivity for a
 * tapped row. getTeachData checks the network first. With no network it sends 555 straight to the
 * handler; otherwise it calls getTeachList, which fetches a page on a new thread and posts the
 * reply back to the handler's thread. There the reply is dropped if a newer request has started,
 * or it updates list, start, code and message and sends a Message whose what is the reply code.
 * handleMessage then rebuilds the adapter, shows any server message, sets the refresh mode, and
 * turns off pull-up once start is -1.
 */
package com.gardano.yzw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.MainActivity;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.TeacherData;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.teacher.TeacherDetailActivity;
import com.gardano.yzw.teacher.TeacherListAdapter;
import com.gardano.yzw.util.Util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.library.BaseFragment;
import com.telratix.lib.util.ToastUtils;

public class TabTeachFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private TextView title;
    private YZApplication yzapp;
    private UserBean user;
    private int errcode;
    private int code;
    private String message;
    private List<Teacher> sublist;
    /**
     * Pages gathered since the last pull-down. Null makes the next accepted reply start a new
     * list.
     */
    private List<Teacher> list;
    private TeacherListAdapter adapter;
    /**
     * Next page number to request. -1 marks the end of paging until the handler sets it back to 1.
     */
    private int start = 1;
    /**
     * Number of the latest request. Replies to earlier requests are dropped.
     */
    private int requestSeq;
    /**
     * Kept so onResume can set up the title bar on the inflated layout each time the fragment
     * resumes.
     */
    private View view;
    private TextView city;
    private Teacher teacher = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yzapp = YZApplication.getInstance();
        if(yzapp.isLogin()) {
            user = yzapp.getLoggedInUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_teach, null);

        // pullRefresh runs first, so mPullRefreshListView exists before any handler message,
        // including the 555 sent at once when there is no network.
        pullRefresh(view);
        getTeachData(start);
        itemClick();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title text and back button are set again on every resume, using the view stored in
        // onCreateView.
        showTitle(view);
    }

    private void showTitle(View view) {
        title = (TextView) view.findViewById(R.id.ab_tv_center);
        title.setText("教师");
        view.findViewById(R.id.ab_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                getActivity().finish();
            }
        });
    }

    private void pullRefresh(View view) {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.ftt_lv_teacher);
        listview = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));// 上拉刷新
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getRefreshTime());

                // 是否是刷新操作（即为下拉刷新）
                if(mPullRefreshListView.isHeaderShown()) {
                    // Reset before the request so the page-1 reply replaces the list instead of
                    // extending it.
                    start = 1;
                    list = null;
                    getTeachData(1);
                }
                // （即为上拉加载更多）
                else if(mPullRefreshListView.isFooterShown()){
                    // Asks for the page in start. After the end the mode is PULL_FROM_START, so
                    // this branch is not reached until a reply restores BOTH.
                    getTeachData(start);
                }
            }
        });
    }

    private void itemClick() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), TeacherDetailActivity.class);
                Teacher tt = (Teacher) parent.getItemAtPosition(position);
                i.putExtra("teacher_detail", tt);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * The parameter start shadows the field, so the page passed in is the page requested.
     */
    private void getTeachData(int start) {
        if (yzapp.isNetworkConnected(getActivity())) {
            getTeachList(start);
        } else {
            Message m = new Message();
            // With no network neither a thread nor a dialog is started. The handler's 555 branch
            // still calls dismissDialog and ends the refresh animation.
            m.what = 555;
            handler.sendMessage(m);
        }
    }

    private void getTeachList(int pageNum) {
        // TreeMap key order puts page_num before token for both Util.getParams and Util.getSign.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("page_num", String.valueOf(pageNum));
        final String param = Util.getParams(map);
        final String sign = Util.getSign(map);


        showProgressDialog();
        // Example: if requestSeq is 2, this request gets 3. If a pull-down starts request 4 before
        // it answers, the reply for 3 is dropped at the check below.
        final int seq = ++requestSeq;

        new Thread(new Runnable() {
            @Override
            public void run() {
                TeacherData td = new TeacherData();
                final ReturnData<List<Teacher>> rd = td.getTeacherList(param, sign);
                // Posting back through the handler means the seq check and the updates to list,
                // start, code and message all run on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != requestSeq) {
                            // A dropped reply sends no message, so the dialog and refresh
                            // animation are left for the newer request's reply to close.
                            return;
                        }
                        errcode = rd.getErrcode();
                        Message msg = new Message();
                        // A 555 errcode survives only if code matches none of the values below.
                        // Otherwise what stays 0 and the handler only ends the loading state.
                        if (errcode == 555) {
                            msg.what = 555;
                        }
                        if(rd.getCode() != null) {
                            code = Integer.parseInt(rd.getCode());
                        } else {
                            code = 0;
                        }
                        message = rd.getMsg();
                        // Null data with code 200, or an empty page after the first, sets start to -1
                        // to mark the end.
                        if(rd.getData() != null) {
                            // Example: page 1 with 10 items becomes list and start goes to 2. Page
                            // 2 with 6 items is appended in place, giving 16 items and start 3.
                            if(list == null) {
                                list = rd.getData();
                                start++;
                            } else {
                                sublist = rd.getData();
                                if(!sublist.isEmpty()) {
                                    // addAll changes the same list object the current adapter
                                    // holds; the handler then wraps it in a new adapter.
                                    list.addAll(sublist);
                                    start++;
                                }
                                else
                                    start = -1;
                            }
                        } else if(code == 200) {
                            start = -1;
                        }
                        if(code == 200) {
                            msg.what = 200;
                        } else if(code == 101) {
                            msg.what = 101;
                        } else if(code == 115) {
                            msg.what = 115;
                        } else if(code == 97) {
                            msg.what = 97;
                        } else if(code == 98) {
                            msg.what = 98;
                        } else if(code == 99) {
                            msg.what = 99;
                        }
                        // This second hop means handleMessage runs as a separate, later message,
                        // after these fields are set.
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Handles each accepted reply, or the no-network signal, by its what value.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    dismissDialog();
                    if (list != null) {
                        adapter = new TeacherListAdapter(getActivity(), list);
                        adapter.notifyDataSetChanged();
                        listview.setAdapter(adapter);
                    }
                    if(start == -1) {
                        // The end marker is consumed here, and pull-up is removed with
                        // PULL_FROM_START.
                        start = 1;
                        ToastUtils.show("没有更多数据！");
                        mPullRefreshListView.onRefreshComplete();
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mPullRefreshListView.onRefreshComplete();
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case 115:
                    dismissDialog();
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // Code 115 asks the user to log in again through a dialog from Util, rather
                    // than retrying the request.
                    new Util().showLoginDialogClose(getActivity());
                    break;
                case 1017:
                    dismissDialog();
                    // Shows the text that the last accepted reply stored in message.
                    ToastUtils.show(message);
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                case 555:
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    dismissDialog();
                    ToastUtils.show(R.string.net_error_no_net);
                    break;
                case 101:
                    dismissDialog();
                    // Code 101 shows the server's own message text.
                    ToastUtils.show(message);
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                case 97:
                case 98:
                case 99:
                    dismissDialog();
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                case 2007:
                    dismissDialog();
                    // Opens the detail screen only when the teacher field holds a value, using the
                    // same extra key as a row tap.
                    if (teacher != null) {
                        Intent i = new Intent(getActivity(), TeacherDetailActivity.class);
                        i.putExtra("teacher_detail", teacher);
                        Log.e("获取成功！", teacher.toString());
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                default:
                    dismissDialog();
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still open from getTeachList.
        dismissDialog();
    }

}
