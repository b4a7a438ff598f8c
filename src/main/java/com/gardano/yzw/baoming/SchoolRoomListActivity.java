/*
 * Fetches the school rooms that offer a course and lets the user choose one. onCreate reads the
 * course id and student ids. getShoolRoom then signs the request and calls HomeData on a worker
 * thread, which stores the list, code and message in fields before posting the status as a
 * message. The handler closes the progress dialog, shows a toast and, on 200, binds the rooms to
 * the list through ShoolRoomAdapter. Tapping a room starts ClassListActivity with the course id,
 * the room and the student ids.
 */
package com.gardano.yzw.baoming;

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

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class SchoolRoomListActivity extends BaseTitleActivity {
	private ListView lvShoolRoom;
	private String courseId;
	private YZApplication yzapp;
	private UserBean user;
	private String userid;
	/**
	 * Written by the worker thread and read by the handler after the message arrives. The adapter
	 * holds this same list object.
	 */
	private List<SchoolRoom> listShoolRoom;
	/**
	 * Never reset. If a response carries no code, the previous value stays, which is 0 on the
	 * first fetch and ends in the handler's default branch.
	 */
	private int code;
	private String message;//返回信息
	private TextView tvtest;
	
	private ArrayList<String> studentids;//学生id集合

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				ToastUtils.show("教室列表获取成功");
				// A null data field becomes an empty list, so the adapter reports zero rows
				// instead of calling size() on null.
				if (listShoolRoom == null) {
					listShoolRoom = new ArrayList<SchoolRoom>();
				}
				tvtest.setText(listShoolRoom.toString());
				lvShoolRoom.setAdapter(new ShoolRoomAdapter(SchoolRoomListActivity.this, listShoolRoom));
				break;
			case 403:
				dismissDialog();
				ToastUtils.show("教室列表获取失败");
				break;
			case 99:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 98:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 97:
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoolroom);
		setTitle("选择教室");

		Intent i = getIntent();
		courseId = i.getStringExtra("course_id");
		studentids = i.getStringArrayListExtra("studentids");
		yzapp = YZApplication.getInstance();
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
			userid = user.getUser_id();
		} else {
			// A user who is not logged in is requested with user id "0".
			userid = "0";
		}

		initView();

		getShoolRoom(userid, courseId);
	}

	@Override
	protected void initView() {
		setTitleRightImageClick(R.drawable.map_right,//地图点击事件
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		tvtest = (TextView) findViewById(R.id.asr_tv_test);
		lvShoolRoom = (ListView) findViewById(R.id.asr_listview);
		lvShoolRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns ShoolRoomAdapter.getItem, the SchoolRoom at that row.
				SchoolRoom sr = (SchoolRoom) parent.getItemAtPosition(position);
				Intent i = new Intent(SchoolRoomListActivity.this, ClassListActivity.class);
				// These keys equal ClassListActivity.EXTRA_COURSE_ID and EXTRA_SCHOOLROOM. No type
				// extra is set, so ClassListActivity reads type as null.
				i.putExtra("course_id", courseId);
				i.putExtra("schoolroom", sr);
				i.putExtra("studentids", studentids);
				startActivity(i);
			}
		});
	}

	/**
	 * 获取教室列表
	 */
	private void getShoolRoom(String userid, String courseId) {
		// TreeMap sorts the keys, so the parameter string and the signature see the entries in the
		// same order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", userid);
		map.put("course_id", courseId);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		// Shown before the worker starts, and every handler branch dismisses it.
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData<List<SchoolRoom>> rd = hd.getShoolRoomList(param,
						sign);
				listShoolRoom = rd.getData();
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				message = rd.getMsg();
				Message msg = new Message();
				// Codes other than 200, 403, 97, 98 and 99 leave what at 0, which only closes the
				// dialog.
				if (code == 200) {
					msg.what = 200;
				} else if (code == 403) {
					msg.what = 403;
				}else if (code == 97) {
					msg.what = 97;
				}else if (code == 98) {
					msg.what = 98;
				}else if (code == 99) {
					msg.what = 99;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy. Item ids are the row positions.
	 */
	private class ShoolRoomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<SchoolRoom> list;

		public ShoolRoomAdapter(Context context, List<SchoolRoom> list) {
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
		public View getView( int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated once, and its three TextViews are cached in a ViewHolder
			// stored as the tag. Recycled rows take the holder from the tag instead of searching
			// the view tree again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_shoolroom,
						null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.ilsr_tv_name);
				holder.tvLocal = (TextView) convertView
						.findViewById(R.id.ilsr_tv_local);
				holder.tvDistance = (TextView) convertView
						.findViewById(R.id.ilsr_tv_distance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SchoolRoom sr = (SchoolRoom) getItem(position);
			holder.tvName.setText(sr.getName());
			holder.tvLocal.setText(sr.getLocale());
			String distance = sr.getDistance();
			// Visibility is set in both branches because a recycled row may have been hidden for
			// an earlier room that had no distance.
			if (distance == null) {
				holder.tvDistance.setVisibility(View.GONE);
			} else {
				holder.tvDistance.setVisibility(View.VISIBLE);
				holder.tvDistance.setText(sr.getDistance());
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView tvName, tvLocal, tvDistance;
		}
	}
}
