/*
 * Shows the user's honor wall: a banner for one pinned honor above a grid of all honors, with a
 * long-press menu to pin or delete an entry. Each server call (load list, delete, pin) runs on a
 * new background thread. The thread writes its results into the shared fields code, errcode,
 * message, mListHonors and upHonorData, then posts a Message whose what value picks the branch in
 * handler. handler runs on the main thread, reads those fields, updates the views and closes the
 * progress dialog. Each background result must therefore be written before sendMessage. The list
 * reloads in onResume and after a successful delete.
 */
package com.gardano.yzw.ryq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.RYQData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.RYQHonor;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ActionSheetUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

/**
 * 荣誉墙主界面
 */

public class RYQActivity extends BaseTitleActivity implements OnClickListener {

	private GridView mGridview;
	private ImageView mIvTop;
	private TextView mTvTop;
	private TextView mTvNoHonor;
	private TextView mTvNonet;
	private LinearLayout mLayoutMain;
	/**
	 * Written by the list-loading thread and read by handler case 200. Null means the server sent
	 * no data; an empty list means the user has no honors.
	 */
	private List<RYQHonor> mListHonors;

	/**
	 * 弹出菜单
	 */
	private PopupWindow popupWindow;
	/**
	 * 布局参数
	 */
	private LayoutParams params;

	/**
	 * Parsed server status shared by all three request threads. The last thread to finish
	 * overwrites it along with errcode and message.
	 */
	private int code;
	private int errcode;
	private String message;
	private UserBean user;
	private YZApplication yzapp;
	/**
	 * Holds the integer data returned by the pin request. It is kept only when the reply carries
	 * data.
	 */
	private int upHonorData;

	/**
	 * 开始获取位置
	 */
	private int start = 0;

	/**
	 * The honor shown in the top banner. It is set from each list load, and also when a pin
	 * succeeds.
	 */
	private RYQHonor upHonor;

	/**
	 * The honor the user last confirmed pinning. It becomes the banner honor once the server
	 * accepts the pin.
	 */
	private RYQHonor pendingUpHonor;

