/*
 * Loads the class sessions of one course, optionally limited to one school room, and lets the user
 * pick one to buy. onCreate reads the intent extras and calls getClasses. getClasses signs the
 * request and calls HomeData on a worker thread, which stores code, message and cbl in fields and
 * then posts a message whose what is the status. The handler closes the progress dialog and either
 * shows message as a toast or turns the class list into grouped rows with initData and shows them
 * in the expandable tree. Tapping a session opens BuyCourseComfirmActivity with that class, the
 * room, the course name and the student ids.
 */
package com.gardano.yzw.baoming;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.main.ExpListAdapter;
import com.gardano.yzw.branch.BranchMapActivity;
import com.gardano.yzw.model.ClassBaseList;
import com.gardano.yzw.model.ClassList;
import com.gardano.yzw.model.Classes;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import org.ralrefen.library.view.IphoneTreeView;

public class ClassListActivity extends BaseTitleActivity {
	private IphoneTreeView iphoneTreeView;
	private TextView tvLoaction,tvCourseName;// 位置
	private LinearLayout llLocation;
	private YZApplication yzapp;
	private UserBean user;
	private String userid, courseId;
	private String type;
	/**
	 * Response data written by the worker thread in getClasses and read by the handler only after
	 * the message is posted.
	 */
	private ClassBaseList cbl;
	private SchoolRoom sr;
	private int code;
	private String message;// 返回信息
	private ExpListAdapter adapter;
	/**
	 * Group labels in display order, rebuilt by each initData call and handed to the adapter
	 * together with the rows they label.
	 */
	private List<String> listGroup;
	
	private String coursename;//课程名字
	private ArrayList<String> studentids;//学生id集合

