/*
 * Shows one course's detail screen: onCreate reads the course id and title from the launching
 * intent and starts a signed request, sending the logged-in user's id or "0". A background thread
 * fetches the course and stores it, with its codes, in fields, then posts a message whose what
 * carries the outcome. The main-thread handler dismisses the progress dialog and, on 200, initData
 * fills the header, show list, image grid and price. Clicks then open booking, sign-up, the video
 * or the image viewer, each reading the loaded course.
 */
package com.gardano.yzw.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.ShowListAdapter;
import com.gardano.app.YZApplication;
import com.gardano.yzw.baoming.StudentListActivity;
import com.gardano.yzw.baoming.YuyueActivity;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.ShowListCourse;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.widget.InnerListView;

public class CourseDetailActivity extends BaseTitleActivity implements View.OnClickListener{
	
	/**
	 * Callers must put the course id and title under these keys; the fragment in this document
	 * uses the same literal strings.
	 */
	public static final String EXTRA_NAME = "coursedetail_id";
	public static final String EXTRA_TITLE = "coursedetail_title";
	
	private InnerListView listview;
	private InnerGridView gridview;
	private TextView tvintro,tvprice;
	private ImageView aivVideo,ivVideoicon;
	private RelativeLayout rlLineimage,mainLayout;
	
