/*
 * Shows one teacher's details and lets a logged-in user add or remove the teacher as a favourite.
 * It first paints the Teacher passed in the intent, then fetches the server's copy on every
 * onStart and repaints from that. Both network calls run on worker threads. These write shared
 * fields (errcode, code, message, mNewTeacher, isShouCang) and then post a Message whose what is
 * mapped from the server code. The handler on the main thread dismisses the progress dialog and
 * updates the views. The type field tracks the favourite state and is the value sent with the next
 * toggle request.
 */
package com.gardano.yzw.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.ShowListAdapter;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.TeacherData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.ShowImgList;
import com.gardano.yzw.model.ShowListTeacher;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.Video;
import com.gardano.yzw.user.LoginActivity;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.widget.InnerListView;

public class TeacherDetailActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Callers must put a Serializable Teacher under this key; without one t is null, and only the
	 * default title is set.
	 */
	public static final String EXTRA_TEACHER = "teacher_detail";
	private CircleImageView acivIcon;
	private TextView tvTeachName;
	private TextView tvTeachWuzhong;
	private TextView tvTeachJibie;
	private TextView tvJiaoling;
	private InnerListView mListView;
	
	private InnerGridView  gvimage;
	private LinearLayout  llimage;
	private InnerGridView  gvvideo;
	private LinearLayout  llvideo;
	
	private YZApplication yzapp;
	/**
	 * t is the intent's copy and supplies teacher_id to both requests; mNewTeacher is set only by
	 * DataThread, and only when the response carries data.
	 */
	private Teacher t,mNewTeacher;
	private UserBean user;
	private int isCollect;
	
	private  String message;
	/**
	 * Written by worker threads before the message is posted and read by the handler; code is
	 * reset to 0 per response.
	 */
	private int errcode,code;
	/**
	 * Sent as the collect request's type: "1" while not collected, "2" while collected. It starts
	 * as "1" before any data arrives.
	 */
	private String type="1";
	private ImageView mivShouCang;
	/**
	 * Flipped only on a 200 collect response; the 2006 case reads it to choose the icon and the
	 * next type.
	 */
	private boolean isShouCang = false;
	/**
	 * 网络获取老师详细信息  、 老师收藏
	 */
	private Thread mThreadTeacher = null;
	private Thread mThreadTeacherCollect = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		Intent i = getIntent();
		t = (Teacher) i.getSerializableExtra(EXTRA_TEACHER);
		LogUtils.SystemOut(String.valueOf(i.getSerializableExtra(EXTRA_TEACHER)));
		yzapp = YZApplication.getInstance();
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
		}
		initView();
		showdata();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Refetching here also runs after returning from LoginActivity, so the favourite state is
		// reloaded whenever the screen becomes visible.
		if(t!=null){
			getTeacher(t);
		}
	}
	@Override
	protected void initView() {
		findViewById(R.id.ab_rl_right_iv_dian).setVisibility(View.GONE);
		findViewById(R.id.ab_rl_right).setVisibility(View.VISIBLE);
		
		mivShouCang = (ImageView) findViewById(R.id.ab_rl_right_iv);
			mivShouCang.setVisibility(View.VISIBLE);
			mivShouCang.setOnClickListener(this);
		
		gvimage = (InnerGridView) findViewById(R.id.atd_gv_teachimg);
		
		gvvideo = (InnerGridView) findViewById(R.id.atd_gv_teachvideo);
		
		llvideo = (LinearLayout) findViewById(R.id.atd_ll_video);
		llimage = (LinearLayout) findViewById(R.id.atd_ll_img);
		mListView = (InnerListView) findViewById(R.id.atd_lv_teacher);
		View header = LayoutInflater.from(this).inflate(R.layout.item_list_teacher,
				null, false);
		acivIcon = (CircleImageView) header.findViewById(R.id.ilt_iv_logo);
		tvTeachName = (TextView) header.findViewById(R.id.ilt_tv_teachname);
		tvTeachJibie = (TextView) header.findViewById(R.id.ilt_tv_teach_jibie);
		tvTeachWuzhong = (TextView) header.findViewById(R.id.ilt_tv_teachdance);
		tvJiaoling = (TextView) header.findViewById(R.id.ilt_tv_teach_jiaoling);
		// Adding the header here, before showdata sets the adapter, keeps the order older ListView
		// versions require.
		mListView.addHeaderView(header);
	}

	private void showdata(){
		if (t != null) {
			setTitle(t.getTeacher_name());

			ImgLoadUtil.setImageUrl(t.getLogo(), acivIcon);
			tvTeachName.setText(t.getTeacher_name());
			tvTeachWuzhong.setText(t.getTeachdances());
			tvTeachJibie.setText(t.getTeacherintr());
			tvJiaoling.setText("教龄： " + t.getTeacherage() + "年");
			isCollect = t.getIscollect();
			LogUtils.SystemOut("iscollect oncreate: " + isCollect);
			// Example: isCollect 1 gives type "2" and the filled icon. Values other than 0 or 1
			// leave type, icon and isShouCang as they were.
			if (isCollect == 0) {
				type = "1";
				mivShouCang.setImageResource(R.drawable.ic_collect_off);
				isShouCang = false;
			} else if (isCollect == 1) {
				type = "2";
				mivShouCang.setImageResource(R.drawable.ic_collect_on);
				isShouCang = true;
			}
			List<ShowListTeacher> list = t.getShow_list();
			ShowListAdapter<ShowListTeacher> listadapter = new ShowListAdapter<ShowListTeacher>(
					this, list, 1);
			mListView.setAdapter(listadapter);
			
			showImages(t);
			showVideos(t);
			
		} else {
			setTitle("教师详情");
		}
	}
	/**
	 * 显示从服务器获取的老师详细信息
	 */
	private void showNewdata(){
		if (mNewTeacher != null) {
			setTitle(mNewTeacher.getTeacher_name());

			ImgLoadUtil.setImageUrl(mNewTeacher.getLogo(), acivIcon);
			tvTeachName.setText(mNewTeacher.getTeacher_name());
			tvTeachWuzhong.setText(mNewTeacher.getTeachdances());
			tvTeachJibie.setText(mNewTeacher.getTeacherintr());
			tvJiaoling.setText("教龄： " + mNewTeacher.getTeacherage() + "年");
			isCollect = mNewTeacher.getIscollect();
			LogUtils.SystemOut("iscollect oncreate: " + isCollect);
			if (isCollect == 0) {
				type = "1";
				mivShouCang.setImageResource(R.drawable.ic_collect_off);
				isShouCang = false;
			} else if (isCollect == 1) {
				type = "2";
				mivShouCang.setImageResource(R.drawable.ic_collect_on);
				isShouCang = true;
			}
			List<ShowListTeacher> list = mNewTeacher.getShow_list();
			ShowListAdapter<ShowListTeacher> listadapter = new ShowListAdapter<ShowListTeacher>(
					this, list, 1);
			mListView.setAdapter(listadapter);
			showImages(mNewTeacher);
			showVideos(mNewTeacher);
		} else {
			setTitle("教师详情");
		}
	}
	
	
	private void showVideos(Teacher t) {
		final List<Video> videolist = t.getShowvideos();
		// An empty list hides the whole video section instead of showing an empty grid.
		if(videolist.size()!=0)
		{
			ShowVideosAdapter videoAdapter = new ShowVideosAdapter(this, videolist);
			    gvvideo.setAdapter(videoAdapter);
			    llvideo.setVisibility(View.VISIBLE);
			    gvvideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The grid has no header, so position indexes videolist directly.
					Util.startVideo(TeacherDetailActivity.this,videolist.get(position).getUrl());
				}
			});
		}else
		{
			llvideo.setVisibility(View.GONE);
		}
		
	}
	
	
	private void showImages(Teacher t) {
		final List<ShowImgList> imgList = t.getShowimages();
		Log.d("List<ShowImgList>", imgList.toString());
		if(imgList.size()==0)
		{
			llimage.setVisibility(View.GONE);
		}else
		{
			ShowImagesAdapter imageAdapter = new ShowImagesAdapter(this, imgList);
			    gvimage.setAdapter(imageAdapter);
			    llimage.setVisibility(View.VISIBLE);
			    gvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(TeacherDetailActivity.this,
							ImageViewerActivity.class);
					// Every image string is passed in list order along with the tapped position,
					// so the viewer opens on that image. For example, tapping the third cell sends
					// position 2.
					ArrayList<String> al = new ArrayList<String>();
					for(int j = 0;j<imgList.size();j++)
					{
						al.add(imgList.get(j).getImgstr());
					}
					i.putExtra("image_list", al);
					i.putExtra("position", position);
					Log.d("EXTRA_POSITION","position: "+position);
					Log.d("EXTRA_IMAGE_LIST","list: "+al.get(position));
					startActivity(i);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_rl_right_iv:
			if (yzapp.isLogin()) {
				// The user is read again because login can happen after onCreate. A request is
				// made only when the intent supplied a teacher.
				user = yzapp.getLoggedInUser();
				if (t != null) {
					collectTeacher(type);
				}
			} else {
				ToastUtils.show("请先登录");
				Util.openActivity(this, LoginActivity.class);
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 555 is the network-failure errcode. It can be overwritten by a server-code branch,
			// and any other what, such as 0, only dismisses the dialog.
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 99:
			case 98:
			case 97:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 2006:
				dismissDialog();
				// isShouCang is already flipped by this point. Example: false before the tap and a
				// 200 response make it true, so the filled icon and type "2" are set.
				if (isShouCang == true) {
					ToastUtils.show("已收藏");
					mivShouCang.setImageResource(R.drawable.ic_collect_on);
					type = "2";
				} else {
					ToastUtils.show("取消收藏");
					mivShouCang.setImageResource(R.drawable.ic_collect_off);
					type = "1";
				}
				break;
			case 601:
			case 602:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 115:
				dismissDialog();
				ToastUtils.show(message);
				// Code 115 shows the server's message and then the login dialog.
				showLoginDialog();
				break;
			case 2007:
				dismissDialog();
				// Repaints from mNewTeacher.
				showNewdata();
				break;
			case 1016:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 1017:
				dismissDialog();
				ToastUtils.show(message);
				break;
			default:
				dismissDialog();
				break;
			}
		}

	};

	@Override
	protected void onStop() {
		super.onStop();
		if(mThreadTeacher!=null){
			mThreadTeacher.isAlive();
		}
		if(mThreadTeacherCollect!=null){
			mThreadTeacherCollect.isAlive();
		}
	}
	
	private void getTeacher(Teacher teacher) {

		// A TreeMap keeps the keys in ascending order (teacher_id, token, type), so the helpers
		// that build params and sign always see the same order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("teacher_id", teacher.getTeacher_id());
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		// The dialog stays up until the worker's message reaches the handler.
		showProgressDialog();
		mThreadTeacher = new Thread(new DataThread(param, sign));
		mThreadTeacher.start();
	}

	private void collectTeacher(String types) {

		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("teacher_id", t.getTeacher_id());
		map.put("type", types);
		LogUtils.SystemOut("type collectteacher: " + types);
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		showProgressDialog();
		mThreadTeacherCollect = new Thread(new ThreadTeacherCollect(param, sign));
		mThreadTeacherCollect.start();

	}


	/**
	 * Runs on the collect worker thread.
	 */
	private void getTeachCollectData(String param, String sign) {
		TeacherData td = new TeacherData();
		ReturnData<Boolean> rd = td.teachShouCang(param, sign);
		Message msg = new Message();
		errcode = rd.getErrcode();
		if (errcode == 555) {
			msg.what = 555;
		}
		// code is a field and is reset before each response so an earlier code is not reused.
		code = 0;
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		}
		// The flip happens before the message is sent, so the 2006 case reads the new state. It
		// happens only when the server accepted the change.
		if (code == 200) {
			isShouCang = !isShouCang;
		}
		message = rd.getMsg();

		// 服务器返回码转换为消息类型
		if (code == 200) {
			msg.what = 2006;
		} else if (code == 101) {
			msg.what = 1016;
		} else if (code == 601) {
			msg.what = 601;
		} else if (code == 602) {
			msg.what = 602;
		} else if (code == 115) {
			msg.what = 115;
		} else if (code == 97) {
			msg.what = 97;
		} else if (code == 98) {
			msg.what = 98;
		} else if (code == 99) {
			msg.what = 99;
		}
		handler.sendMessage(msg);
	}

	private class DataThread implements Runnable {
		private String param;
		private String sign;

		public DataThread(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		@Override
		public void run() {
			// Each worker is a new thread, so prepare is called once per thread; the looper is
			// quit before run returns.
			Looper.prepare();
			TeacherData td = new TeacherData();
			ReturnData<Teacher> rd = td.getTeacherDetail(param, sign);
			Message msg = new Message();

			errcode = rd.getErrcode();
			if (errcode == 555) {
				msg.what = 555;
			}
			code = 0;
			if (rd.getCode() != null) {
				code = Integer.parseInt(rd.getCode());
			}
			message = rd.getMsg();
			// When data is null, the previous mNewTeacher is kept; if none was ever loaded,
			// showNewdata only sets the default title.
			if (rd.getData() != null) {
				mNewTeacher = rd.getData();
			}
			LogUtils.e("rd.getData()", rd.getData()+"");
			// 服务器返回码转换为消息类型
			if (code == 200) {
					msg.what = 2007;
				} else if (code == 1017) {
					msg.what = 1017;
				} else if (code == 115) {
					msg.what = 115;
				} else if (code == 97) {
					msg.what = 97;
				} else if (code == 98) {
					msg.what = 98;
				} else if (code == 99) {
					msg.what = 99;
				}
			handler.sendMessage(msg);
			Looper.myLooper().quit();

		}
	}
	
	private class ThreadTeacherCollect implements Runnable {
		private String param;
		private String sign;

		public ThreadTeacherCollect(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}
		@Override
		public void run() {
			Looper.prepare();
			// All of the collect work, including the posted message, happens in this one call.
			getTeachCollectData(param, sign);
			Looper.myLooper().quit();
		}
	}
}
