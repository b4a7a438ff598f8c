/*
 * The home tab loads the dance list, either from the application cache or from a background
 * request. The request thread writes its results into fields and posts a Message whose what code
 * routes through the handler on the main thread. There, code 200 caches the list and renames the
 * two tabs. The view holds a two-page NoScrollViewPaper with a cursor image half the screen wide;
 * page scrolling moves the cursor under the tabs and recolours them. The title bar, including the
 * current city, is rebuilt on every resume.
 */
package com.gardano.yzw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.city.CityChooseActivity;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.main.TabDanceChinaFragment;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.fragment.FragmentListAdapter;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.library.BaseFragment;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.NoScrollViewPaper;

@SuppressLint("ValidFragment")
public class TabHomeFragment extends BaseFragment implements View.OnClickListener {
	private TextView tabDanceChina, tabDanceLading;
	// 2.定义一个ImageView显示动画
	private ImageView ivCursor;
	// 3.定义一个偏移量，这个是相对于左上角的横坐标，用来移动图片用
	private int offset = 0;
	// 4.定义一个当前的编号，从0开始
	private int currentindex = 0;
	// 5.使用一个LinearLayout.LayoutParams用来设置图片的偏移
	private LinearLayout.LayoutParams lp;
	// 6.屏幕宽度
	private int screenWidth = 0;
	private int screen1_2 = 0;

	private NoScrollViewPaper fthvp;

	private ArrayList<Fragment> fragmentList;
	private Fragment fragment;

	private ImageView ivSetting;
	private TextView title;
	private TextView tvCity;

	public static final String EXTRA_CITY_NAME = "city";
	public static final int EXTRA_CITY_CODE = 0;