	private List<SchoolRoom> listShoolRoom;
	private String cid,title,message;
	private UserBean user;
	private YZApplication yzapp;
	private Courses courses;
	/**
	 * Written by the worker thread before it posts its message; code keeps its earlier value when
	 * the response code is null.
	 */
	private int code,errcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		
		Intent i=getIntent();
		cid=i.getStringExtra(EXTRA_NAME);
		title=i.getStringExtra(EXTRA_TITLE);
		setTitle(title);
		yzapp = YZApplication.getInstance();
		if(yzapp.isLogin()){
			user = yzapp.getLoggedInUser();
		}
		// The request starts before initView, but the handler only runs after onCreate returns, so
		// the views exist by the time initData touches them.
		getCourseDetail();
		initView();
	}
	
	/**
	 * 获取课程详细信息
	 */
	private void getCourseDetail(){
		// A TreeMap gives the parameters in sorted key order (course_id, then user_id), so
		// getParams and getSign always see them in the same order.
		Map<String, String> map =new TreeMap<String, String>();
		map.put("user_id", user!=null?user.getUser_id():"0");
		map.put("course_id", cid);
		final String param=Util.getParams(map);
		final String sign=Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HomeData hd=new HomeData();
				ReturnData<Courses> rd= hd.getDetailCourse(param, sign);
				Message msg=new Message();
				errcode = rd.getErrcode();
				if(errcode == 555)
					msg.what = 555;
				courses = rd.getData();
				if(rd.getCode() != null)
					code = Integer.parseInt(rd.getCode());
				message = rd.getMsg();
				// Known codes overwrite what, even after errcode 555 set it. Any other code leaves
				// what at 555 or 0, and the default case only dismisses the dialog.
				if(code == 200){
					msg.what = 200;
				}else if(code == 402){
					msg.what = 402;
				}else if(code == 97){
					msg.what = 97;
				}else if(code == 98){
					msg.what = 98;
				}else if(code == 99){
					msg.what = 99;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				initData();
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
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			// With exactly one school room the student list gets that room and roomorclass 2; with
			// any other count it gets only the course id and roomorclass 11. Nothing opens while
			// listShoolRoom is null.
			case 2008:
				dismissDialog();
				if(listShoolRoom != null){
					if(listShoolRoom.size() == 1){
						SchoolRoom sr = listShoolRoom.get(0);
						Intent i = new Intent(CourseDetailActivity.this,StudentListActivity.class);
						i.putExtra("course_id", courses.getCourse_id());
						i.putExtra("schoolroom", sr);
						i.putExtra(EXTRA_TITLE, title);
						i.putExtra("type", "0");
						i.putExtra("roomorclass", 2);
						startActivity(i);
					}else{
						Intent intent = new Intent(CourseDetailActivity.this, StudentListActivity.class);
						intent.putExtra("course_id", courses.getCourse_id());
						intent.putExtra("type", "0");
						intent.putExtra("roomorclass", 11);
						startActivity(intent);
					}
				}
				break;
			case 403:
				dismissDialog();
				ToastUtils.show("教室列表获取失败");
				break;
			default:
				dismissDialog();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acdd_btn_yuyue:
			Intent i = new Intent(CourseDetailActivity.this,YuyueActivity.class);
			i.putExtra("course_id", courses.getCourse_id());
			startActivity(i);
			break;
		case R.id.acdd_btn_baoming:
			// Sign-up passes its data as a Bundle with keys courseId, courseType "0" and
			// courseTitle, not the intent extras used in case 2008.
			Bundle b = new Bundle();
			b.putString("courseId", courses.getCourse_id());
			b.putString("courseType", "0");
			b.putString("courseTitle", title);
			openActivity(StudentListActivity.class, b);
			break;
		// The video thumbnail and the play icon over it start the same video URL.
		case R.id.iacdh_aiv_video:
			Util.startVideo(CourseDetailActivity.this,courses.getVideo().getUrl());
			break;
		case R.id.iacdh_iv_icon:
			Util.startVideo(CourseDetailActivity.this,courses.getVideo().getUrl());
			break;
		}
	}
	
	@Override
	protected void initView() {
		findViewById(R.id.acdd_btn_baoming).setOnClickListener(this);
		findViewById(R.id.acdd_btn_yuyue).setOnClickListener(this);
		rlLineimage = (RelativeLayout) findViewById(R.id.acdd_rl_line_image);
		listview = (InnerListView) findViewById(R.id.acdd_lv_showlist);
		gridview = (InnerGridView) findViewById(R.id.acdd_gv_showimages);
		tvprice = (TextView) findViewById(R.id.acdd_tv_price);
		mainLayout = (RelativeLayout) findViewById(R.id.acdd_main);
		// The intro and video header is added to the list so it scrolls with the show list;
		// initView runs before any message is handled, so the header is in place before initData
		// sets the adapter.
		View headerview = LayoutInflater.from(this).inflate(R.layout.item_acd_header, null);
		tvintro = (TextView) headerview.findViewById(R.id.iacdh_tv_introduction);
		aivVideo = (ImageView) headerview.findViewById(R.id.iacdh_aiv_video);
		ivVideoicon = (ImageView) headerview.findViewById(R.id.iacdh_iv_icon);
		aivVideo.setOnClickListener(this);
		ivVideoicon.setOnClickListener(this);
		listview.addHeaderView(headerview);
	}
	
	private void initData(){
		if(courses != null){
			ShowListAdapter<ShowListCourse> listadapter = new ShowListAdapter<ShowListCourse>(this,courses.getShow_list(),2);
			listview.setAdapter(listadapter);
			// With no show images, both the grid and its divider line are hidden.
			if(courses.getShowimages().size() == 0){
				gridview.setVisibility(View.GONE);
				rlLineimage.setVisibility(View.GONE);
			}else{
				GridListAdapter gridadapter = new GridListAdapter(this, courses.getShowimages());
				gridview.setAdapter(gridadapter);				
			}
			tvintro.setText(courses.getIntroduction());
			tvprice.setText(courses.getPrice()+"元");
			ImgLoadUtil.setImageUrl(courses.getVideo().getImg(), aivVideo);
			// The main layout is made visible only here, after all data is bound.
			mainLayout.setVisibility(View.VISIBLE);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(CourseDetailActivity.this,ImageViewerActivity.class);
					ArrayList<String> al = new ArrayList<String>();
					List<String> listimages = courses.getShowimages();
					// The URLs are copied into an ArrayList so the list can go into the intent as
					// one extra.
					for(int j=0;j<listimages.size();j++){
						al.add(listimages.get(j));
					}
					i.putExtra("image_list", (ArrayList<String>)al);
					// The grid has no header, so position indexes the image list directly: tapping
					// the third image passes 2, and al.get(2) is its URL.
					i.putExtra("position", position);
					Log.d("EXTRA_POSITION", "position: "+position);
					Log.d("EXTRA_IMAGE_LIST", "list: "+al.get(position));
					startActivity(i);
				}
			});
		}
		
	}
	
	/**
	 * Shows one image per URL from the course's show images, reusing row views through the
	 * tag-held ViewHolder.
	 */
	private class GridListAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		private List<String> list;
		public GridListAdapter(Context context,List<String> list){
			this.context=context;
			this.list = list;
			this.inflater=LayoutInflater.from(this.context);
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
			// A new row is inflated and tagged only when there is nothing to recycle; a recycled
			// row gets its image reloaded for the new URL on every bind.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_gridview_showimg, null);
				holder.aiv = (ImageView) convertView.findViewById(R.id.igti_iv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String url = (String) getItem(position);
			ImgLoadUtil.setImageUrl(url, holder.aiv);
			return convertView;
		}
		private class ViewHolder{
			ImageView aiv;
		}
	}

}
