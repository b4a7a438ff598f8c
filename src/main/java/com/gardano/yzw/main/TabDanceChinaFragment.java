/*
 * Lists the courses for one dance id under a banner carousel. onCreateView builds the
 * pull-to-refresh list with the banner header and starts a load; pulling either end starts the
 * same load. Offline, the load posts 555 at once; otherwise a background thread fetches signed
 * data, stores it in sd and posts a message carrying the outcome. The main-thread handler ends the
 * refresh in every case and, on 200, binds the banners and the course list. Tapping a course opens
 * course detail with its id and title; tapping a banner opens the image viewer at that banner.
 */
package com.gardano.yzw.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.PageIndicator;
import com.gardano.yzw.R;
import com.gardano.yzw.ui.activity.dances.CourseDetailActivity;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.Banner;
import com.gardano.yzw.model.Banners;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.SecondData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.library.BaseFragment;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;
import org.ralrefen.library.view.MyViewPager;

@SuppressLint("ValidFragment")
public class TabDanceChinaFragment extends BaseFragment {

	/**
	 * Read once in onCreate and null when nobody is logged in; getCourseList then sends "0" as the
	 * user id.
	 */
	private UserBean user;
	private Context context;
	
	private MyViewPager mBannerViewPager;
	private PageIndicator mBannerInicator;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private YZApplication yzapp;
	/**
	 * Never added to the layout; it only drives the page indicator, which onPageSelected moves to
	 * the carousel position modulo the banner count.
	 */
	private ViewPager pager;
	private int errcode, code;
	private SecondData sd;
	private String message,danceId;

	public TabDanceChinaFragment(){}
	/**
	 * The dance id comes only through this constructor, so a fragment the system recreates with
	 * the no-argument constructor has danceId null.
	 */
	public TabDanceChinaFragment(String danceId){
		this();
		this.danceId=danceId;
	}
	
