/*
 * Loads the signed-in user's notices once and shows them in a list, where tapping a row opens its
 * detail screen. onStart checks the network and either posts code 555 straight to the handler or
 * signs a request and starts a ThreadNoticeList worker. The worker calls UserData.getMyNotice and
 * writes code, message and list into activity fields. It then posts a Message whose what repeats
 * the response code. The main-thread handler reads those fields to bind a MyNoticeAdapter, show
 * the empty-state text, toast an error or ask the user to log in.
 */
package com.gardano.yzw.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.Notice;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;

public class MyNoticeAcitivity extends BaseTitleActivity {

	private YZApplication yzapp;
	private TextView tvno;
	private ListView listView;

	private String message;
	private Thread mtNoticeList;
	private int code;
	private int errcode;

	private List<Notice> list;
	private MyNoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynotice);
		yzapp = YZApplication.getInstance();
		setTitle("我的消息");
		findViewById(R.id.ab_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back icon opens MainActivity before finishing, while the hardware
				// back key in onKeyDown only finishes.
				startActivity(new Intent(MyNoticeAcitivity.this, MainActivity.class));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// list stays null until a response carries data, so coming back to this screen after a
		// load does not fetch again.
		if (this.list == null) {
			getMyNoticeData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			return true;
		}
		// Only back is consumed here; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initView() {
		tvno = (TextView) findViewById(R.id.amn_tv_no);
		listView = (ListView) findViewById(R.id.amn_lv_notice);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped Notice is passed to NoticeDetailActivity serialized under the key
				// "noticeitem".
				Notice n = (Notice) arg0.getItemAtPosition(arg2);
				Bundle b = new Bundle();
				b.putSerializable("noticeitem", n);
				openActivity(NoticeDetailActivity.class, b);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200:
				dismissDialog();
				// A successful fetch resets the locally stored new-message count to "0".
				YZApplication.getInstance().setNewMsgNumToLocal("0");
				if (list != null) {
					LogUtils.SystemOut("mynoticeacty is here: 1");
					// An empty list and a null list both show the empty-state text, and only a
					// non-empty list gets an adapter.
					if (list.size() == 0) {
						tvno.setVisibility(View.VISIBLE);
					} else {
						tvno.setVisibility(View.GONE);
						adapter = new MyNoticeAdapter(MyNoticeAcitivity.this,
								list);
						listView.setAdapter(adapter);
					}
				} else {
					tvno.setVisibility(View.VISIBLE);
				}
				break;

			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;

			case 115:
				dismissDialog();
				ToastUtils.show(message);
				showLoginDialog();
				break;

			// These parameter and signature errors only close the progress dialog, with no toast.
			case 97:// 参数不正确或缺少参数
			case 98:// 请求签名不合法
			case 99:// 缺少必须的请求参数
				dismissDialog();
				break;

			case 101:
				dismissDialog();
				ToastUtils.show(message);
				break;

			default:
				dismissDialog();
				break;
			}
		}
	};

	private void getMyNoticeData() {
		if (!yzapp.isNetworkConnected(MyNoticeAcitivity.this)) {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
			return;
		} else {
			getMyNotice();
		}
	}

	private void getMyNotice() {
		Map<String, String> map = new TreeMap<String, String>();
		// The TreeMap keeps keys sorted ("message_timestamp" before "token"), so the params and
		// the signature are built over the same key order.
		map.put("token", YZApplication.getInstance().getToken());
		// A timestamp of "0" asks for notices from the start rather than only newer ones.
		map.put("message_timestamp", "0");
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		showProgressDialog();
		mtNoticeList = new Thread(new ThreadNoticeList(param, sign));
		mtNoticeList.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mtNoticeList != null) {
			mtNoticeList.isAlive();
		}
	}

	private class ThreadNoticeList implements Runnable {
		private String param;
		private String sign;

		public ThreadNoticeList(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		@Override
		public void run() {
			// Gives the worker thread a Looper while the request runs; quit releases it after
			// resolveNoticerlist returns so the thread can end.
			Looper.prepare();
			resolveNoticerlist(param, sign);
			Looper.myLooper().quit();
		}
	}

	private void resolveNoticerlist(String param, String sign) {
		UserData ud = new UserData();
		ReturnData<List<Notice>> rd = ud.getMyNotice(param, sign);

		// what starts at 0, and an unmatched code falls to the handler's default branch, which
		// only closes the dialog.
		Message m = new Message();
		errcode = rd.getErrcode();
		// A recognised code checked below overwrites this 555, so for example errcode 555 with
		// code 200 is reported as 200.
		if (errcode == 555) {
			m.what = 555;
		}

		// Without a code in the response, code is reset to 0.
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		} else {
			code = 0;
		}

		message = rd.getMsg();
		// A response without data keeps whatever list was already stored.
		if (rd.getData() != null) {
			list = null;
			list = rd.getData();
		}

		if (code == 200) {// 成功！
			m.what = 200;
		} else if (code == 101) {
			m.what = 101;
		} else if (code == 115) {// 用户未登录或者登陆过期！
			m.what = 115;
		} else if (code == 97) {// 参数不正确或缺少参数
			m.what = 97;
		} else if (code == 98) {// 请求签名不合法
			m.what = 98;
		} else if (code == 99) {// 缺少必须的请求参数
			m.what = 99;
		}

		handler.sendMessage(m);
	}

	private class MyNoticeAdapter extends BaseAdapter {

		private Context context;
		private List<Notice> list;
		private LayoutInflater inflater;

		public MyNoticeAdapter(Context context, List<Notice> list) {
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
			// Rows have no own id, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflates a row only when no recycled view is offered and caches its child views in a
			// ViewHolder tag, so scrolling reuses rows without repeated findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_list_mynotice, null);
				vh.tvcontent = (TextView) convertView.findViewById(R.id.ilmn_tv_content);
				vh.tvname = (TextView) convertView.findViewById(R.id.ilmn_tv_name);
				vh.tvtime = (TextView) convertView.findViewById(R.id.ilmn_tv_timestamp);
				vh.aciv = (CircleImageView) convertView.findViewById(R.id.ilmn_iv_logo);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Notice o = (Notice) getItem(position);
			vh.tvcontent.setText(o.getContent());
			vh.tvname.setText(o.getName());
			vh.tvtime.setText(o.getMessage_timestamp());
			ImgLoadUtil.setImageUrl(o.getLogo(), vh.aciv);
			return convertView;
		}

		private class ViewHolder {
			TextView tvname, tvcontent, tvtime;
			CircleImageView aciv;
		}
	}

}