	/**
	 * Only resolves the logged-in user and wires the views. The first list request is left to
	 * onResume, which also runs on first start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ryq);
		yzapp = YZApplication.getInstance();
		user = yzapp.getLoggedInUser();
		initView();
	}

	/**
	 * Reloads the list every time this screen returns to the front, for example after coming back
	 * from the detail screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getHonorListData();
	}

	/**
	 * Binds all views and listeners. It must run before any handler message arrives, because
	 * handler touches these view fields without null checks.
	 */
	@Override
	protected void initView() {
		setTitle("荣誉墙");
		setTitleRightImageClick(R.drawable.ic_plus, this);
		// The back icon opens MainActivity and then finishes this activity, rather than just
		// popping back.
		findViewById(R.id.ab_iv_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(RYQActivity.this,
								MainActivity.class));
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						finish();
					}
				});
		mTvTop = (TextView) findViewById(R.id.aryq_tv_top);
		mTvNoHonor = (TextView) findViewById(R.id.aryq_tv_nohonor);
		mTvNonet = (TextView) findViewById(R.id.aryq_tv_nonet);
		mLayoutMain = (LinearLayout) findViewById(R.id.aryq_main);
		mIvTop = (ImageView) findViewById(R.id.aryq_iv_top);
		mGridview = (GridView) findViewById(R.id.aryq_gv);

		// Tapping the banner opens the detail screen for upHonor, passing its id and prize name.
		// It does nothing before the first successful load.
		mIvTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (upHonor != null) {
					Bundle b = new Bundle();
					b.putString("honor_id", upHonor.getHonor_id());
					b.putString("honor_prize_name", upHonor.getPrize_name());
					openActivity(RYQDetailActivity.class, b);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}

			}
		});
		// The adapter's item at the tapped position goes to RYQDetailActivity under the same two
		// keys the banner uses.
		mGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RYQHonor h = (RYQHonor) parent.getItemAtPosition(position);
				Bundle b = new Bundle();
				b.putString("honor_id", h.getHonor_id());
				b.putString("honor_prize_name", h.getPrize_name());
				openActivity(RYQDetailActivity.class, b);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		// A long press opens a two-item chooser. Index 0 confirms a pin of that honor and index 1
		// confirms a delete.
		mGridview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final RYQHonor h = (RYQHonor) parent.getItemAtPosition(position);
				// 提供的对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RYQActivity.this);
				// 设置图标
				builder.setIcon(R.drawable.ic_launcher);
				// 设置标题
				builder.setTitle("选择");

				String[] cities = { "置顶此荣誉", "删除此荣誉" };
				builder.setItems(cities, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 置顶
							showUpHonorDialog(h);
							break;
						case 1:// 删除
							showDeleteHonorDialog(h.getHonor_id());
							break;
						}
					}
				});
				builder.show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the detail screen.
				return true;

			}
		});
	}

	/**
	 * Deletes only after the user taps the positive button; the negative button just closes the
	 * dialog.
	 */
	private void showDeleteHonorDialog(final String honorId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除此荣誉吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteHonorData(honorId);
			}
		});
		builder.setNegativeButton("否", null);
		builder.create().show();
	}

	private void showUpHonorDialog(final RYQHonor honor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要置顶此荣誉吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				upHonorData(honor.getHonor_id());
				// This runs on the main thread before the reply can be handled, so pendingUpHonor
				// is already set when 2002 redraws the banner.
				pendingUpHonor = honor;
			}
		});
		builder.setNegativeButton("否", null);
		builder.create().show();
	}

	/**
	 * Handles the title bar's right-hand icons: one opens the honor type action sheet, the other
	 * opens the drop-down menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_rl_right_iv: // 分类选择
			ActionSheetUtil asu = new ActionSheetUtil(this);
			asu.showHonorTypeSelect();
			break;

		case R.id.ab_rl_right_iv_dian: // 打开菜单
			openMenu(v);
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getHonorListData() {
		// When offline, the progress dialog is shown and then closed at once by message 556. That
		// message shows the reload prompt without the no-network toast that 555 adds.
		if (yzapp.isNetworkConnected(this)) {
			getHonorList(start);
		} else {
			showProgressDialog();
			Message m = new Message();
			m.what = 556;
			handler.sendMessage(m);
		}
	}

	/**
	 * 打开menu
	 */
	private void openMenu(View parent) {
		// The layout params are built once and kept for later opens.
		if (params == null) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
		}

		// A new menu view and PopupWindow are built on every open. The popupWindow field always
		// points at the most recent one, which is the one the by-type item dismisses.
		View view = getLayoutInflater().inflate(R.layout.ryq_menu, null);
		TextView tvbytime = (TextView) view.findViewById(R.id.ryqm_tv_bytime);
		TextView tvbytype = (TextView) view.findViewById(R.id.ryqm_tv_bytype);
		tvbytime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tvbytype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 构造一个PopupWindow,参数依次是加载的View，宽高
		popupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(0); // 设置加载动画
		// A focusable window with outside touch enabled and a background drawable set closes when
		// the user touches outside it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow的显示位置
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * Builds the signed request, then fetches the page on a worker thread. Status codes 200, 201,
	 * 97, 98 and 99 map to message codes of the same value.
	 */
	private void getHonorList(final int pageNum) {
		// TreeMap iterates keys in sorted order, so the params and the signature see user_id
		// before page_num on every call.
		Map<String, String> map = new TreeMap<String, String>();
		// With no logged-in user the id "0" is sent.
		map.put("user_id", user != null ? user.getUser_id() : "0");
		map.put("page_num", String.valueOf(pageNum));
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RYQData ryqdata = new RYQData();
				ReturnData<List<RYQHonor>> rd = ryqdata.getHonorList(param, sign);
				// A transport errcode of 555 sets what to 555 first. A later parsed status such as
				// 200 then replaces it.
				errcode = rd.getErrcode();
				Message msg = new Message();
				if (errcode == 555) {// 没网络链接
					msg.what = 555;
				}
				// code is not reset here. A reply without a code keeps the value left by the
				// previous request.
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				message = rd.getMsg();
				if (rd.getData() != null) {
					mListHonors = rd.getData();
					LogUtils.SystemOut("honor list: " + mListHonors);
				} else {
					mListHonors = null;
				}
				if (code == 200) { // 获取成功
					msg.what = 200;
				} else if (code == 201) {
					msg.what = 201;
				} else if (code == 97) {
					msg.what = 97;
				} else if (code == 98) {
					msg.what = 98;
				} else if (code == 99) {
					msg.what = 99;
				}
				// If no branch above matched, what stays 0 or 555, and the handler's default case
				// closes the progress dialog.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Offline, this posts 555, which shows the no-network toast and a reload prompt that reloads
	 * the list.
	 */
	private void deleteHonorData(String honorId) {
		if (yzapp.isNetworkConnected(this)) {
			deleteHonor(honorId);
		} else {
			showProgressDialog();
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	/**
	 * Same request flow as the list load. Success maps to 2001 and 201 maps to 2011, so the
	 * handler can tell a delete result from a list result.
	 */
	private void deleteHonor(final String honorId) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", user != null ? user.getUser_id() : "0");
		map.put("honor_id", honorId);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RYQData ryqdata = new RYQData();
				ReturnData rd = ryqdata.getDeleteHonor(param, sign);
				errcode = rd.getErrcode();
				// Reset so a reply without a status cannot reuse an earlier request's 200.
				code = 0;
				Message msg = new Message();
				if (errcode == 555) {// 没网络链接
					msg.what = 555;
				}
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				message = rd.getMsg();
				if (code == 200) {
					msg.what = 2001;
				} else if (code == 201) {
					msg.what = 2011;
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
	 * The offline path matches deleteHonorData: it posts 555 without contacting the server.
	 */
	private void upHonorData(String honorId) {
		if (yzapp.isNetworkConnected(this)) {
			upHonor(honorId);
		} else {
			showProgressDialog();
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	/**
	 * Pin request: status 200 becomes 2002 and 201 becomes 2012. The other codes share the list
	 * codes.
	 */
	private void upHonor(final String honorId) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", user != null ? user.getUser_id() : "0");
		map.put("honor_id", honorId);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RYQData ryqdata = new RYQData();
				ReturnData<Integer> rd = ryqdata.getUpHonor(param, sign);
				errcode = rd.getErrcode();
				code = 0;
				Message msg = new Message();
				if (errcode == 555) {// 没网络链接
					msg.what = 555;
				}
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				// upHonorData keeps its previous value when the reply has no data.
				if (rd.getData() != null) {
					upHonorData = rd.getData();
				}
				message = rd.getMsg();
				if (code == 200) {
					msg.what = 2002;
				} else if (code == 201) {
					msg.what = 2012;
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
	 * Created as a field while the activity is constructed, so handleMessage runs on the main
	 * thread. That lets worker threads hand UI updates to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: // 获取数据成功
				dismissDialog();
				LogUtils.SystemOut("mlistHonors is null: "
						+ (mListHonors == null));
				// Three outcomes: null data shows the no-network text, an empty list shows the
				// no-honor text, and otherwise the grid and banner are filled.
				if (mListHonors != null) {
					if (mListHonors.size() != 0) {
						mLayoutMain.setVisibility(View.VISIBLE);
						mTvNoHonor.setVisibility(View.GONE);
						RyqGridViewAdapter adapter = new RyqGridViewAdapter(
								RYQActivity.this, mListHonors);
						mGridview.setAdapter(adapter);
						// The banner uses the first honor whose istop is "1", in list order. With
						// [A istop 0, B istop 1, C istop 1] it picks B; if none is flagged, it
						// picks A, the first entry.
						List<RYQHonor> topList = new ArrayList<RYQHonor>();
						for (RYQHonor h : mListHonors) {
							if (h.getIstop().equals("1")) {
								topList.add(h);
							}
						}
						if (topList.size() > 0) {
							upHonor = topList.get(0);
						} else {
							upHonor = mListHonors.get(0);
						}
						// The shared ImageLoader is given a default configuration before the
						// banner image is loaded.
						ImageLoader loader = ImageLoader.getInstance();
						loader.init(ImageLoaderConfiguration
								.createDefault(RYQActivity.this));
						loader.displayImage(upHonor.getPrize_img(), mIvTop);
						mTvTop.setText(upHonor.getPrize_name());
					} else {
						mLayoutMain.setVisibility(View.GONE);
						mTvNonet.setVisibility(View.GONE);
						mTvNoHonor.setVisibility(View.VISIBLE);
						mTvNoHonor.setText(getResources().getString(
								R.string.ryq_no_honor));
					}
				} else {
					mLayoutMain.setVisibility(View.GONE);
					mTvNoHonor.setVisibility(View.GONE);
					mTvNonet.setVisibility(View.VISIBLE);
				}
				break;
			case 201:
				dismissDialog();
				ToastUtils.show(message);
				break;
			// Shows the no-network toast and a reload prompt. Tapping the prompt reruns the
			// network check and the list load.
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				mTvNonet.setVisibility(View.VISIBLE);
				mTvNonet.setText(R.string.net_error_reload);
				mTvNonet.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getHonorListData();
					}
				});
				break;
			case 556:
				dismissDialog();
				mTvNonet.setVisibility(View.VISIBLE);
				mTvNonet.setText(R.string.net_error_reload);
				mTvNonet.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getHonorListData();
					}
				});
				break;
			// Statuses 97, 98 and 99 only close the progress dialog, with no message to the user.
			case 97:
				dismissDialog();
				break;
			case 98:
				dismissDialog();
				break;
			case 99:
				dismissDialog();
				break;
			// A successful delete reloads the whole list, so the grid and banner are rebuilt from
			// the server.
			case 2001: // 删除荣誉成功
				dismissDialog();
				ToastUtils.show("已删除");
				getHonorListData();
				break;
			case 2011: // 删除荣誉失败
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 2012: // 置顶荣誉失败
				dismissDialog();
				ToastUtils.show(message);
				break;
			// A successful pin redraws only the banner, from pendingUpHonor, without reloading the
			// list.
			case 2002:
				dismissDialog();
				upHonor = pendingUpHonor;
				if (upHonor != null) {
					ImageLoader loader = ImageLoader.getInstance();
					loader.init(ImageLoaderConfiguration
							.createDefault(RYQActivity.this));
					loader.displayImage(upHonor.getPrize_img(), mIvTop);
					mTvTop.setText(upHonor.getPrize_name());
				}
				break;
			// Catches unmatched codes, such as a thread message left at 0, so the progress dialog
			// still closes.
			default:
				dismissDialog();
				break;
			}
		}
	};

}