	/**
	 * Shared end of every failed load: hides the dialog, stops the refresh animation and
	 * re-enables pulling at both ends.
	 */
	private void refreshData() {
		dismissDialog();
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yzapp = YZApplication.getInstance();
		user = yzapp.getLoggedInUser();
		pager = new ViewPager(getActivity());
		context = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dance_china, null);
		initView(view);
		// Loading starts after initView, because every handler case calls methods on
		// mPullToRefreshListView.
		getCourseData();
		return view;
	}

	private void getCourseData() {
		if(yzapp.isNetworkConnected(getActivity())){
			getCourseList();
		}else{
			Message m=new Message();
			// The offline path shows no dialog and posts 555 directly, so the handler only ends
			// the refresh and shows the no-network toast.
			m.what=555;
			handler.sendMessage(m);
		}
	}

	/**
	 * 获取课程列表
	 */
	private void getCourseList(){
		showProgressDialog();
		Map<String, String> maps =new TreeMap<String, String>();
		// The sorted map gives dance_id before user_id, so params and sign are built in a fixed
		// order.
		maps.put("user_id", user!=null?user.getUser_id():String.valueOf(0));
		maps.put("dance_id", danceId);
		final String param = Util.getParams(maps);
		final String sign = Util.getSign(maps);
		new Thread(new Runnable() {
			public void run() {
				HomeData hd=new HomeData();
				ReturnData<SecondData> rd=hd.getCourseList(param,sign);
				Message m=new Message();
				errcode = rd.getErrcode();
				if(rd.getCode() != null)
					code = Integer.parseInt(rd.getCode());
				message = rd.getMsg();		
				sd=rd.getData();
				// A network error (errcode 555) comes first; otherwise the code decides what.
				if(errcode == 555){
					m.what = 555;
				}else if(code == 200){
					m.what=200;
				}else if(code == 402){
					m.what = 402;
				}else if(code == 97){
					m.what = 97;
				}else if(code == 98){
					m.what = 98;
				}else if(code == 99){
					m.what = 99;
				}
				handler.sendMessage(m);
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				if(sd != null){
					List<Banner> listbanner = sd.getBanners();
					bindBannerData(listbanner);
					showListView();
				}
				// Refresh ends here even when sd is null, so a successful empty response still
				// stops the spinner.
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case 402:
				refreshData();;
				break;
			case 101:
				refreshData();
				break;
			case 97:
				refreshData();
				break;
			case 98:
				refreshData();
				break;
			case 99:
				refreshData();
				break;
			case 555:
				dismissDialog();
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				ToastUtils.show(R.string.net_error_no_net);
				break;
			default:
				refreshData();
				break;
			}
		}
	};


	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fdc_lv_dance);
		mPullToRefreshListView.scrollTo(0, 0);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Proxy (false, true) sets labels only for the pull-up end; both ends reload the whole
		// list rather than adding a page.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getRefreshTime());
				getCourseData();
			}
		});
		// The inner ListView is where the banner header and the course adapter go.
		listView = mPullToRefreshListView.getRefreshableView();
		
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_lunbotu, null);
		mBannerViewPager = (MyViewPager) headerView.findViewById(R.id.viewpager_banner);
		mBannerInicator = (PageIndicator) headerView.findViewById(R.id.indicator_banner);
		// The banner header takes position 0, so course rows are shifted by one: tapping the first
		// course gives position 1, and getItemAtPosition(1) returns list item 0.
		listView.addHeaderView(headerView);
	}

	/* 课程的listview */
	private void showListView() {
		if(sd!=null){
			// Each successful load replaces the adapter with a new one over the fresh course list.
			listView.setAdapter(new ListCourseAdapter(context, sd.getCourses()));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), CourseDetailActivity.class);
				Courses c = (Courses) parent.getItemAtPosition(position);
				// header rows carry no course
				if(c == null){
					return;
				}
				String cid = c.getCourse_id();
				String title = c.getName();
				i.putExtra("coursedetail_id", cid);
				i.putExtra("coursedetail_title", title);
				startActivity(i);
			}
		});
	}

	/* 绑定轮播图 */
	private void bindBannerData(final List<Banner> banners) {
		// The old carousel adapter is cleared before new banners are bound.
		mBannerViewPager.setAdapter(null);
		// This adapter only reports the banner count for the indicator; it builds no pages, so
		// isViewFromObject always returns false.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return false;
			}
			@Override
			public int getCount() {
				return banners.size();
			}
		});
		mBannerInicator.setViewPager(pager);
		mBannerViewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Folds the endless carousel position onto a real page: with 3 banners, position
				// 2001 becomes indicator page 0.
				pager.setCurrentItem(position % banners.size());
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		PosterPagerAdapter pagerAdapter = new PosterPagerAdapter(
				getActivity(), banners);
		mBannerViewPager.setAdapter(pagerAdapter);
		// Starting at 2000 leaves room to swipe backward and keeps positions 0 and 1, which yield
		// no page when there are several banners, far behind; with 3 banners it opens on the third
		// banner (2000 % 3 = 2).
		mBannerViewPager.setCurrentItem(2000, 1);
		mBannerViewPager.startAutoFlowTimer();
	}
	
	/**
	 * Binds each course's name, introduction and logo into a recycled row.
	 */
	private class ListCourseAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<Courses> list;

		public ListCourseAdapter(Context context,List<Courses> list) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			this.list = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_course, null);
				holder.civCourseLogo = (CircleImageView) convertView.findViewById(R.id.ilc_course_civ_logo);
				holder.tvCourseName = (TextView) convertView.findViewById(R.id.ilc_course_tv_name);
				holder.tvCourseIntroduction = (TextView) convertView.findViewById(R.id.ilc_course_tv_introduction);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Courses course = (Courses) getItem(position);
			holder.tvCourseName.setText(course.getName());
			holder.tvCourseIntroduction.setText(course.getIntroduction());
			ImgLoadUtil.setImageUrl(course.getLogo(), holder.civCourseLogo);
			return convertView;
		}

		private class ViewHolder {
			private CircleImageView civCourseLogo;
			private TextView tvCourseName;
			private TextView tvCourseIntroduction;
		}
	}

	/* 轮播图适配器 */
	public class PosterPagerAdapter extends PagerAdapter implements
			View.OnClickListener {

		/**
		 * Wraps the same banner list; its getList supplies the image list sent to the viewer.
		 */
		private Banners bannerData;

		private Context context;

		private List<Banner> banners;

		public PosterPagerAdapter(Context context, List<Banner> banners) {
			this.banners = banners;
			this.context = context;
			bannerData = new Banners(banners);
		}

		/* 得到item的总数 numberOfItems */
		@SuppressLint("NewApi")
		@Override
		public int getCount() {
			// Returns 0 for null or empty, 1 for a single banner, and Integer.MAX_VALUE for
			// several so the carousel seems endless, with instantiateItem mapping positions back
			// by modulo.
			int count = 1;
			if (banners == null || banners.size() == 0) {
				count = 0;
			} else if (banners.size() == 1) {
				count = 1;
			} else {
				count = Integer.MAX_VALUE;
			}
			return count;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView imageView = null;

			int size = banners.size();

			// With several banners, positions 0 and 1 produce no page; with zero banners getCount
			// is 0, so this method is not reached and the modulo below never divides by zero.
			if (position == 0 || position == 1) {
				if (size != 1) {
					return null;
				}
			}
			// Maps the carousel position onto a banner: position 2000 with 3 banners gives index
			// 2.
			int rp = position % size;
			if (rp >= size) {
				return null;
			}
			imageView = new ImageView(container.getContext());
			Banner banner = banners.get(rp);
			// 设置背景
			imageView.setBackgroundResource(R.drawable.ic_about_gray);
			// 铺满屏幕
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 图片地址
			ImgLoadUtil.setImageUrl(banner.getImage(), imageView);
			// 点击事件
			imageView.setOnClickListener(this);
			// The banner is kept in the tag so onClick can recover it from the clicked view.
			imageView.setTag(banner);
			container.addView(imageView);
			return imageView;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/* 点击事件 */
		@Override
		public void onClick(View v) {
			Banner banner = (Banner) v.getTag();
			if (banner != null) {
				Intent i = new Intent(context, ImageViewerActivity.class);
				i.putExtra("image_list", (ArrayList) bannerData.getList());
				// The viewer starts at the banner's index in the list; if two equal banners
				// appear, indexOf returns the first one's index.
				i.putExtra("position", banners.indexOf(banner));
				startActivity(i);
			}
		}
	}

}
