/*
 * Lists the comments of one community post and lets the signed-in user delete their own. getView
 * tags each row with its position, and onClick reads that tag back. For the user's own comment it
 * opens a delete choice; for any other comment it forwards the comment to the hosting activity.
 * Deleting runs the request on a new thread, which stores code and message in fields and posts a
 * Message whose what names the outcome. nHandler then closes the progress dialog and updates
 * nList, shows a toast, or asks the user to log in.
 */
package com.gardano.yzw.yzq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.community.TextViewSpannableString;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.YZQData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.util.Util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class YZQCommentAdapter extends BaseAdapter implements OnClickListener{

	private Context nContext;
	private List<YZQComment> nList;
	private LayoutInflater nInflater;
	/**
	 * errcode, code and message are written by the worker threads and read by nHandler after their
	 * message arrives.
	 */
	private int errcode;
	private int code;
	private String message;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler nHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 200:
				commonDismiss();
				// The worker attaches the requested comment to the 200 message, so this removes
				// that row wherever it now sits.
				nList.remove(msg.obj);
				if(nList.size() == 0){
					llPinglun.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
				break;
			case 201:
				ToastUtils.show(message);
				commonDismiss();
				break;
			case 97:
			case 98:
			case 99:
				commonDismiss();
				break;
			case 115:
				ToastUtils.show(message);
				commonDismiss();
				new Util().showLoginDialogClose(nContext);
				break;
			case 708:
				ToastUtils.show(message);
				commonDismiss();

				break;
			case 555:
				commonDismiss();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 556:
				commonDismiss();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			// 2003 is the posting worker's success code; mComment holds the returned comment and
			// goes to the top of the list.
			case 2003:
				commonDismiss();
				nList.add(0, mComment);
				notifyDataSetChanged();
				ToastUtils.show("回复成功");
				break;
			// Reached by what 0, when no known code matched, and by 2013 from the posting worker;
			// the toast is skipped if the server gave no message.
			default:
				commonDismiss();
				if (message != null) {
					ToastUtils.show(message);
				}
				break;
			}
		}
	};
	/**
	 * Only the three- to five-argument constructors set this container; the handler hides it once
	 * the last comment is deleted.
	 */
	private LinearLayout llPinglun;
	YZApplication yzapp = YZApplication.getInstance();
	
	/**
	 * Read once when the adapter is built, so a later sign-in or sign-out is not seen by onClick
	 * or getComment.
	 */
	UserBean user = yzapp.getLoggedInUser();  
	/** 对评论的回复适配器构造函数
	 * @param context
	 * @param list
	 */
	public YZQCommentAdapter(Context context,List<YZQComment> list){
		nContext = context;
		nList = list;
		nInflater = LayoutInflater.from(context);
	}
	
	public YZQCommentAdapter(Context context,List<YZQComment> list,LinearLayout ll){
		nContext = context;
		nList = list;
		nInflater = LayoutInflater.from(context);
		llPinglun = ll;
	}
	
	/**
	 * Set by a cast in the four- and five-argument constructors, so their context must be a
	 * BaseTitleActivity.
	 */
	private BaseTitleActivity mActivity = null;
	private YZQCommunity mCommunity;
	private YZQComment mComment;
	/**
	 * Stays -1 unless the five-argument constructor supplies it; passed unchanged to
	 * callBackComment.
	 */
	private int mPos = -1;
	public YZQCommentAdapter(Context context,List<YZQComment> list,LinearLayout ll,YZQCommunity c){
		nContext = context;
		nList = list;
		nInflater = LayoutInflater.from(context);
		llPinglun = ll;
		mCommunity = c;
		mActivity = (BaseTitleActivity)context;
	}
	public YZQCommentAdapter(Context context,List<YZQComment> list,LinearLayout ll,YZQCommunity c,int pos){
		nContext = context;
		nList = list;
		nInflater = LayoutInflater.from(context);
		llPinglun = ll;
		mCommunity = c;
		mPos = pos;
		mActivity = (BaseTitleActivity)context;
	}
	private void commonDismiss(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	/* 
	 * 返回listview的长度
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return nList.size();
	}

	/* 
	 * 返回 一定位置的item
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public YZQComment getItem(int position) {
		return nList.get(position);
	}

	/* 
	 * 返回position
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a comment above is deleted or a new one is
		// prepended.
		return position;
	}

	/* 
	 * 设置 view
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = nInflater.inflate(R.layout.item_new_comment,
					parent, false);
			vh.llComment = (LinearLayout)convertView.findViewById(R.id.ll_comment);
			vh.tvComment = (TextViewSpannableString)convertView.findViewById(R.id.tv_comment);
			convertView.setTag(vh);
			// The adapter is the listener for both views, so attaching it once when the row is
			// inflated is enough.
			vh.llComment.setOnClickListener(this);
			vh.tvComment.setOnClickListener(this);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		YZQComment c = getItem(position);
		vh.tvComment.setComment(c);
		// Tags are reset on each bind because a recycled row may now stand for a different
		// position; onClick reads them back.
		vh.tvComment.setTag(position);
		vh.llComment.setTag(position);
		return convertView;
	}

	/* 
	 * 实现OnClickListener接口 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_comment:
		case R.id.tv_comment:
			int nPos = Integer.parseInt(v.getTag().toString());
			YZQComment c = getItem(nPos);
			// Only the author of a comment gets the delete choice; any other tap goes to the
			// activity, if one was given, together with mPos and the post.
			if (user != null && user.getUser_id().equals(c.getUser_id())) {
				showCommentSelect(c, nPos);
			} else {
				if (mActivity != null) {
					mActivity.callBackComment(mPos, mCommunity, c);
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 对评论信息进行对话框选择
	 * showCommentSelect
	 * @param @param comment 该评论信息
	 * @param @param nPosition 在List中的位置
	 * 
	 */
	private void showCommentSelect(final YZQComment comment,final int nPosition){
		AlertDialog.Builder builder = new AlertDialog.Builder(nContext);
		// 添加对话框属性
		String[] cities = { "删除", "取消" };
		// Index 0 is the delete entry; index 1 closes the dialog without doing anything.
		builder.setItems(cities, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 删除
					delCommentData(comment,nPosition);
					break;
				case 1: // 取消
					break;
				}
			}
		});
		builder.show();
	}

	private ProgressDialog mProgressDialog;

	private void showProgressDialog() {
		// Cancels any earlier dialog before making a new one, so mProgressDialog always holds the
		// latest one for commonDismiss.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
		mProgressDialog = new ProgressDialog(nContext);
		final Drawable drawable = nContext.getResources().getDrawable(
				R.drawable.loading_animation);
		mProgressDialog.setIndeterminateDrawable(drawable);
		mProgressDialog.setIndeterminate(true);
		// Cancelable, so the back key can close it while the request thread keeps running; the
		// handler still dismisses it later.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(nContext.getResources().getString(
				R.string.progress_dialog_text));
		mProgressDialog.show();
	}
	
	
	/**
	 * 获取删除评论的数据
	 * delCommentData
	 * @param @param comment
	 * @param @param nPosition 在List中的位置
	 * 
	 */
	private void delCommentData(YZQComment comment,int nPosition) {
		// When offline, no request is made; what 555 makes the handler show the no-network toast.
		if (yzapp.isNetworkConnected(yzapp.getApplicationContext())) {
			delComment(comment,nPosition);
		} else {
			Message m = new Message();
			m.what = 555;
			nHandler.sendMessage(m);
		}
	}

	/**
	 * 获取删除评论的数据
	 * delComment
	 * @param @param comment
	 * @param @param pos 在List中的位置
	 * 
	 */
	private void delComment(final YZQComment comment,final int pos) {
		// A TreeMap iterates its keys in sorted order, so getParams and getSign both see
		// comment_id before token.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("comment_id", comment.getComment_id());
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			

			@Override
			public void run() {
				YZQData yd = new YZQData();
				ReturnData rd = yd.getdelComment(param,sign);
				errcode = rd.getErrcode();
				code = 0;
				Message msg = new Message();
				// Later checks can overwrite what. For example, errcode 555 with code 200 still
				// posts what 200; with no recognised code, what stays 555, and otherwise it stays
				// 0.
				if (errcode == 555) {
					msg.what = 555;
				}
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				message = rd.getMsg();
				if (code == 200) {
					msg.what = 200;
					msg.obj = comment;
				} else if (code == 201) {
					msg.what = 201;
				} else if (code == 115) {
					msg.what = 115;
				} else if (code == 708) {
					msg.what = 708;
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
	 * 发表评论
	 * getCommentData
	 * @param @param community 被评论的动态
	 * @param @param mCommentStr 该评论信息
	 * 
	 */
	private void getCommentData(YZQCommunity community,String mCommentStr) {
		if (yzapp.isNetworkConnected(yzapp.getApplicationContext())) {
			getComment(community,mCommentStr);
		} else {
			Message m = new Message();
			m.what = 555;
			nHandler.sendMessage(m);
		}
	}

	/**
	 * 发表评论
	 * @param @param community 被评论的动态
	 * @param @param mCommentStr 该评论信息
	 * 
	 */
	private void getComment(YZQCommunity community,String mCommentStr) {
		Map<String, String> map = new TreeMap<String, String>();
		// Without a signed-in user, the user ids and the reply name fall back to "0".
		map.put("user_id", (user != null ? user.getUser_id() : "0"));
		map.put("target_id", String.valueOf(community.getUser_id()));
		map.put("community_id", String.valueOf(community.getCommunity_id()));
		map.put("content", mCommentStr);
		map.put("reply_user_id", (user != null ? user.getUser_id() : "0"));
		map.put("reply_user_name", (user != null ? user.getName() : "0"));
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable() {
			

			@Override
			public void run() {
				YZQData yd = new YZQData();
				ReturnData<YZQComment> rd = yd.getComment(param,sign);
				errcode = rd.getErrcode();
				Message msg = new Message();
				if (errcode == 555) {
					msg.what = 555;
				}
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				
				if(rd.getData() != null){
					mComment = rd.getData();
				}
				message = rd.getMsg();
				// Success maps to 2003 rather than 200, so the handler prepends the new comment
				// instead of running the delete branch; 201 becomes 2013, which only the default
				// branch handles.
				if (code == 200) {
					msg.what = 2003;
				} else if (code == 201) {
					msg.what = 2013;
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
	 * Holds a row's two clickable views, kept as the root view's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder{
		LinearLayout llComment;
		TextViewSpannableString tvComment;
	}
}
