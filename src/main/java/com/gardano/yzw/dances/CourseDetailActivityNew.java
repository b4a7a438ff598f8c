/*
 * Shows one course's details, loaded by course id from the launching Intent. onCreate reads the
 * extras and starts a background fetch. The fetch thread stores the course and its result code in
 * fields and posts a Message to handler, which runs on the main thread. On code 200, initData
 * fills the views and makes mainLayout visible. Click handling for booking, sign-up and video
 * reads the loaded course, so it relies on that load having finished first.
 */
package com.gardano.yzw.dances;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.ui.activity.dances.ShowListAdapter;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuthResponseListener;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.ShowListCourse;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.widget.InnerListView;

public class CourseDetailActivityNew extends YZBaseTitleActivity implements View.OnClickListener {

	private TextView tvprice;
	/**
	 * Made visible only at the end of a successful initData, once every child view has its data.
	 */
	private RelativeLayout mainLayout; // Main block layout, controls overall view visible to the user
	private String cid;
	
	//title
	private String title;
	public static final String EXTRA_FLAG = "is_show_buy_and_order";
	public static final String EXTRA_NAME = "coursedetail_id";
	public static final String EXTRA_TITLE = "coursedetail_title";

	/**
	 * Kept between fetches: if the response carries no code, the previous value, initially 0, is
	 * reused when choosing the message.
	 */
	private int code;
	//introduction
	private TextView tvintro;	
	//video 
	private ImageView aivVideo, ivVideoicon;

	private YZApplication yzapp;
	/**
	 * Written on the fetch thread; only the value 555 changes the message, and a later code check
	 * can override it.
	 */
	private int errcode;
	
	/**
	 * Set on the fetch thread from the response data and read on the main thread only after the
	 * handler receives message 200.
	 */
	private Courses courses;
	private InnerGridView gridview;
	private InnerListView listview;
	private LinearLayout llYuyueAndBuy = null;
	private RelativeLayout rlLineimage;
	/**控制预约和报名*/
	private boolean bFlag = false;
	/**
	 * The "0" default is replaced in onCreate: getStringExtra returns null when the extra is
	 * absent.
	 */
	private String miDanceId = "0", miDanceName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		Intent i = getIntent();
		cid = i.getStringExtra(EXTRA_NAME);
		title = i.getStringExtra(EXTRA_TITLE);
		bFlag = i.getBooleanExtra(EXTRA_FLAG, false);//默认为false
		miDanceId = i.getStringExtra("dance_id");
		miDanceName = i.getStringExtra("dance_name");
		setTitle(title);
		yzapp = YZApplication.getInstance();
		// The request is asynchronous, so the views are still empty when onCreate returns.
		getCourseDetailData();
		// Only takes effect if initView has already assigned the layout; while it is null, bFlag
		// leaves this row unchanged here.
		if (llYuyueAndBuy != null) {
			if (bFlag) {
				llYuyueAndBuy.setVisibility(View.VISIBLE);
			} else {
				llYuyueAndBuy.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
			case R.id.acdd_btn_yuyue:
				// The booking path passes the course id under "course_id" and also forwards the
				// dance id and name; the sign-up path below uses "courseId" and sends neither.
				Intent iy = new Intent(this,TabFragmentActivity.class);
				iy.putExtra("course_id", courses.getCourse_id());
				iy.putExtra("courseTitle", title);
				iy.putExtra("is_yuyue", true);//true代表是预约，false代表报名
				iy.putExtra("isfromcourse", true);
				iy.putExtra("dance_id", miDanceId);
				iy.putExtra("dance_name", miDanceName);
				this.startActivity(iy);
				this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				break;
				
			case R.id.acdd_btn_baoming:
				//报名
				Intent i = new Intent(this,TabFragmentActivity.class);
				i.putExtra("courseId", courses.getCourse_id());
				i.putExtra("courseTitle", title);
				i.putExtra("isfromcourse", true);
				i.putExtra("is_yuyue", false);//true代表是预约，false代表报名
				this.startActivity(i);
				this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				break;
			// The thumbnail and the play icon start the same video URL; the thumbnail stays
			// clickable even when initData hides the icon.
			case R.id.iacdh_aiv_video:
				Util.startVideo(this, courses.getVideo().getUrl());
				break;
			case R.id.iacdh_iv_icon:
				Util.startVideo(this, courses.getVideo().getUrl());
				break;
			default:
				break;
		}
	}
	@Override
	protected void initView() {
		findViewById(R.id.acdd_btn_baoming).setOnClickListener(this);
		findViewById(R.id.acdd_btn_yuyue).setOnClickListener(this);
		llYuyueAndBuy = (LinearLayout) findViewById(R.id.llYuyueAndBuy);
		rlLineimage = (RelativeLayout) findViewById(R.id.acdd_rl_line_image);
		listview = (InnerListView) findViewById(R.id.acdd_lv_showlist);
		gridview = (InnerGridView) findViewById(R.id.acdd_gv_showimages);
		tvprice = (TextView) findViewById(R.id.acdd_tv_price);
		mainLayout = (RelativeLayout) findViewById(R.id.acdd_main);
		
		// The header holding the introduction and video is added to the list, so it scrolls with
		// the show list as its first row.
		View headerview = LayoutInflater.from(this).inflate(R.layout.item_acd_header, null);
		tvintro = (TextView) headerview.findViewById(R.id.iacdh_tv_introduction);
		aivVideo = (ImageView) headerview.findViewById(R.id.iacdh_aiv_video);
		ivVideoicon = (ImageView) headerview.findViewById(R.id.iacdh_iv_icon);
		aivVideo.setOnClickListener(this);
		ivVideoicon.setOnClickListener(this);
		listview.addHeaderView(headerview);
	}
	
