/*
 * Lets a logged-in user pick one or more students for a course and then moves on to choosing a
 * schoolroom or class. On every resume it checks the login, loads the student list on a background
 * thread, and posts a result code to the main-thread handler, which builds the adapter. Tapping a
 * row flips its checkbox, stores that state in the adapter's static selection map, and adds or
 * removes the student id. The "完成" button needs at least one selected id before it fetches
 * schoolrooms. The worker threads write fields such as mList, listShoolRoom, code and message,
 * which the handler reads only after the message arrives.
 */
package com.gardano.yzw.baoming;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.ui.activity.usercenter.StudentAddEditActivity;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class StudentListActivity extends BaseTitleActivity{
	private YZApplication yzapp;
	private ListView mListView;
	private LinearLayout mLayout;
	private List<Student>mList;
	private LinearLayout mLayoutBottom;
	private int errcode;
	private int code;
	private String message;
	private UserBean user;
	private String courseId;
	private String courseType;
	private String courseTitle;
	private List<SchoolRoom> listShoolRoom;
	public static final String EXTRA_TITLE = "coursedetail_title";
	private  int checkNum;
	private ArrayList<String> studentIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentlist);
		initView();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// These three extras feed getShoolRoom and the intents built in the handler's 2008 case.
		courseId = b.getString("courseId");
		courseType = b.getString("courseType");
		courseTitle = b.getString("courseTitle");
		// Created once here so that the selection outlives onResume; it is cleared only when a
		// fresh student adapter is installed.
		studentIds = new ArrayList<String>();
		yzapp = YZApplication.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from StudentAddEditActivity or LoginActivity
		// reloads the list.
		if(yzapp.isLogin()){
			user = yzapp.getLoggedInUser();
			getStudentListData();
		}else{
			ToastUtils.show("请先登录");
			openActivity(LoginActivity.class);
		}
	}
	
	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.acl_lv);
		mLayout = (LinearLayout) findViewById(R.id.acl_ll_add_child);
		mLayoutBottom = (LinearLayout) findViewById(R.id.acl_ll_bottom);
		findViewById(R.id.tv_no_students).setVisibility(View.GONE);
		setTitle("选学员");
		setTitleRightClick("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(studentIds.isEmpty()){
					ToastUtils.show("请选择学员");
				}
				else{
					// With no logged-in user the request goes out with "0" as the user id.
					getShoolRoom(user != null ? user.getUser_id() : "0",courseId,courseType);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// 获取Holder
				Student s = (Student) parent.getItemAtPosition(position);		        
				// StudentListAdapter.getView stores the holder as each row's tag, so the clicked
				// row's checkbox is reached without a findViewById.
				StudentListAdapter.ViewHolder holder = (StudentListAdapter.ViewHolder) view.getTag();
				holder.cb.toggle();// 反转CheckBox的选中状态

				// The map is keyed by position, so getView restores this state when a recycled row
				// view is bound again.
				StudentListAdapter.getIsSelected().put(position,holder.cb.isChecked());// 这句话才是真正的把CheckBox的状态保存起来

				//true 人数加一
				if (holder.cb.isChecked()) {
					checkNum++;
					// For example, tapping the same row twice adds its id and then removes it,
					// which leaves studentIds as it was and checkNum unchanged.
					studentIds.add(s.getStudent_id());
				}
				else{
					checkNum--;
					studentIds.remove(s.getStudent_id());
				}
			}		
		});
	}

	public void AddChildren(View view){
		openActivity(StudentAddEditActivity.class);
	}
	
	private void getStudentListData(){
		if(yzapp.isNetworkConnected(this)){
			getStudentList();
		} else{
			Message m=new Message();
			// 555 is the code the handler treats as "no network": it dismisses the dialog and
			// shows the no-net toast.
			m.what = 555;
			handler.sendMessage(m);
		}
	}
	
	private void getStudentList(){
		showProgressDialog();
				// Both the params string and the signature are built from the same key-sorted map,
				// so their key order is fixed.
				Map<String, String> maps = new TreeMap<String, String>();
				maps.put("user_id", user != null ? user.getUser_id():String.valueOf(0));
				final String param = Util.getParams(maps);
				final String sign = Util.getSign(maps);
				
				new Thread(new Runnable() {
					public void run() {
						HomeData hd=new HomeData();
						// The network call runs off the main thread; its results reach the UI only
						// through fields and the Message sent below.
						ReturnData<List<Student>> rd = hd.getStudentList(param , sign);
						Message m=new Message();
						errcode = rd.getErrcode();
						code=0;
						// A 555 errcode sets what here, but a recognised code below overwrites it.
						if(errcode==555){
							m.what=555;
						}
						
						if(rd.getCode()!=null){
							code=Integer.parseInt(rd.getCode());
						}
						message=rd.getMsg();
						
						if(rd.getData()!=null){
							mList=rd.getData();
						}
						
						// Any other code leaves what as 555 or 0; 0 falls to the default case,
						// which only dismisses the dialog.
						if(code==200){
							m.what=200;
						}else if (code == 204) {
							m.what=204;
						}else if(code==97){
							m.what=97;
						}else if(code==98){
							m.what=98;
						}else if(code==99){
							m.what=99;
						}
						
						// The handler was created on the main thread, so handleMessage runs there
						// and may touch views.
						handler.sendMessage(m);
					}
				}).start();
	}
	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				// The bottom bar appears only after a successful load.
				mLayoutBottom.setVisibility(View.VISIBLE);
				if (mList != null) {
					// The new adapter replaces the shared selection map, so the ids start empty with it.
					studentIds.clear();
					StudentListAdapter adapter = new StudentListAdapter(
							StudentListActivity.this, mList);
					mListView.setAdapter(adapter);
				}
				break;
			case 204:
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
			// A successful schoolroom fetch is posted as 2008 rather than 200, so it is kept apart
			// from the student-list success case.
			case 2008:
				dismissDialog();
				if (listShoolRoom != null) {
					// With exactly one room the room list is skipped and ClassListActivity opens
					// for that room; with two or more, SchoolRoomListActivity lets the user
					// choose.
					if(listShoolRoom.size() == 1)
					{
						SchoolRoom sr = listShoolRoom.get(0);
						Intent i = new Intent(StudentListActivity.this,ClassListActivity.class);
						i.putExtra("course_id", courseId);
						i.putExtra("schoolroom", sr);
						i.putExtra(EXTRA_TITLE, courseTitle);
						i.putExtra("type", "0");
						i.putStringArrayListExtra("studentids", studentIds);
						startActivity(i);	
					}
					else
					{
						Intent intent = new Intent(StudentListActivity.this,SchoolRoomListActivity.class);
						intent.putExtra("course_id", courseId);
						intent.putExtra("type", courseType);
						intent.putExtra("roomorclass", 11);
						intent.putStringArrayListExtra("studentids", studentIds);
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
		}
		
	};
	
	private void getShoolRoom(final String userid,final String courseId,final String type){
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", userid);
		map.put("course_id", courseId);
		map.put("type", type);
		final String params = Util.getParams(map);
		final String sign1 = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				HomeData hd = new HomeData();
					ReturnData<List<SchoolRoom>> rd = hd.getShoolRoomList(params, sign1);
					// This is assigned whatever the response code is, but the handler reads it
					// only in the 2008 case.
					listShoolRoom = rd.getData();
					Message msg = new Message();
					
					errcode = rd.getErrcode();
					code = 0;
					if (errcode == 555) {
						msg.what = 555;
					}

					if (rd.getCode() != null) {
						code = Integer.parseInt(rd.getCode());
					}
					message = rd.getMsg();
					// 200 becomes 2008, and 403 gets its own toast; 97, 98, 99 and 0 only dismiss
					// the dialog.
					if (code == 200) {
						msg.what = 2008;
					} else if (code == 403) {
						msg.what = 403;
					}else if(code==97){
						msg.what=97;
					}else if(code==98){
						msg.what=98;
					}else if(code==99){
						msg.what=99;
					}
					
					handler.sendMessage(msg);
			}
		}).start();			
	}
}
