/*
 * Lists the logged-in user's students, reloading them on every start and deleting one after a
 * long-press confirmation. Each request puts the token, plus a student id for deletes, into a
 * sorted map, turns it into params and a sign, and runs it on a new worker thread. The worker
 * stores the server code, message and list in shared fields and posts a Message whose what mirrors
 * the code. The main-thread handler then dismisses the progress dialog and rebinds the list,
 * removes a row, shows a toast or prompts login.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.baoming.StudentListAdapter;
import com.gardano.yzw.ui.activity.usercenter.StudentAddEditActivity;
import com.gardano.app.YZApplication;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.datasyn.HomeData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.Util;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyStudentAcitivity extends BaseTitleActivity implements
		View.OnClickListener {

	private UserBean user;
	private ListView mListView;
	private YZApplication yzapp;
	private int code;
	private int errcode;
	private String message;
	private StudentListAdapter adapter;
	private Thread mtStudentlist;
	private Thread mtStudelet;
	private List<Student> mList;
	/**
	 * Index of the row confirmed for deletion; the 2003 case removes exactly this index from
	 * mList.
	 */
	private int clickPosition;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 555:
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					break;
				case 200:
					dismissDialog();
					// mList stays null until some response carries data; in that case no adapter
					// is set.
					if (mList != null) {
						adapter = new StudentListAdapter(MyStudentAcitivity.this, mList, false);
						mListView.setAdapter(adapter);
					}
					break;
				case 2003:
					dismissDialog();
					// The row is removed locally instead of reloading, which relies on
					// clickPosition still matching the row shown when the user confirmed.
					mList.remove(clickPosition);
					adapter.notifyDataSetChanged();
					break;
				case 204:
					dismissDialog();
					ToastUtils.show(message);
					break;
				case 203:
					dismissDialog();
					ToastUtils.show(message);
					break;
				case 208:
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
				case 115:
					dismissDialog();
					// Code 115 opens the login dialog and also toasts the server message.
					showLoginDialog();
					ToastUtils.show(message);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentlist);
		yzapp = YZApplication.getInstance();
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
		}
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart refreshes the list after returning from the add/edit screen.
		getStudentListData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ab_rl_right_iv:
				// Only an exact size of 5 blocks the add action; a null list lets it through.
				if (mList != null && mList.size() == 5) {
					ToastUtils.show("最多只能添加5个学员");
				} else {
					DialogUtils.showBabyAttentionDialog(this);
				}
				break;
		}
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.acl_lv);
		findViewById(R.id.acl_ll_bottom).setVisibility(View.GONE);
		findViewById(R.id.tv_no_students).setVisibility(View.GONE);
		setTitle("我家宝贝");
		setTitleRightImageClick(R.drawable.icon_add, this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
				// The tapped Student is passed as a Serializable under the key "student".
				Student s = (Student) parent.getItemAtPosition(position);
				Bundle b = new Bundle();
				b.putSerializable("student", s);
				openActivity(StudentAddEditActivity.class, b);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// The position is copied into a final local for the dialog callback; clickPosition
				// changes only when "是" is pressed, so choosing "否" leaves it untouched.
				final int currentpos = position;
				Student s = (Student) parent.getItemAtPosition(position);
				final String studentid = s.getStudent_id();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyStudentAcitivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否删除此宝贝？");
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								clickPosition = currentpos;
								getStudentDelData(studentid);
							}
						}).show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	private void getStudentListData() {
		if (yzapp.isNetworkConnected(this)) {
			getStudentList();
		} else {
			// When offline no thread starts; 555 goes straight to the handler, which shows the
			// no-network toast.
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	private void getStudentList() {
		showProgressDialog();
		// A TreeMap yields keys in sorted order, so Util sees the same order for both params and
		// sign.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("token", YZApplication.getInstance().getToken());
		String param = Util.getParams(maps);
		String sign = Util.getSign(maps);
		mtStudentlist = new Thread(new ThreadStuList(param, sign));
		mtStudentlist.start();
	}

	private class ThreadStuList implements Runnable {
		private String param;
		private String sign;

		public ThreadStuList(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		@Override
		public void run() {
			Looper.prepare();
			resolveStulist(param, sign);
			Looper.myLooper().quit();
		}
	}

	private void getStudentDelData(String studentid) {
		if (yzapp.isNetworkConnected(this)) {
			getStudentDel(studentid);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	private void getStudentDel(String studentid) {
		showProgressDialog();
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("token", YZApplication.getInstance().getToken());
		// With two entries the sorted order is student_id, then token.
		maps.put("student_id", studentid);
		String param = Util.getParams(maps);
		String sign = Util.getSign(maps);
		mtStudelet = new Thread(new ThreadStudelet(param, sign));
		mtStudelet.start();
	}

	private class ThreadStudelet implements Runnable {
		private String param;
		private String sign;

		public ThreadStudelet(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		@Override
		public void run() {
			Looper.prepare();
			resolveStudelet(param, sign);
			Looper.myLooper().quit();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mtStudentlist != null && mtStudentlist.isAlive()) {
			mtStudentlist.isAlive();
		}
		if (mtStudelet != null && mtStudelet.isAlive()) {
			mtStudelet.isAlive();
		}
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it with the platform
	 * default charset; any exception is printed and null is returned.
	 */
	private String getAttentionStudentFromAsset() {
		try {
			InputStream is = getAssets().open("attention_students.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String s = new String(buffer);
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void resolveStulist(String param, String sign) {
		HomeData hd = new HomeData();
		ReturnData<List<Student>> rd = hd.getStudentList(param, sign);
		Message m = new Message();
		// Resetting code to 0 makes a response without a code match no branch below.
		code = 0;
		errcode = rd.getErrcode();
		// A later code match overwrites this; for example, errcode 555 with a null code leaves
		// code at 0, so 555 is what gets sent.
		if (errcode == 555) {
			m.what = 555;
		}
		if (rd.getCode() != null) {
			// A non-numeric code throws here on the worker thread.
			code = Integer.parseInt(rd.getCode());
		}
		message = rd.getMsg();
		// A response without data keeps the previous list instead of clearing it.
		if (rd.getData() != null) {
			mList = rd.getData();
		}

		// Only 200, 204, 115, 97, 98 and 99 are mapped here; 203 and 208 belong to the delete
		// path.
		if (code == 200) {
			m.what = 200;
		} else if (code == 204) {
			m.what = 204;
		} else if (code == 115) {
			m.what = 115;
		} else if (code == 97) {
			m.what = 97;
		} else if (code == 98) {
			m.what = 98;
		} else if (code == 99) {
			m.what = 99;
		}
		handler.sendMessage(m);
	}

	private void resolveStudelet(String param, String sign) {
		HomeData hd = new HomeData();
		ReturnData rd = hd.getStudentDel(param, sign);
		code = 0;
		Message m = new Message();
		errcode = rd.getErrcode();
		if (errcode == 555) {
			m.what = 555;
		}
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		}
		// message is written on the worker before sendMessage, so the handler toasts this
		// response's text.
		message = rd.getMsg();

		// a successful delete is posted as 2003 so it is told apart from the list load
		if (code == 200) {
			m.what = 2003;
		} else if (code == 203) {
			m.what = 203;
		} else if (code == 208) {
			m.what = 208;
		} else if (code == 115) {
			m.what = 115;
		} else if (code == 97) {
			m.what = 97;
		} else if (code == 98) {
			m.what = 98;
		} else if (code == 99) {
			m.what = 99;
		}
		handler.sendMessage(m);
	}
}
