/*
 * Screen for posting a community update made of text and up to nine images. Paths picked in a
 * multi-image picker are shown as tappable thumbnails and compressed into files kept in
 * imageFiles, and tapping a thumbnail offers deletion from both lists. The title-bar button checks
 * that text or an image exists. It then posts the escaped text, token and version as an encrypted
 * param, a sign over the raw text and the image files, while a blocking progress dialog shows.
 * Success, the title-bar back and the hardware back key all finish this screen and start
 * YZQLineActivity.
 */
package com.gardano.yzw.yzqnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.BitmapUtil;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import org.ralrefen.liabrary.multiselector.MultiImageSelectorActivity;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class YZQLinePublishActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private EditText contentEdit;
	private LinearLayout bannerLayout;
	/**
	 * Created lazily by showProgressDialog and reused for later publishes.
	 */
	private AlertDialog progressDialog;

	/** 图片表单 */
	private List<File> imageFiles = new ArrayList<File>();

	/**
	 * Original picker paths; they are fed back as the picker's default selection and matched
	 * against a thumbnail's tag on deletion.
	 */
	private ArrayList<String> selectedPaths;

	/**
	 * Passed as the picker's selection limit; because earlier picks are preselected, it caps the
	 * whole set rather than the number added.
	 */
	private int maxImageCount = 9;

	private Button addImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yzqlinepublish);
		setTitleBarBackground(R.color.title_pink);
		setTitleText("");
		setRightText("发布", this);

		ImageLoader.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ayzqlp_btn_addimg:
			// The limit is checked against the compressed files already chosen; at nine the picker
			// is not opened.
			if(imageFiles.size()>=9) {
                ToastUtils.showToast(R.string.str_max_photo);
            } else {
                openImagePicker(maxImageCount);
            }
			break;
		case R.id.yzab_rl_right_text:// 发布
			// Publishing needs non-blank text or at least one image.
			if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
					&& imageFiles.size() == 0) {
				ToastUtils.showToast("请填写内容或图片");
				return;
			}
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			String str = contentEdit.getText().toString().trim();
			// A token of "0" leads to the login dialog instead of a request.
			if (!TextUtils.equals(
					YZApplication.getInstance().getToken(), "0")) {
				publishContent(imageFiles, str, contentEdit);
			} else {
                DialogUtils.showLoginRequiredDialogWithHome(this,false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		contentEdit = (EditText) findViewById(R.id.ayzqlp_et_content);
		bannerLayout = (LinearLayout) findViewById(R.id.ayzqlp_ll_banner);

		findViewById(R.id.ayzqlp_btn_addimg).setOnClickListener(this);
		addImageButton = (Button) findViewById(R.id.ayzqlp_btn_addimg);
		
		// The title-bar back and the hardware back key both close this screen and start
		// YZQLineActivity.
		setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				Intent intent = new Intent(YZQLinePublishActivity.this,
						YZQLineActivity.class);
				startActivity(intent);
				
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent(YZQLinePublishActivity.this,
					YZQLineActivity.class);
			startActivity(intent);
			// Returning true consumes the key so the default back handling is skipped.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 发布动态
	 * 
	 */
	private void publishContent(List<File> imageFile, String contents,
			EditText editText) {
		// Without a network the request is never built and only a toast shows.
		if (YZApplication.getInstance().isNetworkAvailable(this)) {
			sendPublish(imageFile, contents, editText);
		} else {
			ToastUtils.showToast(R.string.net_no);
		}
	}

	/**
	 * 发送请求去发布动态
	 * 
	 */
	private void sendPublish(List<File> imageFile, String contents,
			final EditText editText) {
		String addCommunityUrl = ApiUrls.getInstance().addCommunityUrl;
		
		String lineSep = System.getProperty("line.separator");
		
		// Escapes the text for a JSON string value, with backslashes done first so the backslashes
		// added by later steps are not doubled; for example, a tab between two words becomes the
		// two characters backslash and t.
		String backslashEscaped = contents.replace("\\", "\\\\");
		// Only the platform line separator is matched here, and any lone carriage return is
		// handled by the later step.
		String newlineEscaped = backslashEscaped.replace(lineSep, "\\n");
		String backspaceEscaped = newlineEscaped.replace("\b", "\\b");
		String tabEscaped = backspaceEscaped.replace("\t", "\\t");
		String formFeedEscaped = tabEscaped.replace("\f", "\\f");
		String returnEscaped = formFeedEscaped.replace("\r", "\\r");
		String quoteKept = returnEscaped.replace("'", "'");
		String escapedContent = quoteKept.replace("\"", "\\\"");

		Logger.debug("cz: " + escapedContent);
		/*
		 * 创建发表微社区请求信息
		 */

		// 加密前的参数
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", YZApplication.getInstance().getToken());
		params.put("vcode", CommonUtils.getVersionName(this));
		params.put("content", escapedContent);
		// 签名用的参数
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("content", editText.getText().toString().trim());
		map.put("vcode", CommonUtils.getVersionName(this));

		// Shows the blocking progress dialog. Every callback below calls hideProgressDialog.
		showProgressDialog();
		// params2 is not local, so it is emptied before this request's param and sign are added.
		params2.clear();
		params2.put("param", SignUtil.encryptParams(params));
		params2.put("sign", SignUtil.buildSign(map));

		// The handler gets this activity as its context, which must be a BaseActivity for the
		// handler's login and connection helpers.
		postFilesRequest(ApiUrls.getInstance().addCommunityUrl, params2,
				imageFile, new JsonResponseHandler<YZQCommunity>(this,
						YZQCommunity.class) { // 表单请求

					@Override
					protected void onSuccess(YZQCommunity response) {
						hideProgressDialog();
						finish();
						Intent intent = new Intent(YZQLinePublishActivity.this,
								YZQLineActivity.class);
						startActivity(intent);
					}

					@Override
					protected void onListSuccess(ArrayList response) {
					}

					// For code 115, the base handler's onLoginRequired has already run before this
					// method is called.
					@Override
					protected void onError(String msg, String code) {
						ToastUtils.showToast(msg);
						hideProgressDialog();
						if (TextUtils.equals("115", code)) {
							DialogUtils.showLoginInvalidPrompt(YZQLinePublishActivity.this);
						}
					}

					@Override
					protected void onFailure(String error) {
						ToastUtils.showToast("发布失败");
						hideProgressDialog();
					}
				}, new Response.ErrorListener() {
					// Volley transport errors arrive here instead of in the JSON handler, so the
					// dialog is hidden on this path too.
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showToast(R.string.net_no);
						hideProgressDialog();
					}
				});
	}

	/**
	 * Builds the progress dialog once and reuses it afterwards. It cannot be cancelled by back or
	 * an outside touch, so only hideProgressDialog closes it.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			ProgressBar progressBar = new ProgressBar(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(progressBar);
			progressDialog = builder.create();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the search key is swallowed; other keys pass through, and back does
					// nothing because the dialog is not cancelable.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
		progressDialog.show();
	}

	private void hideProgressDialog() {
		// Does nothing if showProgressDialog has never run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void openImagePicker(int count) {
		Intent intent = new Intent(this,
				MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", count);
		intent.putExtra("select_count_mode", 1);
		intent.putExtra("select_type", 1);
		// 默认选择
		if (selectedPaths != null && selectedPaths.size() > 0) {
			// Passing earlier picks back as the default selection makes the picker return the
			// whole set, which onActivityResult then rebuilds from scratch.
			intent.putExtra("default_list", selectedPaths);
		}
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2 is the request code openImagePicker uses; a cancelled pick leaves the current images
		// unchanged.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Get the result list of select image paths
			selectedPaths = data.getStringArrayListExtra("select_result");
			// Views and files are cleared before re-adding, so each returned path yields one
			// thumbnail and one compressed file.
			bannerLayout.removeAllViews();
			imageFiles.clear();
			for (String str : selectedPaths) {
				addImageView(str);
				String str1 = BitmapUtil.compressImage(YZQLinePublishActivity.this, str);
				Logger.info("desStr", str1+"ppp"+str);
				File imageFile = new File(str1);
				imageFiles.add(imageFile);
			}

			if (imageFiles.size() >= 9) {
				// The add button hides once 9 images are chosen.
				addImageButton.setVisibility(View.GONE);
			} else {
				addImageButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 添加图片预览到图片栏
	 */
	private void addImageView(final String str) {

		Logger.info("###", str);
		final ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.display(this, imageView, str,
				R.drawable.default_error);
		imageView.setVisibility(View.VISIBLE);
		// 删除时按路径匹配
		imageView.setTag(str);

		// Thumbnails are 80 by 60 dp, but the 5-unit margins are raw pixels.
		int width = CommonUtils.dpToPx(this, 80);
		int height = CommonUtils.dpToPx(this, 60);
		Logger.info("addImageView", "width" + width + "height" + height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		params.gravity = Gravity.CENTER;
		params.setMargins(5, 5, 5, 5);
		imageView.setLayoutParams(params);
		bannerLayout.addView(imageView);
		Logger.info("addImageView", str);
		imageView.setOnClickListener(new View.OnClickListener() {
			// 图片点击事件
			@Override
			public void onClick(View v) {
				showDeleteMenu(v);
			}
		});
	}

	/**
	 * 点击图片删除图片
	 */
	private void showDeleteMenu(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = { "删除", "取消" };
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (v != null) {
						if (bannerLayout != null) {
							int count = 0;
							// The view is removed first; then the first path equal to its tag is
							// removed, and the loop breaks right away so the list is not iterated
							// after the removal.
							bannerLayout.removeView(v);
							for (String tmp : selectedPaths) {
								if (tmp.equals(v.getTag().toString())) {
									selectedPaths.remove(count);
									// The matching file is found by compressing the path again and
									// comparing file paths, so it is dropped only when
									// compressImage gives the same output path as when it was
									// added.
									String str1 = BitmapUtil
											.compressImage(
													YZQLinePublishActivity.this,
													tmp);
									for (File f : imageFiles) {
										if (f.getPath().equals(str1)) {
											imageFiles.remove(f);
											break;
										}
									}
									break;
								}
								count++;
							}
						}
						// Deleting can bring the count under nine, which shows the add button
						// again.
						if (imageFiles.size() >= 9) {
							addImageButton.setVisibility(View.GONE);
						} else {
							addImageButton.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests filed under the publish URL when the screen is destroyed.
		RequestManager.cancelRequest(ApiUrls.getInstance().addCommunityUrl);
	}
}
