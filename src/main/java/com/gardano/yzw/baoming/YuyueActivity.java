/*
 * Runs a screen for booking a trial lesson of one course. It loads the course's school rooms,
 * picks the first room, loads that room's classes and lists them. Tapping a class opens a confirm
 * dialog, and a logged-in user's booking request opens YuYueResultActivity on success. Each
 * request runs on a worker thread that writes the shared fields (errcode, code, message,
 * listRooms, cyy) and then posts a code to handler. The handler applies the result on the main
 * thread. The order is always rooms, then classes, then booking.
 */
package com.gardano.yzw.baoming;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.branch.BranchMapActivity;
import com.gardano.yzw.model.ClassYuyue;
import com.gardano.yzw.model.Classes;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;

public class YuyueActivity extends BaseTitleActivity {

	private ListView lvclass;
	/**
	 * Course name and class list for the current room. getyuyueclass's worker sets it, and the
	 * handler and the confirm dialog read it.
	 */
	private ClassYuyue cyy;
	/**
	 * Room shown in the header. The class request, the map button, the dialog text and the result
	 * screen all use it.
	 */
	private SchoolRoom sr;
	private TextView tvsrlocation;
	private TextView tvsrname;
	private String courseid;
	private List<SchoolRoom> listRooms;
	/**
	 * errcode, code and message are written by whichever worker ran last, before it posts its
	 * message, so the handler reads the values of the response that posted it.
	 */
	private int errcode;
	private int code;
	/**
	 * Class last tapped in the list. It is kept in a field so case 2005 can pass it to the result
	 * screen.
	 */
	private Classes itemClasses;
	private String message;
	private TextView tvCourseName;
	private UserBean user;
	private YZApplication yzapp;
	private LinearLayout llmain;
	/**
	 * Created on the main thread, so handleMessage runs there. Values 200, 2004 and 2005 are
	 * success steps for rooms, classes and booking. Value 555 is a network failure. The other
	 * cases show the server's message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Booking succeeded. Room, class and course name go to the result screen under the
			// keys "sr", "itemclasses" and "coursename".
			case 2005:
				dismissDialog();
				Bundle b = new Bundle();
				b.putSerializable("sr", sr);
				b.putSerializable("itemclasses", itemClasses);
				b.putSerializable("coursename", cyy.getCourse_name());
				openActivity(YuYueResultActivity.class, b);
				break;
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			// Room list loaded. The first room is picked up automatically. Its class request
			// runs without its own progress dialog, so the dialog stays up until 2004 or an error
			// dismisses it.
			case 200:
				if (listRooms.size() >= 1) {
					sr = listRooms.get(0);
					getyuyueclass(listRooms.get(0));
					tvsrlocation.setText(sr.getLocale());
					tvsrname.setText(sr.getName());
				} else {
					dismissDialog();
				}
				break;
			case 403:
				dismissDialog();
				ToastUtils.show(message);
				break;

			// The main layout is revealed only here. If cyy was never filled, the layout shows
			// with an empty header and list.
			case 2004:
				dismissDialog();
				llmain.setVisibility(View.VISIBLE);
				if (cyy != null) {
					tvCourseName.setText(cyy.getCourse_name());
					ClassesAdapter adapter = new ClassesAdapter(
							YuyueActivity.this, cyy.getClass_list());
					lvclass.setAdapter(adapter);
				}
				break;
			// Codes 4004, 97, 98, 99, 101 and 502 all close the dialog and toast the server's
			// message text.
			case 4004:
				dismissDialog();
				ToastUtils.show(message);
				break;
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
			case 101:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 502:
				dismissDialog();
				ToastUtils.show(message);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue);
		// Sent as course_id in both the room and class requests.
		courseid = this.getIntent().getStringExtra("course_id");
		yzapp = YZApplication.getInstance();
		// When nobody is logged in, user stays null and every request sends user_id "0".
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
		}
		initView();
		// Starts the chain. Its message 200 triggers the class request, whose message 2004 fills
		// the list.
		getYuyueSchoolroom();
		setTitle("选课");
	}

	@Override
	protected void initView() {
		llmain = (LinearLayout) findViewById(R.id.ayy_main);
		tvsrlocation = (TextView) findViewById(R.id.ayy_tv_room_location);
		tvsrname = (TextView) findViewById(R.id.ayy_tv_room_name);
		tvCourseName = (TextView) findViewById(R.id.ayy_tv_coursename);
		lvclass = (ListView) findViewById(R.id.ayy_lv_class);
		lvclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClasses = (Classes) parent.getItemAtPosition(position);
				showYuyueDialog(itemClasses);
			}

		});

		// sr is only set when the room list had an entry.
		findViewById(R.id.ayy_rl_location).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("latitude", sr.getLatitude());
						b.putString("longitude", sr.getLongitude());
						openActivity(BranchMapActivity.class, b);
					}
				});
	}

	/**
	 * Backs the class list. getItem returns the Classes element, so onItemClick can cast
	 * parent.getItemAtPosition to Classes.
	 */
	private class ClassesAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		private List<Classes> list;

