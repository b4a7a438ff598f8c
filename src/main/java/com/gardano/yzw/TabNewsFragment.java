/*
 * Shows a paged news list in a pull-to-refresh ListView and opens a detail screen for a tapped
 * item. getNews builds a request from the token and a page number and fetches it on a new thread.
 * That thread merges the result into the shared list and start fields, then sends the handler a
 * Message whose what is the reply code. The handler rebuilds the adapter, ends the refresh
 * animation and turns off pull-up once start is -1. Pull-down clears list and restarts at page 1,
 * while pull-up asks for the page held in start.
 */
package com.gardano.yzw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.MainActivity;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.dances.util.LogUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.News;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.library.BaseFragment;
import com.telratix.lib.widget.CircleImageView;

public class TabNewsFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;
    private ListView listview;
    private TextView title;
    private NewsListAdapter adapter;
    private YZApplication yzapp;
    private UserBean user;
    /**
     * These three fields are written by the worker thread in getNews before it sends its message;
     * errcode 555 and code decide the message type.
     */
    private int errcode;
    private int code;
    private String message;
    /**
     * Holds a later page just fetched, before it is merged into list.
     */
    private List<News> sublist;
    /**
     * Every page loaded since the last pull-down, in request order. Null means the next reply is
     * taken as page one and replaces the list rather than extending it.
     */
    private List<News> list;
    /**
     * Next page number to request. It starts at 1 and goes up after each non-empty page. It
     * becomes -1 when a successful reply has no data or an empty later page, and the handler turns
     * -1 back into 1 after disabling pull-up.
     */
    private int start = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user is filled only when someone is logged in and stays null otherwise.
        yzapp = YZApplication.getInstance();
        if(yzapp.isLogin()) {
            user = yzapp.getLoggedInUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_news, null);

        showTitle(view);
        // Loads the page held in start, which is 1 unless earlier replies have moved it.
        getNews(start);
        pullRefresh(view);
        itemClick();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog opened by getNews in case no reply has dismissed it yet.
        dismissDialog();
    }

    private void showTitle(View view) {
        title = (TextView) view.findViewById(R.id.ab_tv_center);
        title.setText("发现");
        view.findViewById(R.id.ab_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to MainActivity with a left slide and finishes the host activity.
                // overridePendingTransition follows startActivity so that it applies to this
                // switch.
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                getActivity().finish();
            }
        });
    }

    private void pullRefresh(View view) {
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.ftn_lv_news);
        listview = mPullRefreshListView.getRefreshableView();

        // BOTH allows pull-down to reload and pull-up to load more; the handler narrows this to
        // PULL_FROM_START when paging ends.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) selects only the end loading layout, so these three
        // labels apply to pull-up only.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));// 上拉刷新
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getRefreshTime());
                // 是否是刷新操作（即为下拉刷新）
                if(mPullRefreshListView.isHeaderShown()) {
                    // Clearing list before the request makes the page-1 reply replace the old
                    // items instead of being appended to them.
                    list = null;
                    start = 1;
                    getNews(1);
                }
                // （即为上拉加载更多）
                else if(mPullRefreshListView.isFooterShown()) {
                    // Once the handler has seen start at -1 it switches to PULL_FROM_START.
                    // Pull-up stays off until another reply sets the mode back to BOTH.
                    getNews(start);
                }
            }
        });
    }

    private void itemClick() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), NewsDetailActivity.class);
                // The item is taken from the AdapterView's adapter rather than the list field, so
                // it matches the adapter being shown.
                News m = (News) parent.getItemAtPosition(position);
                // The tapped News object is handed to NewsDetailActivity under the key news.
                i.putExtra("news", m);
                LogUtils.SystemOut("tab1fragment++++  "+parent.getItemAtPosition(position).toString());
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    private void getNews(int pageNum) {
        // A TreeMap keeps the keys sorted, so Util.getParams and Util.getSign both see page_num
        // before token, in the same order.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("page_num", String.valueOf(pageNum));
        final String param = Util.getParams(map);
        final String sign = Util.getSign(map);

        // Every branch of the handler calls dismissDialog, which closes this dialog when the reply
        // arrives.
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserData ud = new UserData();
                ReturnData<List<News>> rd = ud.getNews(param, sign);
                Message msg = new Message();
                // If errcode is 555, what starts at 555 but is overwritten when code matches one
                // of the values checked below.
                errcode = rd.getErrcode();
                if (errcode == 555) {
                    msg.what = 555;
                }
                // code falls back to 0 when the reply has none, and 0 matches no branch below.
                code = 0;
                if(rd.getCode() != null) {
                    code = Integer.parseInt(rd.getCode());
                }
                message = rd.getMsg();
                if(rd.getData() != null) {
                    // Example: after a pull-down list is null, so page 1 with 10 items becomes
                    // list and start goes from 1 to 2. Page 2 with 5 items gives a 15-item merged
                    // list and start 3. An empty page 3 sets start to -1.
                    if(list == null) {
                        // An empty first page still counts as page one: list becomes an empty list
                        // and start still goes up.
                        list = rd.getData();
                        start++;
                    } else {
                        sublist = rd.getData();
                        if(!sublist.isEmpty()) {
                            // The merge builds a new list, so the list held by the current adapter
                            // stays unchanged until the handler installs a new adapter.
                            List<News> merged = new ArrayList<News>(list);
                            merged.addAll(sublist);
                            list = merged;
                            start++;
                        } else {
                            start = -1;
                        }
                    }
                    LogUtils.SystemOut("data is not null: "+start);
                } else {
                    // A successful response without data also ends paging.
                    if(code == 200) {
                        start = -1;
                    }
                    LogUtils.SystemOut("data is null: "+start);
                }
                LogUtils.SystemOut("start value: "+start);
                // When code matches none of these values and errcode is not 555, what stays 0 and
                // the handler's default branch only ends the loading state.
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
                // All shared fields are written before this send, and the handler reads them when
                // it processes the message.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Runs the UI side of each reply, switching on the what value chosen in getNews.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    dismissDialog();
                    if (list != null) {
                        // A new adapter wrapping the whole accumulated list is built on each
                        // successful reply.
                        adapter = new NewsListAdapter(getActivity(), list);
                        adapter.notifyDataSetChanged();
                        listview.setAdapter(adapter);
                    }
                    // Only this branch reacts to the -1 end marker.
                    if(start == -1) {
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
                    // After clearing the stored user, this requests the same page number in start
                    // again, with whatever token YZApplication now returns.
                    ToastUtils.show("您的账户已失效，请重新登录！");
                    YZApplication.getInstance().updateUser(null);
                    getNews(start);
                    break;
                case 555:
                    dismissDialog();
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // 555 arrives here only when code matched none of the listed values.
                    ToastUtils.show(R.string.net_error_no_net);
                    break;
                case 101:
                case 97:
                case 98:
                case 99:
                    dismissDialog();
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                // Reached when what is 0, for example for a code not listed above.
                default:
                    dismissDialog();
                    mPullRefreshListView.onRefreshComplete();
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
            }
        }
    };

    /**
     * Keeps the list it is given, not a copy, and shows one row per News.
     */
    private class NewsListAdapter extends BaseAdapter {
        private Context context;
        private List<News> list;

        public NewsListAdapter(Context context, List<News> list) {
            this.context = context;
            this.list = list;
            LogUtils.SystemOut("adapter");
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // A new row is inflated on every call instead of reusing convertView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.in_tv_name);
            holder.ivIcon = (CircleImageView) convertView.findViewById(R.id.in_iv_logo);
            News m = list.get(position);
            holder.tvName.setText(m.getTitle());
            // ImgLoadUtil loads the image from the item's URL into the circular icon.
            ImgLoadUtil.setImageUrl(m.getImage_url(), holder.ivIcon);
            convertView.setTag(holder);
            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            CircleImageView ivIcon;
        }
    }
}
