/*
 * A list adapter that shows community posts: each row shows the author's avatar, name and time,
 * the post text, a praise icon, the names of those who praised it, its comments and an image grid.
 * Row buttons open a bottom share sheet that hands a ShareInfo to one of two WeChat sharers, or
 * confirm a delete of the user's own post. A delete runs on a worker thread and is reported back
 * through nHandler by message code. On success the handler removes the row and refreshes the list.
 * The worker thread writes the shared fields code, errcode and message, which the handler reads;
 * mProgressDialog is shown before the request and dismissed by the handler.
 */
package com.gardano.yzw.yzq;

import com.gardano.yzw.community.ImageGridAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.YZQData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.ryq.DialogBottomGridViewAdapter;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;

public class YZQCommunityAdpter extends BaseAdapter {

	private LayoutInflater nInflater;
	private List<YZQCommunity> nList;
	private Context nContext;
	private UpdateCallback nUpdateCallback;
	/**
	 * Replaced by a new dialog on every delete in showProgressDialog; commonDismiss closes
	 * whichever instance is current.
	 */
	private ProgressDialog mProgressDialog;
	private YZApplication yzapp;
	/**
	 * Read once at construction; getView compares each post's owner against this user's id, and
	 * the delete request sends its id.
	 */
	private UserBean user;
	/**
	 * Written by the delete worker thread; message is then read by the handler's case 201 to show
	 * the server's text.
	 */
	private int errcode;
	private int code;
	private String message;
	/**
	 * The share sheet most recently opened; dismiss() closes it from the cancel button or after a
	 * share target is picked.
	 */
	private Dialog mDialog;