		public ClassesAdapter(Context context, List<Classes> list) {
			this.mInflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its views are looked up once. Recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_tea_course,
						null);
				holder.tvclassname = (TextView) convertView
						.findViewById(R.id.iltc_tv_class_name);
				holder.tvwhen = (TextView) convertView
						.findViewById(R.id.iltc_tv_when);
				holder.tvstart = (TextView) convertView
						.findViewById(R.id.iltc_tv_start);
				holder.tvnum = (TextView) convertView
						.findViewById(R.id.iltc_tv_num);
				holder.tvprice = (TextView) convertView
						.findViewById(R.id.iltc_tv_price);
				holder.tvkeshi = (TextView) convertView
						.findViewById(R.id.iltc_tv_keshi);
				holder.tvteaname = (TextView) convertView
						.findViewById(R.id.iltc_tv_tea_name);
				holder.tvperprice = (TextView) convertView
						.findViewById(R.id.iltcc_tv_per_prices);
				holder.ivTeaLogo = (CircleImageView) convertView
						.findViewById(R.id.iltc_iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Classes c = (Classes) getItem(position);
			holder.tvclassname.setText(c.getClass_name());
			// Per-lesson price is the unit plus the price. For example, unit "¥" and price 50 show
			// "价\t\t\t格：¥50/每课时".
			holder.tvperprice.setText("价\t\t\t格：" + c.getMoney_unit()
					+ c.getPrice() + "/每课时");
			holder.tvkeshi.setText("课\t\t\t时：" + c.getLesson_num() + " 每课时"
					+ c.getLesson_time() + "分钟");

			holder.tvwhen.setText("上课时间：" + c.getWhen_lesson());
			holder.tvstart.setText("开课日期：" + c.getStart_lesson());
			holder.tvnum.setText("班级人数：" + c.getPupils_num() + "/"
					+ c.getPupils_max());
			holder.tvteaname.setText(c.getTeacher_name());
			// Total amount, shown in red and built the same way as the per-lesson price.
			holder.tvprice.setText(c.getMoney_unit() + c.getAmount());
			holder.tvprice
					.setTextColor(getResources().getColor(R.color.red));
			ImgLoadUtil.setImageUrl(c.getLogo(), holder.ivTeaLogo);
			return convertView;
		}

