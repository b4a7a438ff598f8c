/*
 * Shows a pull-to-refresh course list for one dance id, with a looping banner pager as the list
 * header. When the view is created, it reuses the cached banner and course lists if present, and
 * otherwise fetches them. getCourseData checks the network, then getCourseList sends a signed
 * token and dance_id request on a background thread. That thread stores the response in fields and
 * posts a result code to handler. Code 200 binds banners and courses, 555 shows a no-network
 * toast, and every other code only ends the refresh. Tapping a course opens its detail screen;
 * tapping a banner opens the image viewer with all banners.
 */
package com.gardano.yzw.dances;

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
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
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

/**
 * Title:TabDanceChinaFragmentNew
 *
 * Description: 课程以及入口
 *
 */
@SuppressLint("ValidFragment")
public class TabDanceChinaFragmentNew extends BaseFragment {
	
	private PullToRefreshListView mPullToRefreshListView;
	private MyViewPager mBannerViewPager;
	private PageIndicator mBannerInicator;
	private ListView listView;
	private ViewPager pager;

	/**
	 * The no-argument constructor keeps "1". The value is sent as dance_id and also passed on to
	 * the course detail screen.
	 */
	private String danceId = "1";
	private String danceName;

	private Context context;
	private String message;
	/**
	 * Both are written by the background thread in getCourseList; code is reset to 0 when the
	 * response carries no code.
	 */
	private int code = 0, errcode;
	private List<Banner> listbanner ;
	private List<Courses> listCourses;
	/**
	 * Last response payload, set on the background thread. The 200 branch reads it, and
	 * showListView binds an adapter only when it is non-null.
	 */
	private SecondData sd;

	private UserBean user;
	private YZApplication yzapp;
	private ListCourseAdapter adapter;

	public TabDanceChinaFragmentNew() {
	}

	public TabDanceChinaFragmentNew(String danceid, String dancename) {
		this.danceId = danceid;
		this.danceName = dancename;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yzapp = YZApplication.getInstance();
		user = yzapp.getLoggedInUser();
		// Never placed in a layout. It exists only to drive mBannerInicator, which needs the real
		// banner count rather than the huge virtual count of mBannerViewPager.
		pager = new ViewPager(getActivity());
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dance_china, null);
		initView(view);
		// Both lists are set only by the 200 branch, so a recreated view rebinds them without a
		// request. onDestroy clears them, which forces a fresh fetch.
		if (listbanner!= null && listCourses != null){
			bindBannerData(listbanner);
			showListView(listCourses);
		} else {
			getCourseData();
		}