	private void initData() {
		if (courses != null) {
			ShowListAdapter<ShowListCourse> listadapter = new ShowListAdapter<ShowListCourse>(this, courses.getShow_list(), 2);
			listview.setAdapter(listadapter);
			// An empty image list hides both the grid and its separator line.
			if(courses.getShowimages().size() == 0){
				gridview.setVisibility(View.GONE);
				rlLineimage.setVisibility(View.GONE);
			}else{
				GridListAdapter gridadapter = new GridListAdapter(this, courses.getShowimages());
				gridview.setAdapter(gridadapter);
			}
			tvintro.setText(courses.getIntroduction());
			tvprice.setText(courses.getPrice()+"元");
			// Thumbnail choice: a non-empty video image wins. If it is empty and show images
			// exist, the first show image is used and the play icon is hidden. If both are empty,
			// the layout's default image stays.
			if(TextUtils.isEmpty(courses.getVideo().getImg())){
				//课程视频是空值
				if(courses.getShowimages().size() == 0){
					//课程视频和课程排版图都是空值，显示编辑后台默认的视频
				}else{
					//课程视频是空值，课程排版图不是空，取第一张排版图作为视频的缩率图
					ImgLoadUtil.setImageUrl(courses.getShowimages().get(0), aivVideo);
					ivVideoicon.setVisibility(View.GONE);
				}
			}else{
				//课程视频不是空值，取这个视频的缩率图
				ImgLoadUtil.setImageUrl(courses.getVideo().getImg(), aivVideo);
				
				if (TextUtils.isEmpty(courses.getVideo().getUrl())) {
					//有缩率图但是没有视频播放地址，不显示播放按钮
					ivVideoicon.setVisibility(View.GONE);
				} else {
					//有视频播放地址，显示播放按钮
					ivVideoicon.setVisibility(View.VISIBLE);
				}
			}
			mainLayout.setVisibility(View.VISIBLE);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
					Intent i = new Intent(CourseDetailActivityNew.this,ImageViewerActivity.class);
					// The images are copied into an ArrayList so they can be passed as a
					// Serializable extra, together with the tapped index.
					ArrayList<String> al = new ArrayList<String>();
					List<String> listimages = courses.getShowimages();
					for(int j=0;j<listimages.size();j++){
						al.add(listimages.get(j));
					}
					i.putExtra("image_list", al);
					i.putExtra("position", position);
					Log.d("EXTRA_POSITION", "position: "+position);
					Log.d("EXTRA_IMAGE_LIST", "list: "+al.get(position));
					startActivity(i);
				}
			});
		}
	}
	
	private void getCourseDetailData() {
		// When offline, no request is made; message 555 only dismisses the dialog and shows the
		// no-network toast.
		if (yzapp.isNetworkConnected(this)) {
			getCourseDetail();
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
			
		}
	}
	
	private void getCourseDetail(){
		// TreeMap keeps the keys sorted ("course_id" before "token"), so getParams and getSign
		// always see the same order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("course_id",cid);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		// The dialog is dismissed by the handler, whatever message value arrives.
		showProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData<Courses>rd = hd.getDetailCourse(param, sign);
				Message msg = new Message();
				errcode = rd.getErrcode();
				// 555 can still be overwritten by the code checks below. A what that no handler
				// case matches only dismisses the progress dialog.
				if (errcode == 555) {
					msg.what = 555;
				}
				// Stored before the message is sent, so the main thread sees the data when it
				// handles 200.
				courses = rd.getData();
				
				if(rd.getCode() != null){					
						code = Integer.parseInt(rd.getCode());
				}
				rd.getMsg();
				// Example: code "200" gives msg.what 200, and the handler runs initData. A code
				// such as 500 matches no branch, so what keeps 555 or 0 and only dismisses the
				// dialog.
				if (code == 200) {
					msg.what = 200;
				} else if (code == 402) {
					msg.what = 402;
				}else if(code == 97 ){
					msg.what = 97;
				}else if(code == 98 ){
					msg.what = 98;
				}else if(code == 99 ){
					msg.what = 99;
				}
				handler.sendMessage(msg);
			}
		}).start();
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and handleMessage can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The only case that fills the views; every other case just clears the progress
			// dialog, and 555 and 403 also show a toast.
			case 200:
				dismissDialog();
				initData();
				break;
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 403:
				dismissDialog();
				ToastUtils.show("教室列表获取失败");
				break;
			case 402:
				dismissDialog();
				break;
			case 97:
				dismissDialog();
				break;
			case 98:
				dismissDialog();
				break;
			case 99:
				dismissDialog();
				break;
			default:
				dismissDialog();
				break;
			}
		}
	};
	
	
	/**
	 * Sends the same token and course_id pair through the base class's authenticated POST, with
	 * the params and sign as form fields. The listener only dismisses the dialog and logs the
	 * parsed course.
	 */
	private void sendCourseDetailRequest(){
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("course_id", cid);
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();
		sendPostAuthRequest(Config.getInstance().H_GET_COURSE_DETAIL,
				params, new BaseAuthResponseListener<Courses>(this) {
					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
					}

					@Override
					protected void processSubData(Courses response) {
						dismissDialog();
						LogUtils.SystemOut(response.toString());
					}
				});
	};

	/**
	 * Binds the course's image URLs to grid cells, loading the small-image variant of each URL.
	 */
	private class GridListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<String> list;

		public GridListAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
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
			// The holder is cached in the recycled view's tag, so findViewById runs only when a
			// cell is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_gridview_showimg, null);
				holder.aiv = (ImageView) convertView.findViewById(R.id.igti_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = (String) getItem(position);
			//小图
			ImgLoadUtil.setImageUrl(Util.resetSmallImgUrl(url), holder.aiv);
			return convertView;
		}

		private class ViewHolder {
			ImageView aiv;
		}
	}
						
}