	public static final String EXTRA_COURSE_ID = "course_id";
	public static final String EXTRA_SCHOOLROOM = "schoolroom";
	public static final String EXTRA_TYPE = "type";
	/**
	 * The field initializer runs while the activity is constructed, so the no-argument Handler
	 * binds to that thread's looper and handleMessage can update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				if (cbl != null) {
					tvCourseName.setText(cbl.getCourse_name() + "-选择上课时段");
					
					initData(cbl.getClass_list());
					// Java evaluates arguments left to right, so this initData call refreshes
					// listGroup before listGroup is read as the next argument, which keeps labels
					// and rows aligned.
					adapter = new ExpListAdapter(ClassListActivity.this,
							iphoneTreeView, initData(cbl.getClass_list()),
							listGroup);
					iphoneTreeView.setAdapter(adapter);
					int count = iphoneTreeView.getCount();
					// Expands every group so all sessions are visible without tapping a header.
					for (int i = 0; i < count; i++) {
						iphoneTreeView.expandGroup(i);
					}
				}
				break;
			case 404:
				dismissDialog();
				ToastUtils.show(message);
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
		setContentView(R.layout.activity_classlist);
		Intent i = getIntent();
		courseId = i.getStringExtra(EXTRA_COURSE_ID);
		sr = (SchoolRoom) i.getSerializableExtra(EXTRA_SCHOOLROOM);
		type = i.getStringExtra(EXTRA_TYPE);
		// A caller that sets neither this extra nor type, such as SchoolRoomListActivity, leaves
		// coursename and type null.
		coursename = i.getStringExtra("coursedetail_title");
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
		// With a room, sessions are fetched for its id, the title and locale show the room, and
		// the location row opens a map at its coordinates. Without one, room id "0" is sent and
		// the location row is hidden.
		if (sr != null) {
			getClasses(userid, courseId, sr.getRoom_id(), type);
			setTitle(sr.getName());
			tvLoaction.setText(sr.getLocale());
			llLocation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("latitude", sr.getLatitude());
					b.putString("longitude", sr.getLongitude());
					openActivity(BranchMapActivity.class, b);
				}
			});
		} else {
			getClasses(userid, courseId, "0", type);
			setTitle("选课");
			llLocation.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initView() {
		tvLoaction = (TextView) findViewById(R.id.acl_tv_room_name);
		llLocation = (LinearLayout) findViewById(R.id.acl_ll_location);
		tvCourseName = (TextView) findViewById(R.id.acl_tv_course_name);
		iphoneTreeView = (IphoneTreeView) findViewById(R.id.acl_itv_list);
		iphoneTreeView.setHeaderView(LayoutInflater.from(this).inflate(
				R.layout.fragment_constact_head_view, iphoneTreeView, false));
		iphoneTreeView.setGroupIndicator(null);
		iphoneTreeView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						
						// Children are the Classes objects that getItem copied into the adapter's
						// rows, so the cast holds.
						Classes c = (Classes) adapter.getChild(groupPosition , childPosition);
						Intent i = new Intent(ClassListActivity.this, BuyCourseComfirmActivity.class);
						i.putExtra("coursedetail", c);
						i.putExtra("schoolroomdetail", sr);
						i.putExtra("coursename", coursename);
						i.putStringArrayListExtra("studentids", studentids);
						startActivity(i);
						return true;
					}
				});
	}

	/**
	 * 获取班级列表
	 */
	private void getClasses(String userid, String courseId, String roomId,
			String type) {
		// TreeMap keeps the keys sorted, so getParams and getSign both iterate the four entries in
		// the same order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", userid);
		map.put("course_id", courseId);
		map.put("room_id", roomId);
		map.put("type", type);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		// The dialog is shown before the thread starts, and every handler branch, including
		// default, dismisses it.
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData<ClassBaseList> rd = hd.getClassesList(param, sign);
				// A missing code becomes 0 and ends in the handler's default branch.
				code = rd.getCode() != null ? Integer.parseInt(rd.getCode()) : 0;
				message = rd.getMsg();
				cbl = rd.getData();
				// Only 200, 404, 97, 98 and 99 are mapped. Anything else leaves what at 0, which
				// only closes the dialog.
				Message msg = new Message();
				if (code == 200) {
					msg.what = 200;
				} else if (code == 404) {
					msg.what = 404;
				} else if (code == 97) {
					msg.what = 97;
				} else if (code == 98) {
					msg.what = 98;
				} else if (code == 99) {
					msg.what = 99;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Object[][] initData(ClassList cl) {
		// Rows follow listGroup. Only non-empty lists get a row, in the fixed order: recommended,
		// Saturday, Sunday, then Monday to Friday. Example: if only sat and wed have classes,
		// listGroup is [周六, 周三], o has length 2, o[0] holds Saturday's classes and o[1] holds
		// Wednesday's.
		listGroup = groupLength(cl);
		int groupCount = listGroup.size();
		Object[][] o = new Object[groupCount][];
		getItem(o, cl.getRmd(), listGroup, "推荐时段");
		getItem(o, cl.getSat(), listGroup, "周六");
		getItem(o, cl.getSun(), listGroup, "周日");
		getItem(o, cl.getMon(), listGroup, "周一");
		getItem(o, cl.getTues(), listGroup, "周二");
		getItem(o, cl.getWed(), listGroup, "周三");
		getItem(o, cl.getThur(), listGroup, "周四");
		getItem(o, cl.getFri(), listGroup, "周五");
		return o;
	}

	/**
	 * 判断班级信息的长度
	 */
	private List<String> groupLength(ClassList cl) {
		// Each list from ClassList must be non-null, because size() is called on every one.
		List<String> groups = new ArrayList<String>();
		if (cl.getRmd().size() != 0) {
			groups.add("推荐时段");
		}
		if (cl.getSat().size() != 0) {
			groups.add("周六");
		}
		if (cl.getSun().size() != 0) {
			groups.add("周日");
		}
		if (cl.getMon().size() != 0) {
			groups.add("周一");
		}
		if (cl.getTues().size() != 0) {
			groups.add("周二");
		}
		if (cl.getWed().size() != 0) {
			groups.add("周三");
		}
		if (cl.getThur().size() != 0) {
			groups.add("周四");
		}
		if (cl.getFri().size() != 0) {
			groups.add("周五");
		}
		return groups;
	}

	/**
	 * 根据班级个数获取对应的信息
	 */
	private void getItem(Object[][] obj, List<Classes> list,
			List<String> groups, String groupName) {
		// Empty lists were skipped by groupLength, so returning here leaves no row unset. A
		// non-empty list always finds its label, and indexOf gives its row.
		if (list.size() == 0) {
			return;
		} else {
			if (groups.contains(groupName)) {
				Object[] crmd = getClasses(list);
				int index = groups.indexOf(groupName);
				obj[index] = new Object[crmd.length];
				for (int i = 0; i < crmd.length; i++) {
					obj[index][i] = crmd[i];
				}
			}
		}
	}

	private Classes[] getClasses(List<Classes> l) {
		// Copies the list element by element into a Classes array of the same size.
		Classes[] cs = new Classes[l.size()];
		for (int i = 0; i < l.size(); i++) {
			cs[i] = l.get(i);
		}
		return cs;
	}
}
