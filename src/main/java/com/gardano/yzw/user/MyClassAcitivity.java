/*
 * Shows the logged-in user's class schedule as a pull-to-refresh list that loads page by page.
 * onResume, or a pull from the header, resets paging to page 1. getMyClassData then checks the
 * network, and getMyClassList builds a signed request and starts a worker thread that runs
 * resolveMyClass. resolveMyClass merges the returned page into the shared list, advances or ends
 * the start counter and posts a result code to the main-thread handler. The handler rebuilds the
 * adapter through showListView and switches the list between header-only and header-and-footer
 * refresh modes. The adapter highlights the row whose start_lesson matches the first entry that
 * Util.compareDate does not rank positive, and greys the rows before it.
 */
package com.gardano.yzw.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.branch.BranchMapActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.MyClass;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class MyClassAcitivity extends BaseTitleActivity{
	
	private TextView tvno;
	private PullToRefreshListView plv;
	private ListView lv;
	private MyClassListAdapter adapter;
	private List<MyClass> list;
	private List<MyClass> sublist;
	private Thread mtMyclass;
	private String message;
	private int code;
	private int errcode;
	/**
	 * Next page number to request, starting at 1; resolveMyClass sets -1 when a fetch brings no
	 * new rows, and the handler resets it to 1.
	 */
	private int start = 1;
	/**
	 * Size of the list before the latest page was merged, used as the scroll position after later
	 * pages load.
	 */
	private int mLastItem = 0;
	/**
	 * Cleared only when a row's branch is tapped, so returning from the map screen skips one
	 * reload; onResume then sets it back to true.
	 */
	private boolean mIsReload = true;
	private YZApplication yzapp;
	private UserBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass);
		yzapp = YZApplication.getInstance();
		// user stays null when nobody is logged in.
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
		}
		setTitle("\u6211\u7684\u8bfe\u8868");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, apart from one right after the map screen, discards the loaded rows and
		// starts again from page 1.
		if (mIsReload) {
			start = 1;
			if (list != null) {
				if (list.size() > 0) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				list = null;
			}
			getMyClassData(start);
		} else {
			mIsReload = true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mtMyclass != null) {
			mtMyclass.isAlive();
		}
	}

	/**
	 * Starts in PULL_FROM_START so the footer cannot ask for more pages until the first page has
	 * loaded; the three labels apply to the end (footer) loading layout.
	 */
	@Override
	protected void initView() {
		tvno = (TextView) findViewById(R.id.amc_tv_no);
		plv = (PullToRefreshListView) findViewById(R.id.amc_lv_class);
		lv = plv.getRefreshableView();
		
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plv.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getTimeLable());
				// A header pull restarts paging at page 1, while a footer pull asks for the page
				// in start.
				if (plv.isHeaderShown()) {
					list = null;
					start = 1;
					if (list != null) {	
						if (list.size() > 0) {
							list.clear();
						}
						list = null;
					}
					getMyClassData(start);
				} else if (plv.isFooterShown()) {
					getMyClassData(start);
				}
			}
		});
	}
	
	/**
	 * Rebuilds the adapter from the whole list on each successful load and shows the empty-state
	 * text when the list is null or empty.
	 */
	private void showListView() {
		if (list != null) {
			if (list.size() != 0) {
				tvno.setVisibility(View.GONE);
				adapter = new MyClassListAdapter(MyClassAcitivity.this, list);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				
				String currentTime = Util.formatDatenotime(System.currentTimeMillis());
				int count = 0;
				// Counts the leading entries for which Util.compareDate(currentTime, start_lesson)
				// is positive and stops at the first zero or negative one; results +, +, 0 give
				// count 2.
				for (int i = 0; i<list.size(); i++) {
					MyClass mm = list.get(i);
					String startLessonTime = mm.getStart_lesson();
					int resultCompare = Util.compareDate(currentTime, startLessonTime);
					if (resultCompare <= 0) {
						break;
					}
					count++;
				}
				// start is 2 only right after the first page loads, so the list jumps to the
				// counted row only then, and only when count is inside the list and above 0. For
				// later pages, mLastItem (say 20 after a 15-row page is added to 20 rows) brings
				// the first new row into view.
				if (start == 2) {
					if (count<list.size() && count>0) {
						lv.setSelection(count);
					}
				} else {
					lv.setSelection(mLastItem);
				}
			} else {
				tvno.setVisibility(View.VISIBLE);
			}
		} else {
			tvno.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * With no network it posts 555, the same code resolveMyClass uses for a server errcode of 555,
	 * so both are handled identically.
	 */
	private void getMyClassData(int start) {
		if (yzapp.isNetworkConnected(this)) {
			getMyClassList(start);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}
	
	private void getMyClassList(int start) {
		showProgressDialog();
		// TreeMap keeps the keys sorted, so Util.getParams and Util.getSign both see page_num
		// before token.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("token", YZApplication.getInstance().getToken());
		maps.put("page_num", String.valueOf(start));
		String param = Util.getParams(maps);
		String sign = Util.getSign(maps);
		mtMyclass = new Thread(new ThreadMyClass(param, sign));
		mtMyclass.start();
	}
	
	/**
	 * Runs on the worker thread and writes list, start, code, errcode and message; the handler
	 * reads them once the message arrives. If the response has no code, the previous value of code
	 * stays in place.
	 */
	private void resolveMyClass(String param, String sign) {
		UserData ud = new UserData();
		ReturnData<List<MyClass>> rd = ud.getMyClassList(param, sign);
		Message m = new Message();
		errcode = rd.getErrcode();
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		}
		if (rd.getData() != null) {
			// The first page replaces the list even when it is empty; start becomes 2 and
			// showListView then shows the empty-state text.
			if (list == null) {
				list = rd.getData();
				start++;
			} else {
				if (sublist != null && sublist.size() > 0) {
					sublist.clear();
					sublist = null; 
				}
				sublist = rd.getData();
				if (!sublist.isEmpty()) {
					if (list.size() > 0) {
						mLastItem = list.size();
					}
					// Later pages go into a new list instead of being added in place, so the list
					// the current adapter holds does not change from this thread.
					List<MyClass> merged = new ArrayList<MyClass>(list);
					merged.addAll(sublist);
					list = merged;
					start++;
				} else {
					start = -1;
				}
			}
		} else {
			start = -1;
		}
		message = rd.getMsg();
		// errcode 555 wins over any code; codes outside the listed ones become 8888.
		if (errcode == 555) {
			m.what = 555;
		} else if (code == 200) { 
			m.what = 200;
		} else if (code == 402) {
			m.what = 402;
		} else if (code == 115) {
			m.what = 115;
		} else if (code == 97) {
			m.what = 97;
		} else if (code == 98) {
			m.what = 98;
		} else if (code == 99) {
			m.what = 99;
		} else {
			m.what = 8888;
		}
		handler.sendMessage(m);
	}
	
	private class MyClassListAdapter extends BaseAdapter {
		
		private Context context;
		private List<MyClass> list;
		
		public MyClassListAdapter(Context context, List<MyClass> list) {
			this.context = context;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_list_myclass, null);
				holder.ll = (RelativeLayout) view.findViewById(R.id.ilmc_ll_main);
				holder.ivIcon = (ImageView) view.findViewById(R.id.ilmc_iv_location);
				holder.tvtitle = (TextView) view.findViewById(R.id.ilmc_tv_title);
				holder.tvsubtitle = (TextView) view.findViewById(R.id.ilmc_tv_subtitle);
				holder.tvstartlesson = (TextView) view.findViewById(R.id.ilmc_tv_startlesson);
				holder.tvstarttime = (TextView) view.findViewById(R.id.ilmc_tv_starttime);
				holder.tvclassroom = (TextView) view.findViewById(R.id.ilmc_tv_classroom);
				holder.tvclassroomsub = (TextView) view.findViewById(R.id.ilmc_tv_classroomsub);
				holder.tvClassRoomName = (TextView) view.findViewById(R.id.ilmc_tv_classroomname);
				holder.tvstudents = (TextView) view.findViewById(R.id.ilmc_tv_students);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final MyClass mc = (MyClass) getItem(position);
			
			holder.tvtitle.setText(mc.getStudents());
			
			holder.tvsubtitle.setText(mc.getTitle());
			
			//校区--教室
			holder.tvstudents.setText(mc.getBranch_name() + "\u2014" + mc.getClassroom_name() + "\t\t");
			
			//课程时间、如：12月11日 周五 	
			holder.tvstartlesson.setText(mc.getStart_lesson() + "\t\t" + mc.getStart_time());
			
			holder.tvstarttime.setText("\u8bfe\u65f6:\t" + mc.getLesson_no() + "/" + mc.getLesson_num());
			
			// index of the first lesson that has not yet passed
			String currentTime = Util.formatDatenotime(System.currentTimeMillis());
			int count = 0;
			for (int i = 0; i<getCount(); i++) {
				MyClass mm = list.get(i);
				String startLessonTime = mm.getStart_lesson();
				int resultCompare = Util.compareDate(currentTime, startLessonTime);
				if (resultCompare <= 0) {
					break;
				}
				count++;
			}
			// Rows whose start_lesson string equals that of entry count are all highlighted. Rows
			// before it are grey with a grey icon, and rows after it are white with black text. If
			// every entry counts (count equals getCount()), every row is grey.
			if (count<getCount()) {
				int pos = count;
				String time = list.get(pos).getStart_lesson();
				if (time.equals(mc.getStart_lesson())) {
					holder.ll.setBackgroundColor(Color.parseColor("#FCE8F3"));
					setTextColor(holder, Color.BLACK);
					setRightBg(holder, true);
				} else {
					holder.ll.setBackgroundColor(Color.parseColor("#ffffff"));
					if (position < pos) {
						setRightBg(holder, false);
						setTextColor(holder, Color.parseColor("#ABA9A9"));
					} else {
						setTextColor(holder, Color.BLACK);
						setRightBg(holder, true);
					}
				}
			} else {
				holder.ll.setBackgroundColor(Color.parseColor("#ffffff"));
				setRightBg(holder, false);
				setTextColor(holder, Color.parseColor("#ABA9A9"));
			}
			
			// Tapping the branch text opens the map for this row's branch coordinates, name and
			// locale.
			holder.tvstudents.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Branch br = new Branch();
					br.setLatitude(mc.getBranch_latitude());
					br.setLongitude(mc.getBranch_longitude());
					br.setName(mc.getBranch_name());
					br.setLocale(mc.getBranch_local());
					bundle.putSerializable(BranchMapActivity.BRANCH_INFO, br);
					openActivity(BranchMapActivity.class, bundle);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					mIsReload = false;
				}
			}); 
			// The handler has no case for 516, so it reaches the default branch.
			Message msg = Message.obtain();
			msg.what = 516;
			handler.sendMessage(msg);
			return view;
		}
		
		/**
		 * setCompoundDrawables draws a drawable at its own bounds, so both icons get an explicit
		 * 16dp square before being attached to the right of tvstudents.
		 */
		private void setRightBg(ViewHolder h, boolean isPink) {
			if (isPink) {
				Drawable drawGray = getResources().getDrawable(R.drawable.ic_location_pink_small);  
		        drawGray.setBounds(0, 0, Util.dip2px(getApplicationContext(), 16.0F), 
		        		Util.dip2px(getApplicationContext(), 16.0F));  
		        h.tvstudents.setCompoundDrawables(null, null, drawGray, null); 
		        h.tvstudents.setPadding(0, 0, 16, 0);
			} else {
				Drawable drawGray = getResources().getDrawable(R.drawable.ic_location_gray_small);  
		        drawGray.setBounds(0, 0, Util.dip2px(getApplicationContext(), 16.0F), 
		        		Util.dip2px(getApplicationContext(), 16.0F));  
		        h.tvstudents.setCompoundDrawables(null, null, drawGray, null); 
		        h.tvstudents.setPadding(0, 0, 16, 0); 
			}
		}
		
		private void setTextColor(ViewHolder h, int color) {
			h.tvtitle.setTextColor(color);
			h.tvsubtitle.setTextColor(color);
			h.tvstartlesson.setTextColor(color);
			h.tvstarttime.setTextColor(color);
			h.tvclassroom.setTextColor(color);
			h.tvclassroomsub.setTextColor(color);
			h.tvstudents.setTextColor(color);
			h.tvClassRoomName.setTextColor(color);
		}
		
		private class ViewHolder {
			
			RelativeLayout ll;
			ImageView ivIcon;
			TextView tvtitle;
			TextView tvsubtitle;
			TextView tvstartlesson;
			TextView tvstarttime;
			TextView tvclassroom;
			TextView tvclassroomsub;
			TextView tvClassRoomName;
			TextView tvstudents;
		}
		
		/**
		 * Colours the first character black, characters 1 to length-3 red and the last three
		 * black; at length 10 that gives [0,1) black, [1,7) red, [7,10) black. The string needs at
		 * least four characters, since a shorter one gives a red span whose end is before its
		 * start.
		 */
		private SpannableStringBuilder getTextColor(String str) {
			int length = str.length();
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
			style.setSpan(new ForegroundColorSpan(Color.RED), 1, length - 3,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			style.setSpan(new ForegroundColorSpan(Color.BLACK), length - 3, length,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			return style;
		}
	}
	
	/**
	 * Built while the activity is created on the main thread with the no-argument constructor, so
	 * it is bound to the main Looper and the worker's messages update the views there. Every
	 * handled case ends the refresh animation, and the 200, 555 and 8888 cases dismiss the
	 * progress dialog opened in getMyClassList.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				showListView();
				// -1 means the last fetch returned nothing new: the no-more-data toast appears
				// only when rows are already shown, and the footer is turned off again.
				if (start == -1) {
					start = 1;
					if (list != null && list.size() > 0) {
						ToastUtils.show("\u6ca1\u6709\u66f4\u591a\u6570\u636e\uff01");
					}
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.BOTH);
					plv.getLoadingLayoutProxy(false, true).setPullLabel(
							getString(R.string.loading_now));
					plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
							getString(R.string.loading));
					plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
							getString(R.string.release_to_load));
				}
				break;
			// These codes end the refresh and turn the footer off without showing any message.
			case 101:
			case 402:
			case 97:
			case 98:
			case 99:
				dismissDialog();
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case 115:
				dismissDialog();
				ToastUtils.show(message);
				showLoginDialog();
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case 8888:
				dismissDialog();
				ToastUtils.show(R.string.net_no);
				plv.onRefreshComplete();
				// Footer mode is left as it was unless the failed fetch also set start to -1.
				if (start == -1) {
					start = 1;
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				break;
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			default:
				break;
			}
		};
	};

	private class ThreadMyClass implements Runnable {
		
		private String param;
		private String sign;
		
		public ThreadMyClass(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		@Override
		public void run() {
			// Each fetch runs on a new Thread, so prepare is called once per thread; loop() is
			// never entered, and the Looper is quit once resolveMyClass returns.
			Looper.prepare();
			resolveMyClass(param, sign);
			Looper.myLooper().quit();
		}
	}
}
