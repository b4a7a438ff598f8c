/*
 * Shows dance types as a row of tabs above a pager that holds one page fragment per dance. On
 * first view creation, a worker thread fetches the dance list from the server and stores the
 * status code, message and list in fields. It then sends a message whose what value is the result
 * code to a main-thread handler, which builds the tab row and pager or shows a toast. Tab clicks
 * move the pager, pager scrolling moves a cursor image, and the back button opens MainActivity and
 * closes the host activity.
 */
package com.gardano.yzw.dances;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.city.CityChooseActivity;
import com.gardano.yzw.dances.util.DanceHomeListAdapter;
import com.telratix.lib.widget.HorizontalListView;
import com.gardano.yzw.dances.util.LogUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ralrefen.library.BaseFragment;
import com.telratix.lib.widget.NoScrollViewPaper;

@SuppressLint("ValidFragment")
public class FragmentCourses extends BaseFragment implements View.OnClickListener {


	/**
	 * Kept across view re-creation so the same inflated layout is reused; it is detached from any
	 * old parent before being returned.
	 */
	private View view;
	private TextView title;
	private ImageView ivCursor;//尾部线条
	private int currentindex = 0;//当前页面索引
	private int offset = 0;
	private int screenWidth = 0;
	/**
	 * Starts as half the screen width, then becomes screen width divided by the dance count once
	 * the tab row is built.
	 */
	private int screen1_2;// 每个标签所占的宽度
	public static final String EXTRA_CITY_NAME = "city";//切换城市的 key 值
	public static final int EXTRA_CITY_CODE = 0;
	private HorizontalListView mlvDances;
	private DanceHomeListAdapter maDances;
	private List<Dance> listDance;
	private ArrayList<Fragment> fragmentList;
	private Fragment fragment;
	private NoScrollViewPaper fthvp;
	/**
	 * Replaced by a 10-thread pool in every onCreateView and shut down and nulled in
	 * onDestroyView, so getDance must only run between those two calls.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private LinearLayout.LayoutParams lp;
	/**
	 * code, message, errcode and listDance are written on the worker thread and read by the
	 * handler after the message arrives, which orders the write before the read.
	 */
	private int code;// 状态码
	private String message;//消息msg
	private int errcode;
	private YZApplication yzapp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yzapp = YZApplication.getInstance();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_courses,
					null);
		}
		// A retained view may still be attached to the container from an earlier creation, and
		// adding a view that already has a parent throws.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		showTitle(view);
		initView(view);

		//创建线程池
		executorService = Executors.newFixedThreadPool(10);

		// A null list means no fetch has finished yet. A non-empty list from an earlier load
		// rebuilds the tabs without a request, and an empty one shows nothing.
		if(listDance == null){
			if(yzapp.isNetworkConnected(getActivity())){
				getDance();
			}else{
				// No network skips the request and reuses the handler's 555 branch to show the
				// no-network toast.
				Message m = new Message();
				m.what = 555;
				handler.sendMessage(m);
			}
		}else if(!listDance.isEmpty()){
			initDancesList(listDance);
			initPagerData(listDance);
			mlvDances.setVisibility(View.VISIBLE);
		}
		return view;
	}

	//从服务器得到所有舞种信息
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void getDance(){
		showProgressDialog();
		// A TreeMap keeps the parameters sorted by key before they are turned into the request
		// string and signature.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("token", YZApplication.getInstance().getToken());
		final String param = Util.getParams(maps);
		final String sign = Util.getSign(maps);
		executorService.submit(new Runnable() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
			@Override
			public void run() {
				// Gives the pool thread a Looper for the call, and it is quit at the end of run so
				// the reused thread does not keep one.
				Looper.prepare();
				HomeData hd = new HomeData();
				ReturnData<List<Dance>> rd = hd.getDance(param, sign);
				errcode = rd.getErrcode();
				Message m = new Message();
				// 555 only survives if the status code matches none of the values checked below,
				// since each match overwrites what.
				if(errcode == 555){
					m.what = 555;
				}
				code = Integer.parseInt(rd.getCode());
				message = rd.getMsg();
				// A null data field leaves any earlier list in place, so the handler may still
				// build tabs from it.
				if(rd.getData() != null){
					listDance = rd.getData();
				}
				if (code == 200) {
					m.what = 200;
				} else if (code == 401) {
					m.what = 401;
				} else if (code == 115) {
					m.what = 115;
				} else if (code == 97) {
					m.what = 97;
				} else if (code == 98) {
					m.what = 98;
				} else if (code == 99) {
					m.what = 99;
				}
				handler.sendMessage(m);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Looper.myLooper().quitSafely();
				}else{
					Looper.myLooper().quit();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.SystemOut("is in destroyview========================================");
		// Stopping the pool lets already-submitted requests finish, but their results still reach
		// the handler.
		if(executorService != null && !executorService.isShutdown()){
			executorService.shutdown();
			executorService = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Overwritten in initDancesList, so this half-width value only affects the cursor before
		// the dance list arrives.
		screen1_2 = screenWidth / 2;
		ivCursor = (ImageView) view.findViewById(R.id.fc_iv_cursor);
		ivCursor.setVisibility(View.GONE);
		setImageWidth();
		// Captures the params that setImageWidth just installed, so later margin changes apply to
		// the half-width cursor.
		lp = (LinearLayout.LayoutParams) ivCursor.getLayoutParams();//获取原先参数
		mlvDances = (HorizontalListView) view.findViewById(R.id.fc_hlv_dances);
		fthvp = (NoScrollViewPaper) view.findViewById(R.id.fc_vp);
		mlvDances.setVisibility(View.GONE);
	}

	private void initDancesList(List<Dance> list) {
		DisplayMetrics dm = new DisplayMetrics();
		if (getActivity() != null) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		screenWidth = dm.widthPixels;
		// Assumes a non-empty list; both callers check isEmpty first, since zero would divide by
		// zero.
		screen1_2 = screenWidth / list.size();

		int width = screenWidth / list.size();
		// Passed as the adapter's initially selected index. Clicking a tab then replaces it with
		// the clicked position.
		int selectdanceid = 1;
		maDances = new DanceHomeListAdapter(getActivity(), list, selectdanceid, width);
		mlvDances.setAdapter(maDances);
		mlvDances.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//设置listview选中指定的item
				maDances.setSelectIndex(position);
				maDances.notifyDataSetChanged();
				// Tab position and page index match because both lists are built from the same
				// dance list in the same order.
				fthvp.setCurrentItem(position);
			}
		});
	}

	private void initPagerData(List<Dance> listDance) {
		fragmentList = new ArrayList<>();
		for (int i = 0; i < listDance.size(); i++) {
			// Each page gets its dance id and name through the constructor, in list order.
			fragment = new TabDanceChinaFragmentNew(listDance.get(i).getDance_id(), listDance.get(i).getName());
			fragmentList.add(fragment);
		}
		fthvp.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragmentList));
		fthvp.setCurrentItem(0);
		fthvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Example: screen 1080 with 4 dances gives screen1_2 = 270, and the cursor width
				// set in setImageWidth is 540, so offset = (270 - 540) / 2 = -135.
				offset = (screen1_2 - ivCursor.getLayoutParams().width) / 2;
				if (position == 0) {
					// On page 0, dragging 400 pixels gives leftMargin = 200 + offset. Positions
					// above 1 leave the margin unchanged.
					lp.leftMargin = positionOffsetPixels / 2 + offset;
				} else if (position == 1) {
					lp.leftMargin = positionOffsetPixels / 2 + screen1_2 + offset;
				}
				ivCursor.setLayoutParams(lp);
				currentindex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	private void setImageWidth() {
		// Copying through MarginLayoutParams with zero margins drops any margins from the layout
		// file before the width is set.
		ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(ivCursor.getLayoutParams());
		margin9.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(margin9);
		layoutParams9.width = screenWidth / 2;
		ivCursor.setLayoutParams(layoutParams9);

	}

	private void showTitle(View view) {
		title = (TextView) view.findViewById(R.id.yzab_tv_title);
		title.setText("舞蹈课程");
		view.findViewById(R.id.yzab_iv_back)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			// Only the back icon gets this listener in showTitle, so this case runs only if
			// another view sets this fragment as its listener.
			case R.id.ab_rl_right_text://选择城市按钮
						Intent intent = new Intent(getActivity(), CityChooseActivity.class);
						intent.putExtra(EXTRA_CITY_NAME, EXTRA_CITY_CODE);
						startActivity(intent);//跳转界面
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);//activit跳转动画;
					break;
			case R.id.yzab_iv_back://返回键
						// Starts MainActivity and finishes the host activity, with a slide-back
						// animation.
						getActivity().startActivity(new Intent(getActivity(), MainActivity.class));//跳转界面
						getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						getActivity().finish();
					break;
			}
	}
	/**
	 * 用来接收线程间的数据
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case dismisses the progress dialog shown by getDance, so every what value sent
			// from the worker must map to a case here or the dialog stays up.
			switch (msg.what) {
				case 97:
				case 98:
				case 99:
					dismissDialog();
					ToastUtils.show(message);
					break;
				case 115:
					dismissDialog();
					ToastUtils.show("您的账户已失效，请重新登录！");
					// Clearing the stored user on code 115 forces a fresh login.
					YZApplication.getInstance().updateUser(null);
					break;
				case 200:
					dismissDialog();
					// Saved before the null and empty checks, so a null or empty list is passed on
					// to saveDance as it is.
					yzapp.saveDance(listDance);
					if (listDance != null) {
						if (!listDance.isEmpty()) {
							initDancesList(listDance);
							initPagerData(listDance);
							mlvDances.setVisibility(View.VISIBLE);
						} else {
							ToastUtils.show("没有舞种");
							mlvDances.setVisibility(View.GONE);
						}
					} else {
						mlvDances.setVisibility(View.GONE);
					}
					break;
				case 401:
					dismissDialog();
					break;
				case 402:
					dismissDialog();
					ToastUtils.show(message);
					break;
				case 555://网络不好
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					break;
				case 2005:
					dismissDialog();
					break;
			}
		}
	};
}
