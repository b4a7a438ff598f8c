/*
 * Lets the user write a post with text and up to nine images, then uploads it. Images chosen in
 * the multi-image picker are compressed to files in mListFiles, kept in the same order as the
 * paths in mSelectPath, and shown as thumbnails that can be deleted. Publishing escapes the text,
 * builds parameters and a signature, and uploads on a background thread. sendhandlerMsg stores the
 * response in fields and sends a code, which the main-thread handler turns into a toast, a login
 * prompt or a RESULT_OK carrying the new post.
 */
package com.gardano.yzw.yzq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.util.BitmapHelper;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.FileImageUpload;
import com.gardano.yzw.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.liabrary.multiselector.MultiImageSelectorActivity;
import com.telratix.lib.util.ToastUtils;

/**
 * 发布动态
 * 
 */
public class YZQCreateActivity extends BaseTitleActivity implements OnClickListener {
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Extra key under which the created post goes back to the caller on success.
	 */
	public static final String EXTRA_COMMUNITY = "new_community";
	private EditText etContent;
	private ArrayList<String> mSelectPath;
	private Button btn;
	private LinearLayout llImage;
	private int nMaxImg = 9;
	private List<File> mListFiles;
	private FileImageUpload fileImageUpload;
	/**
	 * errcode, code, message and mCommunity are written on the upload thread in sendhandlerMsg and
	 * read by the handler; sendMessage is called only after those writes.
	 */
	private int errcode;
	private int code;
	private String message;
	private YZApplication yzapp;
	private YZQCommunity mCommunity;
	private AlertDialog dialog;
	/**
	 * Runs on the main thread and maps a code to UI, hiding the progress dialog in each branch.
	 * 200 finishes with the new post, 115 opens the login dialog, 555 shows the no-network text,
	 * and 97 to 99 show the server's own message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 115:
				dismissUploadDialog();
				showLoginDialog();
				break;
			case 201:
				dismissUploadDialog();
				ToastUtils.show("发布失败");
				break;
			case 200:
				dismissUploadDialog();
				Intent data = new Intent();
				// mCommunity holds the data of the latest response that carried any; it is null if
				// none has yet.
				data.putExtra(EXTRA_COMMUNITY, mCommunity);
				setResult(RESULT_OK, data);
				finish();
				ToastUtils.show("发布成功");
				break;
			case 555:
				dismissUploadDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 97:
			case 98:
			case 99:
				dismissUploadDialog();
				ToastUtils.show(message);
				break;
			case 557:
				dismissUploadDialog();
				ToastUtils.show("您取消了发布");
				// Stops any upload still running in fileImageUpload.
				if (null != fileImageUpload) {
					fileImageUpload.shutdown();
				}
				break;
			default:
				dismissUploadDialog();
				ToastUtils.show("发布失败");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yzq_create);
		initTitle();
		initView();
		yzapp = YZApplication.getInstance();

		mListFiles = new ArrayList<File>();
		fileImageUpload = new FileImageUpload();
	}

	@Override
	protected void onDestroy() {
		dismissUploadDialog();
		// Drops queued results so a late response cannot call finish or show toasts after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		fileImageUpload.shutdown();
		LogUtils.SystemOut("is destroy");
	}

	@Override
	protected void initView() {
		etContent = (EditText) findViewById(R.id.apc_et_content);
		llImage = (LinearLayout) findViewById(R.id.apc_ll_banner);
		findViewById(R.id.apc_btn_addimg).setOnClickListener(this);
		// Kept so addImageView can size each thumbnail from this button's measured size.
		btn = (Button) findViewById(R.id.apc_btn_addimg);
	}

	private void initTitle() {
		setTitle("");
		findViewById(R.id.ab_rl_right).setVisibility(View.VISIBLE);
		findViewById(R.id.ab_rl_right).setOnClickListener(this);
		TextView tvCreate = (TextView) findViewById(R.id.ab_rl_right_text);
		tvCreate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tvCreate.setVisibility(View.VISIBLE);
		tvCreate.setText("发布");
		tvCreate.setTextColor(getResources().getColor(R.color.pink));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_rl_right:
			// Publishing needs text or at least one image, so whitespace-only text with no image
			// stops here.
			if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
				if (mListFiles.size() == 0) {
					ToastUtils.show("请填写内容或图片");
					return;
				}
			}
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			String contentstr = etContent.getText().toString().trim();
			// A token of "0" shows the not-logged-in dialog instead of uploading.
			if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
				showUnLoginDialog();
			} else {
				addcommunityData(mListFiles, contentstr, etContent);
			}
			break;
		case R.id.apc_btn_addimg:
			choosePic(nMaxImg);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加社区
	 */
	private void addcommunityData(List<File> files, String content, EditText et) {
		// No progress dialog is shown on this path, so the 555 message only raises the no-network
		// toast.
		if (yzapp.isNetworkConnected(this)) {
			putAvatar(files, content, et);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	private void putAvatar(final List<File> files, String contentstr, EditText et) {
		final String url = Config.getInstance().H_YZQ_ADD_COMMUNITY;

		String separator = System.getProperty("line.separator");
		// Backslashes are doubled first so that the backslashes added by later replacements are
		// not doubled again. Example: "a", line break, "b" becomes a, backslash, n, b; with the
		// backslash step last it would become a, two backslashes, n, b. Double quotes also get a
		// backslash.
		String cz = contentstr.replace("\\", "\\\\").replace(separator, "\\n").replace("\b", "\\b").replace("\t", "\\t")
				.replace("\f", "\\f").replace("\r", "\\r").replace("'", "'").replace("\"", "\\\"");

		LogUtils.SystemOut("cz: " + cz);

		// TreeMap keeps the keys sorted, so getParams and getSign see content before token.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("content", cz);
		final String param = Util.getParams(map);

		// The signature is computed over the trimmed raw text from the EditText, while param
		// carries the escaped form.
		Map<String, String> map1 = new TreeMap<String, String>();
		map1.put("token", YZApplication.getInstance().getToken());

		String strcontent = et.getText().toString().trim();
		map1.put("content", strcontent);
		final String sign = Util.getSign(map1);
		showUploadDialog();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Network work runs off the main thread; sendhandlerMsg hands the result back
				// through the handler.
				sendhandlerMsg(fileImageUpload.uploadCommunity(url, files, param, sign));// 上传
			}
		}).start();
	}

	private void showUploadDialog() {
		// The dialog is built once and reused for later uploads.
		if (dialog == null) {
			ProgressBar bar = new ProgressBar(this);
			android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
			b.setView(bar);
			dialog = b.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// Returning true consumes only the search key; other keys get default handling, and
			// with canceling off the back key does not close the dialog.
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
		}
		dialog.show();
	}

	private void dismissUploadDialog() {
		// The dialog is created lazily, and the handler can run before any upload has shown it, as
		// with the no-network message.
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Runs on the upload thread and fills fields the handler reads. A null result sends what 0,
	 * which the handler reports as a failed post. A missing code keeps the previous value.
	 */
	private void sendhandlerMsg(ReturnData<YZQCommunity> rd) {
		// what stays 0 unless a case below matches; the code checks come after the 555 check, so a
		// recognised code replaces it.
		Message m = new Message();
		if (rd != null) {
			errcode = rd.getErrcode();
			if (errcode == 555) {
				m.what = 555;
			}
			if (rd.getCode() != null) {
				code = Integer.parseInt(rd.getCode());
			}
			message = rd.getMsg();
			if (rd.getData() != null) {
				mCommunity = rd.getData();
				LogUtils.SystemOut(mCommunity.toString());
			}
			if (code == 200) {
				m.what = 200;
			} else if (code == 201) {
				m.what = 201;
			} else if (code == 115) {
				m.what = 115;
			} else if (code == 97) {
				m.what = 97;
			} else if (code == 98) {
				m.what = 98;
			} else if (code == 99) {
				m.what = 99;
			}
		}
		handler.sendMessage(m);
	}

	/**
	 * 选照片
	 * 
	 * @param nMaxImg
	 */
	private void choosePic(int nMaxImg) {
		int maxNum = nMaxImg;
		int selectedMode = 1;
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", maxNum);
		// 选择模式
		intent.putExtra("select_count_mode", selectedMode);
		// 默认选择
		if (mSelectPath != null && mSelectPath.size() > 0) {
			// Passes the current selection so the picker opens with those images already checked.
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The returned list replaces the whole selection, so thumbnails and files are
				// rebuilt from scratch; a canceled picker leaves both unchanged.
				mSelectPath = data.getStringArrayListExtra("select_result");
				llImage.removeAllViews();
				mListFiles.clear();
				for (String p : mSelectPath) {
					addImageView(p);
					// The compressed copy's path is the one uploaded. Adding in loop order keeps
					// mListFiles index i matched to mSelectPath index i, which showSelect relies
					// on.
					String desStr = BitmapHelper.compressBitmap(this, p);
					Log.e("desStr", desStr);
					File file = new File(desStr);
					mListFiles.add(file);
				}
			}
		}
	}

	private void addImageView(final String tag) {
		Bitmap bitmap = BitmapHelper.getSmallBitmap(tag);

		final ImageView iv = new ImageView(this);
		iv.setScaleType(ScaleType.CENTER_CROP);
		// The original path is the tag, so showSelect can find its index in mSelectPath.
		iv.setTag(tag);
		iv.setImageBitmap(bitmap);
		iv.setVisibility(View.VISIBLE);

		// Thumbnails copy the add button's measured size, with a 5 px margin on each side.
		int width = btn.getMeasuredWidth();
		int height = btn.getMeasuredHeight();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(5, 5, 5, 5);
		iv.setLayoutParams(lp);

		llImage.addView(iv);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelect(v);
			}
		});
	}

	private void showSelect(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item 0 deletes the image; item 1 matches no case and only closes the list.
		String[] cities = { "删除", "取消" };
		builder.setItems(cities, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (null != v) {
						if (llImage != null) {
							llImage.removeView(v);
							int nIndex = 0;
							// Removes the first path equal to the tag and the file at the same
							// index. Example: for paths [a, b, c], tapping b removes index 1 from
							// both lists. The break right after remove is required, since going on
							// with a for-each over a changed ArrayList throws
							// ConcurrentModificationException.
							for (String p : mSelectPath) {
								if (p.equals(v.getTag().toString())) {
									mSelectPath.remove(nIndex);
									// keep the upload list in step with the shown images
									if (nIndex < mListFiles.size()) {
										mListFiles.remove(nIndex);
									}
									break;
								}
								nIndex++;
							}
						}
					}
					break;
				}
			}
		});
		builder.show();
	}
}