		private class ViewHolder {
			// 班级名称
			TextView tvclassname;
			// 上课时间
			TextView tvwhen;
			// 开课日期
			TextView tvstart;
			// 班级已报人数/总人数
			TextView tvnum;
			// 每课时价格和总价
			TextView tvperprice;
			TextView tvprice;
			// 课时数量
			TextView tvkeshi;
			// 老师姓名
			TextView tvteaname;
			// 老师头像
			CircleImageView ivTeaLogo;

		}

	}

	private void showYuyueDialog(final Classes c) {
		// Turns a "YYYY-MM-DD" start date into "YYYY年MM月DD日". The first dash becomes 年, the
		// remaining dash becomes 月, and 日 is appended.
		String date = (c.getStart_lesson().replaceFirst("-", "年") + "")
				.replace("-", "月") + "日";
		// Takes the lesson time before the first dash, so "09:00-10:30" gives "09:00". If
		// when_lesson has no dash, indexOf returns -1 and substring throws.
		int endindex = c.getWhen_lesson().indexOf("-");
		String time = (c.getWhen_lesson() + "").substring(0, endindex);
		Log.d("datae", date + time);
		String message = "预约" + date + time + "," + sr.getName() + ", "
				+ cyy.getCourse_name() + c.getClass_name() + "的课程试听。";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Login is checked again at confirm time. A guest is sent to LoginActivity and no
				// booking request goes out.
				if (yzapp.isLogin()) {
					user = yzapp.getLoggedInUser();
					getYuyue(c.getClass_id(), user);
				} else {
					openActivity(LoginActivity.class);
				}
			}
		}).show();
	}

	private void getYuyue(String cid, UserBean u) {
		// TreeMap iterates its keys in sorted order (class_id before user_id), so getParams and
		// getSign see the same order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", u != null ? u.getUser_id() : "0");
		map.put("class_id", cid);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		// The request runs off the main thread. Its outcome reaches the UI only through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData rd = hd.getYuyueList(param, sign);
				Message msg = new Message();
				// msg.what starts at 0, becomes 555 on a network error, and otherwise a matched code
				// below sets it. When nothing matches it stays at 0, which the handler ignores.
				errcode = rd.getErrcode();
				// A missing code leaves the field unchanged. A non-numeric code makes
				// Integer.parseInt throw on this thread.
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				message = rd.getMsg();

				// The network error is checked first, so it wins over any server code.
				if (errcode == 555) {
					msg.what = 555;
				} else if (code == 200) {
					msg.what = 2005;
				} else if (code == 101) {
					msg.what = 101;
				} else if (code == 502) {
					msg.what = 502;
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

	/**
	 * 预约试听获取班级列表
	 * 
	 * @param sr
	 */
	private void getyuyueclass(SchoolRoom sr) {
		// Asks for type "1" classes of courseid in the given room. Its results arrive as handler
		// messages 2004, 4004, 97, 98, 99 or 555.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", user != null ? user.getUser_id() : "0");
		map.put("course_id", courseid);
		map.put("room_id", sr.getRoom_id());
		map.put("type", "1");
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);

		new Thread(new Runnable() {

			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData<ClassYuyue> rd = hd.getYuyueClassList(param, sign);
				Message msg = new Message();
				errcode = rd.getErrcode();
				// 555 is set first, but a matching code below replaces it.
				if (errcode == 555) {
					msg.what = 555;
				}
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				Log.w("rd.getdata()",
						"rd.getdata is null : " + (rd.getData() == null));
				// cyy is replaced only when data came back, so a response with no data keeps the
				// previous class list.
				if (rd.getData() != null) {
					cyy = rd.getData();
				}
				message = rd.getMsg();

				if (code == 200) {
					msg.what = 2004;
				} else if (code == 404) {
					msg.what = 4004;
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

	/**
	 * Opens the progress dialog for the whole chain. Handler cases close it on an error, on an
	 * empty room list, or once the classes arrive.
	 */
	private void getYuyueSchoolroom() {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", user != null ? user.getUser_id() : "0");
		map.put("course_id", courseid);
		map.put("type", "1");
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HomeData hd = new HomeData();
				ReturnData<List<SchoolRoom>> rd = hd.getYuyueShoolRoomList(
						param, sign);
				Message msg = new Message();
				errcode = rd.getErrcode();
				if (errcode == 555) {
					msg.what = 555;
				}
				// Assigned as returned, before the code is checked. Case 200 then reads its size.
				listRooms = rd.getData();
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				message = rd.getMsg();
				// 403 has its own handler case, which toasts message like the other failures.
				if (code == 200) {
					msg.what = 200;
				} else if (code == 403) {
					msg.what = 403;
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
}