		return view;
	}

	/**
	 * 优先判断有网络情况下连接服务器获取Banner数据和课程数据
	 * 否则显示错误
	 */
	private void getCourseData(){
		if (yzapp.isNetworkConnected(getActivity())) {
			getCourseList();
		}else{
			// The same 555 that a response errcode can produce, so both paths reach the no-network
			// branch in the handler.
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	/**
	 * 获取课程信息和Banner
	 */
	private void getCourseList() {
		showProgressDialog();
		// TreeMap iterates in key order ("dance_id" before "token"), so getParams and getSign see
		// the pairs in the same fixed order.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("token", YZApplication.getInstance().getToken());
		maps.put("dance_id", danceId);
		final String param = Util.getParams(maps);
		final String sign = Util.getSign(maps);

		new Thread(new Runnable() {

			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData<SecondData> rd = hd.getCourseList(param, sign);
				// what starts at 0, which lands in the handler's default branch unless a code
				// below overrides it.
				Message m = Message.obtain();
				// A later code match overrides 555. A code matching none of these leaves what at 0
				// or 555, and the handler's default branch handles 0.
				errcode = rd.getErrcode();
				if (errcode == 555) {
					m.what = 555;
				}

				// code is a field; a null code resets it to 0.
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				} else {
					code = 0;
				}
				message = rd.getMsg();
				sd = rd.getData();

				if (code == 200) {
					m.what = 200;
				} else if (code == 402) {
					m.what = 402;
				} else if (code == 97) {
					m.what = 97;
				} else if (code == 98) {
					m.what = 98;
				} else if (code == 99) {
					m.what = 99;
				}
				// onDestroy nulls handler, so a response arriving after destruction is dropped
				// here instead of touching views.
				if (handler != null) {
					handler.sendMessage(m);
				}
			}
		}).start();
	}

	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fdc_lv_dance);
		// 令Pulltorefresh第一次进入界面时就处于最顶端 
		mPullToRefreshListView.scrollTo(0, 0);
		// Starts with both directions enabled; the 200 branch narrows this to PULL_FROM_START when
		// fewer than 10 courses arrive.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getRefreshTime());
				// Pulling from either end repeats the same dance_id request and replaces the whole
				// list; nothing is paged.
				getCourseData();
			}
		});
		listView = mPullToRefreshListView.getRefreshableView();
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_lunbotu, null);
		mBannerViewPager = (MyViewPager) headerView.findViewById(R.id.viewpager_banner);
		mBannerInicator = (PageIndicator) headerView.findViewById(R.id.indicator_banner);
		// With a header added, position 0 of the list is this banner view, and its item data is
		// null.
		listView.addHeaderView(headerView);
	}

	private void showListView(List<Courses> listCourses) {

		// When sd is null, the list keeps its previous adapter or stays empty.
		if (sd != null) {
			// The adapter is built once from the first list. Later calls swap in the new list and
			// reattach it.
			if (adapter == null) {
				adapter = new ListCourseAdapter(context, listCourses);
			} else {
				// The adapter holds the caller's list reference, so the cached listCourses field
				// and the adapter share one list.
				adapter.list = listCourses;
				adapter.notifyDataSetChanged();
			}
			listView.setAdapter(adapter);
		}

		// The listener is set again on every call and replaces the previous one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), CourseDetailActivityNew.class);
				Courses c = (Courses) parent.getItemAtPosition(position);
				// Tapping the banner header yields a null item, so only real course rows open the
				// detail screen.
				if (c == null) {
					return;
				}
				String cid = c.getCourse_id();
				String title = c.getName();
				i.putExtra("coursedetail_id", cid);
				i.putExtra("coursedetail_title", title);
				i.putExtra("is_show_buy_and_order", true);
				i.putExtra("dance_id", danceId);
				i.putExtra("dance_name", danceName);
				startActivity(i);
			}
		});
	}

	/**
	 * 课程列表适配器
	 *
	 */
	private class ListCourseAdapter extends BaseAdapter  {
		private Context mContext;
		private List<Courses> list;
		private LayoutInflater mInflater;

		public ListCourseAdapter(Context context,List<Courses> list) {
			this.mInflater = LayoutInflater.from(context);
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

		
		private class ViewHolder {
			private CircleImageView civCourseLogo;
			private TextView tvCourseName;
			private TextView tvCourseIntroduction;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only once
			// per inflated row.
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
			holder.tvCourseIntroduction.setText(
					Util.ToDBC(course.getIntroduction()));

			ImgLoadUtil.setImageUrl(course.getLogo(),holder.civCourseLogo);

			return convertView;
		}
	}




	/**
	 * 绑定Banner，实现轮播图
	 * @param listBanner
	 */
	private void bindBannerData(final List<Banner> listBanner){
		// Detaching the old adapter first makes the pager drop its existing pages before the new
		// banner list is bound.
		mBannerViewPager.setAdapter(null);
		// This adapter only reports the banner count to the indicator. It never creates pages,
		// which is why isViewFromObject is always false.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return false;
			}
			@Override
			public int getCount() {
				return listBanner.size();
			}
		});
		mBannerInicator.setViewPager(pager);
		mBannerViewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Maps the virtual position to a real banner index. For example, with 3 banners,
				// position 2000 gives 2000 % 3 = 2.
				pager.setCurrentItem(position % listBanner.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		PosterPagerAdapter pagerAdapter = new PosterPagerAdapter(getActivity(), listBanner);
		mBannerViewPager.setAdapter(pagerAdapter);
		// Starting far from 0 inside the Integer.MAX_VALUE range lets the user swipe backwards as
		// well; with 4 banners, 2000 % 4 = 0 shows the first banner.
		mBannerViewPager.setCurrentItem(2000, 1);
		mBannerViewPager.startAutoFlowTimer();
	}

	/**
	 * 轮播图适配器
	 */
	public class PosterPagerAdapter extends PagerAdapter  {
		private List<Banner> banners;
		private Context context;
		private Banners bs;

		public PosterPagerAdapter(Context context, List<Banner> banners) {
			this.banners = banners;
			this.context = context;
			bs = new Banners(banners);
		}

		@Override
		public int getCount() {
			if (banners == null || banners.size() == 0)
				return 0;
			// A single banner gets one static page; two or more get a practically endless page
			// count so the carousel can loop.
			return banners.size() == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			final MyViewPager pager = (MyViewPager) container;
			pager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = null;
			int size = banners.size();
			// With several banners, virtual pages 0 and 1 return no view. With one banner,
			// position 0 falls through and maps to index 0.
			if (position == 0 || position == 1) {
				if (size == 1) {
				} else {
					return null;
				}
			}
			position = position % size;
			// For the non-negative positions a pager supplies, the modulo result is always below
			// size, so this branch is always taken.
			if (position < size) {
				final int p = position;
				imageView = new ImageView(container.getContext());

				final Banner banner = banners.get(p);
				imageView.setBackgroundResource(R.drawable.ic_about_gray);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImgLoadUtil.setImageUrl(banner.getImage(), imageView);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is set below before the view is added, so a click normally finds
						// the banner; a null tag opens nothing.
						Banner banner = (Banner) v.getTag();
						if (banner != null) {
							Intent i = new Intent(context, ImageViewerActivity.class);
							// bs wraps the same banners as this adapter, so the viewer gets the
							// full list plus the tapped real index p.
							i.putExtra("image_list", (ArrayList) bs.getList());
							i.putExtra("position", p);
							LogUtils.SystemOut("p: " + p);
							startActivity(i);
						}
					}
				});

				imageView.setTag(banner);
				container.addView(imageView);
			}
			return imageView;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				if (sd!=null) {
					// Caching the lists here lets onCreateView rebind them later without a new
					// request.
					listbanner = sd.getBanners();
					listCourses = sd.getCourses();
					bindBannerData(listbanner);
					showListView(listCourses);
					mPullToRefreshListView.onRefreshComplete();
					// Fewer than 10 courses disables pulling from the end; 10 or more keeps both
					// directions.
					if (sd.getCourses().size() < 10) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else {
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				break;
			// Codes 402, 97, 98, 99, 101 and any unmatched code only stop the spinner and
			// re-enable both pull directions. Current data stays shown.
			case 402:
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
			case 101:
				refreshData();
				break;
			case 555:
				dismissDialog();
				mPullToRefreshListView.onRefreshComplete();
				// Unlike refreshData, this leaves only pull-from-start enabled after a network
				// failure.
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ToastUtils.show(R.string.net_error_no_net);
				break;
			default:
				refreshData();
				break;
			}
		}
	};

	private void refreshData() {
		dismissDialog();
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the handler makes a still-running request thread skip sending its result.
		this.handler = null;
		listbanner = null;
		listCourses = null;
	}
}