	@SuppressLint("HandlerLeak")
	private Handler nHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				commonDismiss();
				// msg.arg1 holds the position passed to the delete that just finished.
				nList.remove(msg.arg1);
				notifyDataSetChanged();
				break;
			case 201:
				ToastUtils.show(message);
				commonDismiss();
				break;
			// Codes 97, 98 and 99 only close the progress dialog and show nothing to the user.
			case 97: {
				commonDismiss();
				break;
			}
			case 98: {
				commonDismiss();
				break;
			}
			case 99: {
				commonDismiss();
				break;
			}
			case 555:
				commonDismiss();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 556:
				commonDismiss();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			default:
				break;
			}
		}
	};

	private void commonDismiss() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

	}

	public YZQCommunityAdpter(Context context, List<YZQCommunity> list) {
		nContext = context;
		nList = list;
		nInflater = LayoutInflater.from(context);
		yzapp = YZApplication.getInstance();
		user = yzapp.getLoggedInUser();
		mProgressDialog = new ProgressDialog(context);
	}

	public UpdateCallback getUpdateCallback() {
		return nUpdateCallback;
	}

	public void setUpdateCallback(UpdateCallback updateCallback) {
		nUpdateCallback = updateCallback;
	}

	private ListView nListView;

	public void setListView(ListView lisv) {
		this.nListView = lisv;
	}

	/**
	 * Replaces the element and posts the refresh through nHandler, so it can be called off the UI
	 * thread. Position must lie within the list, or set throws IndexOutOfBoundsException.
	 */
	public void updateItemData(YZQCommunity item, int position) {
		nList.set(position, item);
		nHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	private void updateItem(int position) {
		if (nListView != null) {
			int firstVisiblePosition = nListView.getFirstVisiblePosition();
			int lastVisiblePosition = nListView.getLastVisiblePosition();
			if (position >= firstVisiblePosition
					&& position <= lastVisiblePosition) {
				View view = nListView.getChildAt(position
						- firstVisiblePosition);
				ViewHolder vh = (ViewHolder) view.getTag();
				YZQCommunity bean = nList.get(position - firstVisiblePosition);
				ImageView ivShoucang = (ImageView) view
						.findViewById(R.id.ipyq_img_shoucang);
				TextView tvContent = (TextView) view
						.findViewById(R.id.ipyq_tv_content);
				LinearLayout llZan = (LinearLayout) view
						.findViewById(R.id.ipyq_ll_zan);

				YZQCommunity item = getItem(position);
				System.out.println("view is null: " + (view == null));
				System.out.println("ivShoucang is null: " + (vh == null));
			}
		}
	}

	@Override
	public int getCount() {
		return nList.size();
	}

	@Override
	public YZQCommunity getItem(int position) {
		return nList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Row views are recycled: a new row is inflated and its views are looked up once, then the
		// holder is reused through the tag.
		if (convertView == null) {
			vh = new ViewHolder();

			// Inflated with a null root, so the list view itself sets the row's layout params.
			convertView = nInflater.inflate(R.layout.item_yzq, null, false);
			vh.ivIcon = (ImageView) convertView.findViewById(R.id.ipyq_iv_icon);
			vh.ivPinglun = (ImageView) convertView.findViewById(R.id.ipyq_img_pinglun);
			vh.ivShare = (ImageView) convertView.findViewById(R.id.ipyq_img_share);
			vh.ivShoucang = (ImageView) convertView.findViewById(R.id.ipyq_img_shoucang);
			vh.tvContent = (TextView) convertView.findViewById(R.id.ipyq_tv_content);
			vh.tvDelete = (TextView) convertView.findViewById(R.id.ipyq_tv_delete);
			vh.tvName = (TextView) convertView.findViewById(R.id.ipyq_tv_username);
			vh.tvTime = (TextView) convertView.findViewById(R.id.ipyq_tv_time);
			vh.llZan = (LinearLayout) convertView.findViewById(R.id.ipyq_ll_zan);
			vh.llPinglun = (LinearLayout) convertView.findViewById(R.id.ipyq_ll_pinglun);
			vh.llmain = (LinearLayout) convertView.findViewById(R.id.iyzq_main);
			vh.gridview = (InnerGridView) convertView.findViewById(R.id.ipyq_gv_photo);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.llmain.setVisibility(View.VISIBLE);
		final YZQCommunity c = getItem(position);
		// 判断是否是自己发布的，如果是，删除按钮显示，如果不是就不显示
		boolean isMySelf = false;
		// The delete button appears only when the logged-in user's id equals the post's user id.
		if (user.getUser_id().equals(c.getUser_id())) {
			isMySelf = true;
		}
		if (isMySelf) {
			vh.tvDelete.setVisibility(View.VISIBLE);
		} else {
			vh.tvDelete.setVisibility(View.GONE);
		}
		vh.tvName.setText(c.getName());
		vh.tvContent.setText(c.getContent());
		vh.tvTime.setText(c.getAdd_time());
		ImgLoadUtil.setImageUrl(c.getLogo(), vh.ivIcon);
		int praise = c.getIspraise();// 是否点赞：0未点赞，1已点赞
		// Values other than 0 or 1 leave the icon from the recycled row unchanged.
		if (praise == 0) {
			vh.ivShoucang.setImageResource(R.drawable.ic_pyq_shoucang_small);
		} else if (praise == 1) {
			vh.ivShoucang
					.setImageResource(R.drawable.ic_pyq_shoucang_small_zan);
		}
		// 添加点赞信息
		final List<YZQComment> zanList = c.getPraise_list();
		// Recycled rows keep the previous post's children; without clearing them, praise entries
		// would pile up across binds.
		vh.llZan.removeAllViews();
		if (zanList.size() == 0) {
			vh.llZan.setVisibility(View.GONE);
		} else {
			vh.llZan.setVisibility(View.VISIBLE);
			for (int i = 0; i < zanList.size(); i++) {
				YZQComment zan = zanList.get(i);
				StringBuilder sb = new StringBuilder();
				sb.append(zan.getName()).append(" ");
				// Each name becomes its own TextView with a trailing space; for example, two
				// likers give two views, "A " and "B ".
				vh.llZan.addView(addTvZan(sb.toString()));
			}
		}
		// 添加评论信息
		List<YZQComment> pingLunList = c.getComment_list();
		vh.llPinglun.removeAllViews();
		if (pingLunList.size() == 0) {
			vh.llPinglun.setVisibility(View.GONE);
		} else {
			vh.llPinglun.setVisibility(View.VISIBLE);
			for (int i = 0; i < pingLunList.size(); i++) {
				YZQComment comment = pingLunList.get(i);
				// Each comment shows as "name: content" in its own TextView.
				vh.llPinglun.addView(addTvZan(comment.getName() + ": "
						+ comment.getContent()));
			}
		}
		// 添加图片数据
		vh.gridview.setAdapter(new ImageGridAdapter(nContext, c
				.getImg_list()));
		vh.gridview.setFocusable(false); // 初始化之后GridView里面不再有选中状态

		// Listeners are re-attached on every bind, so each click captures the item and position
		// now shown in this recycled row.
		onClick(vh, nContext, c, position);
		return convertView;
	}

	private void onClick(ViewHolder vh, final Context context,
			final YZQCommunity c, final int pos) {
		// 收藏
		vh.ivShoucang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The collect icon only shows a toast; nothing is sent or stored.
				ToastUtils.show("收藏");
			}
		});
		// 分享
		vh.ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectShareDialog(new DialogBottomGridViewAdapter<String>(
						nContext, Util.shareItem(), 2), c);
			}
		});

		// 删除
		vh.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(nContext);
				builder.setTitle("提示");
				builder.setMessage("确定删除吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getdelCommunityData(c, pos);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});

		// 图片点击事件
		vh.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The URLs are copied into an ArrayList, which putExtra accepts. The tapped grid
				// index is passed along as the viewer's starting image.
				Intent i = new Intent(nContext, ImageViewerActivity.class);
				ArrayList<String> al = new ArrayList<String>();
				List<String> listimages = c.getImg_list();
				for (int i1 = 0; i1 < listimages.size(); i1++) {
					String imageurl = listimages.get(i1);
					al.add(imageurl);
				}
				i.putExtra("image_list", al);
				i.putExtra("position", position);
				Log.d("EXTRA_POSITION", "position: " + position);
				Log.d("EXTRA_IMAGE_LIST", "list: " + al.get(position));
				nContext.startActivity(i);
			}
		});

	}

	// 分享Dialog
	private void selectShareDialog(
			DialogBottomGridViewAdapter<String> adapter,
			final YZQCommunity mCommunity) {

		mDialog = new Dialog(nContext, R.style.Dialog_Theme_Vertical);
		LayoutInflater inflater = (LayoutInflater) nContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_bottom, null);

		// A large minimum width makes the sheet stretch to the full window width.
		layout.setMinimumWidth(10000);

		TextView cancle = (TextView) layout.findViewById(R.id.db_tv_cancel);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		GridView grid = (GridView) layout.findViewById(R.id.db_gridView);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				ShareInfo info = new ShareInfo();
				info.setContent(mCommunity.getContent());
				info.setLink(mCommunity.getShare_url());
				info.setTitle(mCommunity.getContent());

				// Grid position 0 shares a webpage to a WeChat chat and 1 shares to the timeline.
				// Any other position does nothing, so the order of Util.shareItem() decides the
				// mapping.
				switch (position) {
				case 0:
					WXShare wxShare = new WXShare(nContext);
					wxShare.shareWebpage(info);
					break;
				case 1:
					WXTimeLineShare lineShare = new WXTimeLineShare(nContext);
					lineShare.shareIfSupported(info);
					break;
				default:
					break;
				}
			}
		});

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		// Gravity BOTTOM anchors the sheet to the bottom edge; the attributes are applied before
		// the content is set and the dialog shown.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		mDialog.onWindowAttributesChanged(lp);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(layout);
		mDialog.show();

	}

	private void dismiss() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	/**
	 * Builds the plain black 14sp label used for both praise names and comment lines; the text is
	 * also stored as the view's tag.
	 */
	private TextView addTvZan(String name) {
		TextView tv = new TextView(nContext);
		tv.setText(name);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		tv.setTag(name);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(tvParams);
		return tv;
	}

	private void getdelCommunityData(final YZQCommunity community,
			final int pos) {
		// Without a network no request is made: the handler's 555 case dismisses any progress
		// dialog and shows the no-network toast.
		if (yzapp.isNetworkConnected(nContext)) {
			getdelCommunity(community, pos);
		} else {
			Message m = new Message();
			m.what = 555;
			nHandler.sendMessage(m);
		}
	}

	private void getdelCommunity(final YZQCommunity community, final int pos) {
		// A TreeMap keeps keys sorted (community_id before user_id), so Util.getParams and
		// Util.getSign both walk the same map in the same order.
		Map<String, String> map = new TreeMap<String, String>();

		// When no user is logged in, the id sent is "0".
		String user_id = "0";
		if (user != null)
			user_id = user.getUser_id();
		map.put("user_id", user_id);
		map.put("community_id", String.valueOf(community.getCommunity_id()));
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		// The progress dialog is shown on the calling thread before the worker starts; the handler
		// dismisses it once the result message arrives.
		showProgressDialog();
		new Thread(new Runnable() {// 由主线程转到子线程里

					@Override
					public void run() {
						// The network call runs here, off the UI thread; only the Message reaches
						// the UI thread.
						YZQData yd = new YZQData();
						ReturnData rd = yd.getdelCommunity(param, sign);
						errcode = rd.getErrcode();

						Message msg = new Message();
						if (errcode == 555) {
							msg.what = 555;
						}

						// A null code counts as 0, and a non-numeric code throws
						// NumberFormatException inside the worker. If the code is not 200, 201,
						// 97, 98 or 99, what stays 0, or 555 when errcode was 555. The handler
						// then ignores the message or shows the network toast. For example, code
						// "200" gives what 200, and the handler removes row arg1.
						code = rd.getCode() != null ? Integer.parseInt(rd.getCode()) : 0;
						message = rd.getMsg();
						// The position travels in the message so the handler's case 200 removes
						// the right row.
						msg.arg1 = pos;
						if (code == 200) {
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
						nHandler.sendMessage(msg);

					}
				}).start();
	}

	/**
	 * Cancels any earlier dialog and builds a new indeterminate one with the loading animation. It
	 * is cancelable, so the user can close it before the result arrives.
	 */
	private void showProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.cancel();
		mProgressDialog = new ProgressDialog(nContext);
		Drawable drawable = nContext.getResources().getDrawable(
				R.drawable.loading_animation);
		mProgressDialog.setIndeterminateDrawable(drawable);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(nContext.getResources().getString(
				R.string.progress_dialog_text));
		mProgressDialog.show();
	}

	/**
	 * Holds the row's views found once at inflation, so rebinding a recycled row needs no
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		LinearLayout llmain;
		ImageView ivIcon;
		ImageView ivShare;
		ImageView ivShoucang;
		ImageView ivPinglun;
		InnerGridView gridview;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		TextView tvDelete;
		LinearLayout llZan;
		LinearLayout llPinglun;
	}

}