	private UserBean user;
	private YZApplication yzapp;
	/**
	 * Static, so every instance of this fragment shares one list; the worker thread writes it and
	 * the handler reads it.
	 */
	private static List<Dance> listDance;
	private int errcode, code;
	private String message;
	private View view;
	private RelativeLayout rlTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yzapp = YZApplication.getInstance();
		user = yzapp.getLoggedInUser();
		if (yzapp.hasDance()) {
			listDance = yzapp.getDance();
		} else {
			if (yzapp.isNetworkConnected(getActivity())) {
				getDance();
			} else {
				// The offline path goes through the same handler as the network path, so the
				// no-network toast appears from handleMessage once the queue reaches it, not
				// synchronously here.
				Message m = new Message();
				m.what = 555;
				handler.sendMessage(m);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		System.out.println("onCreateView");
		view = inflater.inflate(R.layout.fragment_tab_home, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showTitle(view);
	}

	private void getDance() {
		showProgressDialog();
		Map<String, String> maps = new TreeMap<String, String>();
		// With no logged-in user the id sent is 0; appending "" turns the number into the string
		// value the map needs.
		maps.put("user_id", (user != null ? user.getUser_id() : 0) + "");
		final String param = Util.getParams(maps);
		final String sign = Util.getSign(maps);
		// The request runs off the main thread. Results reach the UI only through the Message
		// posted to handler, whose handleMessage runs on the thread that created the fragment.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData<List<Dance>> rd = hd.getDance(param, sign);
				errcode = rd.getErrcode();
				Message m = new Message();
				// An errcode of 555 is overridden if the code below matches a known value. If
				// neither matches, what stays 0 and the handler's default branch does nothing,
				// leaving the progress dialog shown.
				if (errcode == 555) {
					m.what = 555;
				}
				// A null code becomes 0. A non-numeric code makes parseInt throw on this worker
				// thread, so no message is sent.
				code = rd.getCode() != null ? Integer.parseInt(rd.getCode()) : 0;
				message = rd.getMsg();
				listDance = rd.getData();
				if (code == 200) {
					m.what = 200;
				} else if (code == 401) {
					m.what = 401;
				} else if (code == 97) {
					m.what = 97;
				} else if (code == 98) {
					m.what = 98;
				} else if (code == 99) {
					m.what = 99;
				}
				handler.sendMessage(m);
			}
		}).start();
	}

	private void initView(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The width fields must be set before setImageWidth runs, because it sizes the cursor from
		// screenWidth. lp is fetched afterwards so that it is the params object setImageWidth
		// installed, which the scroll listener later mutates. For a 1080 px screen, screen1_2 is
		// 540, the width of one tab slot.
		screen1_2 = screenWidth / 2;
		// 1.给ImageView初始化
		ivCursor = (ImageView) view.findViewById(R.id.fth_iv_cursor);
		// 设置ImageView的宽度
		setImageWidth();
		// 给lp初始化
		lp = (LinearLayout.LayoutParams) ivCursor.getLayoutParams();

		// 初始化Tab
		tabDanceChina = (TextView) view.findViewById(R.id.fth_tab_dance_china);
		tabDanceLading = (TextView) view
				.findViewById(R.id.fth_tab_dance_lading);
		tabDanceChina.setOnClickListener(this);
		tabDanceLading.setOnClickListener(this);

		initViewPager(view);
		view.findViewById(R.id.ab_rl_right_text).setOnClickListener(this);
	}

	// 初始化viewPager
	private void initViewPager(View view) {
		fthvp = (NoScrollViewPaper) view.findViewById(R.id.fth_vp);

		fragmentList = new ArrayList<Fragment>();
		// The pages are created in the same order the tab clicks select them: index 0 gets "1" and
		// index 1 gets "2". Those values match the dance ids 1 and 2 that the handler uses to
		// rename the tabs.
		fragment = new TabDanceChinaFragment("1");
		fragmentList.add(fragment);
		Fragment fragment1 = new TabDanceChinaFragment("2");
		fragmentList.add(fragment1);
		fthvp.setAdapter(new FragmentListAdapter(getChildFragmentManager(),
				fragmentList));
		fthvp.setCurrentItem(0);

		fthvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The offset centres the cursor inside its half-screen slot. The cursor is set to
				// screenWidth/2, so it normally comes out 0. For example, a 1080 px screen with a
				// 540 px cursor gives (540 - 540) / 2 = 0.
				offset = (screen1_2 - ivCursor.getLayoutParams().width) / 2;
				if (position == 0) {
					// Halving the pixel offset makes a full-width swipe move the cursor one
					// half-screen slot. Halfway from page 0 on a 1080 px pager, 540 / 2 + 0 = 270.
					lp.leftMargin = positionOffsetPixels / 2 + offset;
				} else if (position == 1) {
					lp.leftMargin = positionOffsetPixels / 2 + screen1_2 + offset;
				}
				ivCursor.setLayoutParams(lp);
				// The index is updated on every scroll callback rather than in onPageSelected, so
				// the tab colours switch as soon as the reported position changes.
				currentindex = position;
				setTextColor();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 设置图片的宽度
	private void setImageWidth() {
		// A fresh LinearLayout.LayoutParams is built from a copy of the cursor's current size with
		// all margins zeroed. Its width is then forced to half the screen, so the cursor starts
		// flush left.
		ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(
				ivCursor.getLayoutParams());
		margin9.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(
				margin9);
		layoutParams9.width = screenWidth / 2;
		ivCursor.setLayoutParams(layoutParams9);
	}

	private void setTextColor() {
		if (currentindex == 0) {
			tabDanceLading.setTextColor(getColor(android.R.color.black));
			tabDanceChina.setTextColor(getColor(R.color.orange));
		} else if (currentindex == 1) {
			tabDanceChina.setTextColor(getColor(android.R.color.black));
			tabDanceLading.setTextColor(getColor(R.color.orange));
		}
	}

	/**
	 * The colour is resolved through the host activity, so this may only be called while the
	 * fragment is attached.
	 */
	private int getColor(int colorId) {
		return getActivity().getResources().getColor(colorId);
	}

	private void showTitle(View view) {
		// Reading the city on each resume means a city picked in CityChooseActivity shows on
		// return. A null city displays "北京".
		String curcity = yzapp.getCurrentCity();

		title = (TextView) view.findViewById(R.id.ab_tv_center);
		title.setTextColor(getResources().getColor(android.R.color.white));
		title.setText("艺籽网");
		view.findViewById(R.id.ab_rl_right).setVisibility(View.VISIBLE);
		tvCity = ((TextView) view.findViewById(R.id.ab_rl_right_text));
		tvCity.setVisibility(View.VISIBLE);
		tvCity.setTextColor(getResources().getColor(android.R.color.white));
		tvCity.setText(curcity == null ? "北京" : curcity);
		view.findViewById(R.id.ab_iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fth_tab_dance_china:
			fthvp.setCurrentItem(0);
			break;
		case R.id.fth_tab_dance_lading:
			fthvp.setCurrentItem(1);
			break;
		case R.id.ab_rl_right_text:
			// 选择城市
			Intent i = new Intent(getActivity(), CityChooseActivity.class);
			// The extra is the int constant 0 stored under the key "city".
			i.putExtra(EXTRA_CITY_NAME, EXTRA_CITY_CODE);
			startActivity(i);
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment,
	 * which lets handleMessage touch views. Codes 97, 98, 99 and 402 toast the server message.
	 * Codes 401 and 2005 only dismiss the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 97:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 98:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 99:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 200:
				dismissDialog();
				// The list is saved even when it is null. Only the tab renaming below is guarded
				// against null.
				yzapp.saveDance(listDance);
				if (listDance != null) {
					for (int i = 0; i < listDance.size(); i++) {
						// The dance id must parse as an integer, or parseInt throws here. Ids
						// other than 1 and 2 leave both tabs unchanged.
						int type = Integer.parseInt(listDance.get(i)
								.getDance_id());
						if (type == 1) {
							tabDanceChina.setText(listDance.get(i).getName());
						} else if (type == 2) {
							tabDanceLading.setText(listDance.get(i).getName());
						}
					}
				}
				break;
			case 401:
				dismissDialog();
				break;
			case 402:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 2005:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};
}
