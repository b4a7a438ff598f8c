/*
 * Builds a screen for designing an honour certificate or cup: three tabs choose a vertical,
 * horizontal or cup style, and each choice rebuilds both the preview area and a row of style
 * thumbnails. The user types name, content and signer text into the preview and picks a date.
 * Tapping the title action snapshots the preview into an image file and opens RYQCreateActivity
 * with that file's path. Text watchers copy the fields into string fields so the text survives the
 * rebuild on a tab switch. mIndex records the active tab and lastView the highlighted thumbnail,
 * and onCreate fills the drawable arrays before initView reads them.
 */
package com.gardano.yzw.ryq;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.util.DateChoiceUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.ralrefen.liabrary.multiselector.FileUtils;

public class RYQCustomActivity extends BaseTitleActivity implements
		View.OnClickListener {
	public static final String KEY_HONOR_TYPE = "honor_type";

	private TextView tabVertical, tabHorizontal, tabCup;
	private LinearLayout mGallery;
	private LayoutInflater mInflater;

	/**
	 * Drawable ids for each style. Each entry becomes one thumbnail, and entry 0 is the background
	 * applied to the preview when that tab is opened, so every array must have at least one entry.
	 */
	private int[] mImgVerticalIds;
	private int[] mImgHorizontalIds;
	private int[] mImgCupIds;
	/**
	 * Thumbnail that currently has the red frame. When a gallery is rebuilt, the old view is reset
	 * to the plain frame even though it has already been removed from the gallery.
	 */
	private View lastView = null;
	/**
	 * View id of the active tab, or -1 before any tab is clicked. Because initView shows the
	 * vertical style without setting this, the first click on the vertical tab still rebuilds the
	 * preview.
	 */
	private int mIndex = -1;
	private Animation mAnimation = null;// 动画
	/******************************* 证书预览相关属性 *******************************/
	private LinearLayout llHonorPreview;
	private EditText etGentleman, etContent, etName;
	private RelativeLayout rlMain;
	private TextView tvTime;
	/**
	 * Copies of the preview fields that outlive the views themselves. Tab handlers refill the new
	 * preview from these, and a field never edited stays null.
	 */
	private String sTime;
	private String sContent;
	private String sGentleman;
	private String sName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ryq_custom);
		// Starts with the soft keyboard hidden even though the preview holds editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软键盘
		mInflater = LayoutInflater.from(this);
		// The three arrays must be filled before initView, because initView immediately builds the
		// vertical gallery from mImgVerticalIds.
		initVerticalData();
		initHorizontalData();
		initCupData();
		initView();
	}

	/**
	 * 竖版图片办
	 */
	private void initVerticalData() {
		// Nine entries, all the same drawable, so the vertical gallery shows nine identical
		// thumbnails.
		mImgVerticalIds = new int[] {
				R.drawable.ryq_img_shuban_01,
				R.drawable.ryq_img_shuban_01,
				R.drawable.ryq_img_shuban_01,
				R.drawable.ryq_img_shuban_01,
				R.drawable.ryq_img_shuban_01,
				R.drawable.ryq_img_shuban_01,
				R.drawable.ryq_img_shuban_01,
			    R.drawable.ryq_img_shuban_01,
			    R.drawable.ryq_img_shuban_01
				};

	}

	/**
	 * 横版图片版
	 */
	private void initHorizontalData() {
		mImgHorizontalIds = new int[] {
				R.drawable.ryq_img_hengban_01,
				R.drawable.ryq_img_hengban_01,
				R.drawable.ryq_img_hengban_01,R.drawable.ryq_img_hengban_01,
				R.drawable.ryq_img_hengban_01,
				R.drawable.ryq_img_hengban_01
				};
	}

	/**
	 * 奖杯图片版
	 */
	private void initCupData() {
		mImgCupIds = new int[] { R.drawable.ryq_jianbei,
				R.drawable.ryq_jianbei, R.drawable.ryq_jianbei,
				R.drawable.ryq_jianbei, R.drawable.ryq_jianbei,
				R.drawable.ryq_jianbei, R.drawable.ryq_jianbei,};
	}

	/**
	 * 竖版
	 */
	private void initVerticalView() {
		/****** 预览部分前端赋值，事件监听 ******/

		View preView = mInflater.inflate(R.layout.item_ryq_vertical_preview,
				llHonorPreview, false);
		// 预览图片
		rlMain = (RelativeLayout) preView.findViewById(R.id.jzbg);
		// tvTime and the edit fields are reassigned on every rebuild, so later handlers act on the
		// newest preview only.
		tvTime = (TextView) preView.findViewById(R.id.tv_tail_vertical_time);

		etName = (EditText) preView.findViewById(R.id.etName);
		etContent = (EditText) preView.findViewById(R.id.etContent);
		etGentleman = (EditText) preView.findViewById(R.id.et_gentleman);
		// All four fields share one Animation object loaded in initView, which must exist before
		// this method runs.
		etName.startAnimation(mAnimation);
		etContent.startAnimation(mAnimation);
		etGentleman.startAnimation(mAnimation);
		tvTime.startAnimation(mAnimation);
		etGentleman.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only afterTextChanged is used; it keeps sGentleman equal to the field's full
				// text after every edit.
				sGentleman = s.toString();
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sContent = s.toString();
			}
		});
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sName = s.toString();
			}
		});
		tvTime.setOnClickListener(this);
		// Clearing first keeps exactly one preview in the container; without it, each tab switch
		// would stack another preview.
		llHonorPreview.removeAllViews();
		llHonorPreview.addView(preView);

		/** 前段赋值，事件监听 **/

		mGallery.removeAllViews();
		// Each thumbnail gets this activity as its click listener. The root of item_ryq_decorate
		// is handled in onClick by its id.
		for (int i = 0; i < mImgVerticalIds.length; i++) {
			// 初始化主界面
			View view = mInflater.inflate(R.layout.item_ryq_decorate, mGallery,
					false);
			ImageView img = (ImageView) view
					.findViewById(R.id.iryq_iv_img);
			img.setImageResource(mImgVerticalIds[i]);
			view.setTag(mImgVerticalIds[i]);
			view.setOnClickListener(this);
			// Only the first thumbnail is framed in red, matching the background that onClick
			// applies from index 0 right after this call.
			if (i == 0) {
				if (lastView != null)
					lastView.setBackgroundResource(R.drawable.biankuang);
				view.setBackgroundResource(R.drawable.red_biankuang);
				lastView = view;
			}
			mGallery.addView(view);
		}
	}

	/**
	 * 横版
	 */
	private void initHorizontalView() {
		/** 前段赋值，事件监听 **/

		View preView = mInflater.inflate(R.layout.item_ryq_horizontal_preview,
				llHonorPreview, false);
		// 预览图片
		rlMain = (RelativeLayout) preView.findViewById(R.id.jzbg);
		// The horizontal preview uses the same view ids as the vertical one, so the same fields
		// and the tv_tail_vertical_time click case serve both.
		tvTime = (TextView) preView.findViewById(R.id.tv_tail_vertical_time);
		etName = (EditText) preView.findViewById(R.id.etName);
		etContent = (EditText) preView.findViewById(R.id.etContent);
		etGentleman = (EditText) preView.findViewById(R.id.et_gentleman);
		etName.startAnimation(mAnimation);
		etContent.startAnimation(mAnimation);
		etGentleman.startAnimation(mAnimation);
		tvTime.startAnimation(mAnimation);
		etGentleman.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sGentleman = s.toString();
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sContent = s.toString();
			}
		});
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sName = s.toString();
			}
		});
		tvTime.setOnClickListener(this);
		llHonorPreview.removeAllViews();
		llHonorPreview.addView(preView);
		/** 前段赋值，事件监听 **/

		mGallery.removeAllViews();
		for (int i = 0; i < mImgHorizontalIds.length; i++) {
			// 初始化主界面
			View view = mInflater.inflate(R.layout.item_ryq_decorate, mGallery,
					false);
			ImageView img = (ImageView) view
					.findViewById(R.id.iryq_iv_img);
			img.setImageResource(mImgHorizontalIds[i]);
			view.setTag(mImgHorizontalIds[i]);
			view.setOnClickListener(this);
			if (i == 0) {
				if (lastView != null)
					lastView.setBackgroundResource(R.drawable.biankuang);
				view.setBackgroundResource(R.drawable.red_biankuang);
				lastView = view;
			}
			mGallery.addView(view);
		}
	}

	/**
	 * 奖杯
	 */
	private void initCupView() {
		// The cup preview has only a name field, held in a local variable. The fields etName,
		// etContent, etGentleman and tvTime keep pointing at the previous preview's views, and the
		// cup name is not mirrored into sName.
		View preView = mInflater.inflate(R.layout.item_ryq_cup_preview,
				llHonorPreview, false);
		// 预览图片
		EditText etName = (EditText) preView.findViewById(R.id.et_cup_name);
		etName.startAnimation(mAnimation);
		rlMain = (RelativeLayout) preView.findViewById(R.id.jzbg);
		llHonorPreview.removeAllViews();
		llHonorPreview.addView(preView);

		mGallery.removeAllViews();
		for (int i = 0; i < mImgCupIds.length; i++) {
			// 初始化主界面
			View view = mInflater.inflate(R.layout.item_ryq_decorate, mGallery,
					false);
			ImageView img = (ImageView) view
					.findViewById(R.id.iryq_iv_img);
			img.setImageResource(mImgCupIds[i]);
			view.setTag(mImgCupIds[i]);
			view.setOnClickListener(this);
			if (i == 0) {
				if (lastView != null)
					lastView.setBackgroundResource(R.drawable.biankuang);
				view.setBackgroundResource(R.drawable.red_biankuang);
				lastView = view;
			}
			mGallery.addView(view);
		}
	}

	@Override
	protected void initView() {
		setTitle();
		// Loaded before initVerticalView, which starts this animation on the preview fields.
		mAnimation = AnimationUtils.loadAnimation(RYQCustomActivity.this,
				R.anim.bg_anim);
		// The preview container and the gallery must both be found before initVerticalView, which
		// writes into them.
		llHonorPreview = (LinearLayout) findViewById(R.id.ll_decorate_preview);
		tabHorizontal = (TextView) findViewById(R.id.tab_horizontal_style);
		tabVertical = (TextView) findViewById(R.id.tab_vertical_style);
		tabCup = (TextView) findViewById(R.id.tab_cup);
		tabHorizontal.setOnClickListener(this);
		tabVertical.setOnClickListener(this);
		tabCup.setOnClickListener(this);

		mGallery = (LinearLayout) findViewById(R.id.ll_decorate_style);
		initVerticalView();
	}

	private void setTitle() {
		// A single space gives an empty-looking title. The visible right-hand action labelled 完成
		// routes its click back to this activity's onClick.
		setTitle(" ");
		findViewById(R.id.ab_rl_right).setVisibility(View.VISIBLE);
		setTitleRightClick("完成", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_rl_right_text:
			// 截取预览区域并保存为图片
			rlMain.setDrawingCacheEnabled(true);
			rlMain.buildDrawingCache();
			Bitmap bitmap = Bitmap.createBitmap(rlMain.getDrawingCache());
			rlMain.setDrawingCacheEnabled(false);
			String sPath = FileUtils.getDir();
			// The file name comes from the library's timestamp format in its directory, so two
			// saves share a name only if their timestamps match.
			sPath += FileUtils.timeStampFormat() + ".jpg";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(sPath);
				// PNG is lossless, so the quality value of 100 has no effect. The next screen
				// opens only if compression succeeds; a false result does nothing and shows no
				// message.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					Bundle bundle = new Bundle();
					bundle.putString("img_path", sPath);
					// The next activity receives the saved file's path under the key img_path.
					openActivity(RYQCreateActivity.class, bundle);
					this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			} catch (FileNotFoundException e) {
				// A file that cannot be opened is reported to the user.
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			} finally {
				// The stream is closed on every path that opened it, and an error while closing is
				// ignored.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			break;
		case R.id.tab_vertical_style:
			// The shown time is read before the preview is rebuilt, because the rebuild replaces
			// tvTime with a fresh view. After a cup visit, tvTime still refers to the earlier
			// preview, so its time carries across.
			if (tvTime != null)
				sTime = tvTime.getText().toString();
			// Clicking the tab that is already active skips the rebuild, so the fields and the
			// selection keep their current state.
			if (mIndex != R.id.tab_vertical_style) {
				tabVertical.setTextColor(getmyColor(R.color.orange));
				tabHorizontal.setTextColor(getmyColor(android.R.color.black));
				tabCup.setTextColor(getmyColor(android.R.color.black));

				initVerticalView();
				// rlMain is the newly inflated preview root, so its background resets to the first
				// template.
				rlMain.setBackgroundResource(mImgVerticalIds[0]);

				// setText fires the new watchers, which store the same text back into the string
				// fields. A null field shows as empty and is then stored as an empty string.
				etName.setText(sName);
				etContent.setText(sContent);
				etGentleman.setText(sGentleman);

				tvTime.setText(sTime);
			}
			mIndex = R.id.tab_vertical_style;
			break;
		case R.id.tab_horizontal_style:
			if (tvTime != null)
				sTime = tvTime.getText().toString();
			if (mIndex != R.id.tab_horizontal_style) {
				tabHorizontal.setTextColor(getmyColor(R.color.orange));
				tabVertical.setTextColor(getmyColor(android.R.color.black));
				tabCup.setTextColor(getmyColor(android.R.color.black));
				initHorizontalView();
				rlMain.setBackgroundResource(mImgHorizontalIds[0]);
				etName.setText(sName);
				etContent.setText(sContent);
				etGentleman.setText(sGentleman);
				tvTime.setText(sTime);
			}
			mIndex = R.id.tab_horizontal_style;
			break;
		case R.id.tab_cup:
			if (tvTime != null)
				sTime = tvTime.getText().toString();
			if (mIndex != R.id.tab_cup) {
				tabCup.setTextColor(getmyColor(R.color.orange));
				tabHorizontal.setTextColor(getmyColor(android.R.color.black));
				tabVertical.setTextColor(getmyColor(android.R.color.black));
				initCupView();
				// The cup branch restores no text, so its name field always starts empty.
				rlMain.setBackgroundResource(mImgCupIds[0]);
			}
			mIndex = R.id.tab_cup;
			break;
		// Moves the red frame from the previous thumbnail to the clicked one. Only the frame
		// changes; the preview background is not updated here.
		case R.id.item_ryq_decorate:
			if (lastView != null)
				lastView.setBackgroundResource(R.drawable.biankuang);
			lastView = v;
			v.setBackgroundResource(R.drawable.red_biankuang);
			break;
		case R.id.tv_tail_vertical_time:
			// The tag is set on tvTime before the date helper receives that view, and
			// selectTimeDialog then opens the chooser.
			tvTime.setTag("1001");
			DateChoiceUtil dcu = new DateChoiceUtil(
					RYQCustomActivity.this, tvTime);
			dcu.selectTimeDialog();
			break;
		}
	}
	/**
	 * From API 23 the overload that takes a theme is used, with a null theme. Older devices fall
	 * back to the one-argument call, and the annotation keeps lint from flagging the newer call.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public int getmyColor(int resid){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		return getResources().getColor(resid, null);
		else
		return	getResources().getColor(resid);
	}
}
