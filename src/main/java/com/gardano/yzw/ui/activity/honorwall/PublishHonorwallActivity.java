/*
 * Builds one honor-wall award entry (certificate photo, competition name, winner, date, type,
 * rank, level, comment, share flag and extra photos) and posts it together with the photo files.
 * Each selector field is filled by starting another screen with startActivityForResult and reading
 * its reply in onActivityResult, where the request-code constants tell the replies apart. Photo
 * state is spread over shared lists: photoPaths feeds the grid and ends with an "add" sentinel,
 * localPhotos and selectedPhotos hold picked paths, and photoFiles is the upload list, into which
 * setBackgroundPhotos inserts the certificate at index 0. The date comes from a bottom wheel
 * dialog whose picker values reach the prize fields and calendar only when OK is pressed.
 * submitPrize checks the required fields, builds the encrypted and signed parameters and posts
 * them with photoFiles.
 */
package com.gardano.yzw.ui.activity.honorwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.HonorwallBean;
import com.gardano.yzw.ui.adapter.PictureGridAdapter;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.InputLengthFilter;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.wheelview.NumericWheelAdapter;
import com.telratix.lib.wheelview.OnWheelChangedListener;
import com.telratix.lib.wheelview.WheelView;
import org.ralrefen.liabrary.multiselector.MultiImageSelectorActivity;
import com.gardano.yzw.yzqnew.JsonResponseHandler;
import com.telratix.lib.YiziApplication;
import com.telratix.lib.util.FileUtils;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PublishHonorwallActivity extends BaseTitleActivity implements
		View.OnClickListener,
		com.gardano.yzw.ui.adapter.PictureGridAdapter.OnPictureDeleteListener {

	private ImageView prizePhotoView; //获奖证书头像
	private TextView prizePeopleView; //获奖人
	private EditText prizeNameEdit; //比赛名称
	private Switch shareSwitch; //是否公开分享
	private TextView prizeTypeView; //获奖类型
	private TextView prizeRankView; //荣誉
	private TextView prizeLevelView; //获奖级别
	private EditText explainEdit; //点评
	private InnerGridView photoGrid;
	private PictureGridAdapter photoAdapter;
	private RelativeLayout timeLayout;
	private TextView timeText;

	private LayoutInflater inflater = null;
	/**
	 * The picker values follow the wheels while the dialog is open and are copied into the prize
	 * values only on OK. Months are 1 to 12 here, unlike Calendar.MONTH. The 1996/0/1 defaults are
	 * overwritten in onCreate before any dialog can open.
	 */
	private WheelView yearWheel, monthWheel, dayWheel;
	private int prizeYear, prizeMonth, prizeDay, pickerYear = 1996,
			pickerMonth = 0, pickerDay = 1;
	/**
	 * Holds the chosen award date, and submitPrize formats it as get_prize_time, so it has to move
	 * in step with prizeYear, prizeMonth and prizeDay. It starts at the moment the screen is
	 * created.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Request codes for startActivityForResult. onActivityResult tests each one in its own branch,
	 * so the values have to stay distinct.
	 */
	private static final int CHOOSE_PEOPLE = 0X01;
	private static final int CHOOSE_PRIZE = 0X02;
	private static final int CHOOSE_PRIZE_LEVEL = 0X03;
	private static final int CHOOSE_PRIZE_TYPE = 0X04;
	private static final int GET_PHOTO_GALLERY = 0X05;
	private static final int GET_PHOTO_CAMERA = 0X06;
	private static final int FROM_CAMERA = 0X0a;
	private static final int FROM_GALLARY = 0X0b;
	private static final int SAVE_PHOTO = 0X07;
	
	/**
	 * Grid model. Picked paths are followed by the "add" sentinel while there are fewer than 10
	 * entries.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Paths returned by the multi-image selector. They are sent back to it as default_list and
	 * saved under "photos".
	 */
	private ArrayList<String> localPhotos = new ArrayList<String>();
	/**
	 * Source paths of the certificate photo. They are saved under "background" so restoreState can
	 * copy the certificate again.
	 */
	private ArrayList<String> backgroundPhotos = new ArrayList<String>();
	/**
	 * Paths delivered by a SAVE_PHOTO reply. Both setPhotos and that reply merge them into the
	 * grid.
	 */
	private ArrayList<String> selectedPhotos = new ArrayList<String>();;
	/**
	 * Certificate file. While it is null submitPrize refuses to send, and once set handleExit
	 * counts the form as filled.
	 */
	private File prizePhotoFile;
	/**
	 * Upload list passed to postFilesRequest. setPhotos, setBackgroundPhotos and onDelete remove
	 * the File entries for the paths they drop.
	 */
	List<File> photoFiles = new ArrayList<File>(); // 上传的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_honorwall);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		// Calendar.MONTH counts from 0, so adding 1 keeps prizeMonth and pickerMonth in 1 to 12;
		// for example March gives 2 + 1 = 3.
		prizeYear = calendar.get(calendar.YEAR);
		prizeMonth = calendar.get(calendar.MONTH) + 1;
		prizeDay = calendar.get(calendar.DATE);
		pickerYear = calendar.get(calendar.YEAR);
		pickerMonth = calendar.get(calendar.MONTH) + 1;
		pickerDay = calendar.get(calendar.DATE);
		// Runs after initViews because it writes into the views and into the photo lists the
		// adapter shows.
		restoreState(savedInstanceState);
	}

	public void initViews() {

		shareSwitch = (Switch) findViewById(R.id.aah_s_isshow);
		prizePhotoView = (ImageView) findViewById(R.id.iv_add_photo);
		prizePeopleView = (TextView) findViewById(R.id.tv_prizepeople);
		prizeNameEdit = (EditText) findViewById(R.id.et_aha_et_wgn);
		InputLengthFilter.limitLength(this, prizeNameEdit, 40, "");

		prizeTypeView = (TextView) findViewById(R.id.tv_cpc_type);
		prizeRankView = (TextView) findViewById(R.id.tv_prize);
		
		prizeLevelView = (TextView) findViewById(R.id.tv_prize_level);
		explainEdit = (EditText) findViewById(R.id.ed_prize_explain);
		InputLengthFilter.limitLength(this, explainEdit, 280, "");
		timeLayout = (RelativeLayout) findViewById(R.id.lv_prize_time);
		photoGrid = (InnerGridView) findViewById(R.id.gv_gridview);
		timeText = (TextView) findViewById(R.id.tv_time);

		prizePhotoView.setOnClickListener(this);
		prizePeopleView.setOnClickListener(this);
		prizeTypeView.setOnClickListener(this);
		prizeRankView.setOnClickListener(this);
		prizeLevelView.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		
		// The "add" sentinel turns the grid's last cell into an add-photo button. With no photos,
		// the grid shows only that cell.
		photoPaths.add("add");

		photoAdapter = new PictureGridAdapter(this,photoPaths,this);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the last cell reacts, and only when it holds the sentinel. With three
				// photos the list is [p1, p2, p3, add], so position 3 opens the selector and
				// positions 0 to 2 do nothing here.
				if (position == photoPaths.size() - 1 && photoPaths.size()<=10) {
					if (photoPaths.get(position).equals("add")) {
						Intent intent = new Intent(PublishHonorwallActivity.this,
								MultiImageSelectorActivity.class);
						intent.putExtra("show_camera", true);
						intent.putExtra("max_select_count", 9);
						intent.putExtra("select_count_mode", 1);
						intent.putExtra("select_type",5);
						// Passing the current gallery picks lets the selector start with them
						// marked. Its reply replaces localPhotos wholesale in setPhotos.
						if (localPhotos.size() > 0) {
							intent.putExtra("default_list", localPhotos);
						}
						startActivityForResult(intent, GET_PHOTO_GALLERY);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Certificate photo uses single selection (mode 0, at most 1). The reply arrives under
		// GET_PHOTO_CAMERA.
		case R.id.iv_add_photo:
			Intent intent = new Intent(this,MultiImageSelectorActivity.class);
			intent.putExtra("show_camera",true);
			intent.putExtra("max_select_count",1);
			intent.putExtra("select_count_mode",0);
			intent.putExtra("select_type",2);
			startActivityForResult(intent, GET_PHOTO_CAMERA);
			break;
		case R.id.tv_prizepeople:
			// CommonListActivity serves winner, rank and level with titleType 1, 2 and 3, and each
			// gets the current text. All three answer in the "commonName" extra, so only the
			// request code tells them apart.
			String prizepeople = prizePeopleView.getText().toString();
			Intent intentPeople = new Intent(this, CommonListActivity.class);
			intentPeople.putExtra("titleType", 1);
			intentPeople.putExtra("name", prizepeople);
			startActivityForResult(intentPeople, CHOOSE_PEOPLE);
			break;
		case R.id.tv_cpc_type:
			String sizetype = prizeTypeView.getText().toString();
			Intent intentSize = new Intent(this, SelectPrizeTypeActivity.class);
			intentSize.putExtra("type", sizetype);
			startActivityForResult(intentSize, CHOOSE_PRIZE_TYPE);
			break;
		case R.id.tv_prize:
			String prize = prizeRankView.getText().toString();
			Intent intentPrize = new Intent(this, CommonListActivity.class);
			intentPrize.putExtra("titleType", 2);
			intentPrize.putExtra("prize", prize);
			startActivityForResult(intentPrize, CHOOSE_PRIZE);
			break;
		case R.id.tv_prize_level:
			String prizeLevel = prizeLevelView.getText().toString();
			Intent intentLevel = new Intent(this, CommonListActivity.class);
			intentLevel.putExtra("titleType", 3);
			intentLevel.putExtra("prize_level", prizeLevel);
			startActivityForResult(intentLevel, CHOOSE_PRIZE_LEVEL);
			break;
		case R.id.lv_prize_time:
			showDatePicker();
			break;
		default:
			break;
		}
	}

	// 显示获奖时间选择对话框
	private void showDatePicker() {
		// The dialog is shown before its window is sized. Its content view is set last, after the
		// buttons are wired.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.transparentFrameWindowStyle);
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Height is 40% of the display height; for example a 1920 px display gives 768 px.
		attributes.height = (int) (this.getWindowManager().getDefaultDisplay()
				.getHeight() * 0.4);
		dialog.getWindow().setAttributes(attributes);
		View holo = createDatePickerView();
		TextView wdpTvCancel = (TextView) holo
				.findViewById(R.id.wdp_tv_cancel); // 取消
		TextView wdpTvOk = (TextView) holo.findViewById(R.id.wdp_tv_ok); // 确定
		TextView wdpTvDy = (TextView) holo.findViewById(R.id.wdp_tv_day); // 今
		wdpTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		wdpTvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prizeYear = pickerYear;
				prizeMonth = pickerMonth;
				prizeDay = pickerDay;
				// Clamping the day first stops Calendar.set from rolling into the next month. For
				// example, a picker value of 2023-02-30 becomes 2023-02-28 instead of March 2.
				prizeDay = Math.min(prizeDay, getDaysInMonth(prizeYear, prizeMonth));
				//判断选中的时间是否超过今天的时间
				Calendar currentCalendar = Calendar.getInstance();
				// The selected date keeps the current time of day from getInstance. Choosing today
				// therefore lands a few milliseconds before new Date() and passes, while tomorrow
				// is rejected and the dialog stays open.
				currentCalendar.set(prizeYear, prizeMonth - 1, prizeDay);
				long timeSelect = currentCalendar.getTimeInMillis();
				Date currentDate = new Date();
				long timeCurrent = currentDate.getTime();
				if (timeSelect > timeCurrent) {
					Toast.makeText(PublishHonorwallActivity.this, "获奖时间不能大于今天!",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (prizeMonth == 2 && prizeDay == 31) {
					prizeDay = 2;
					timeText.setText(prizeYear + "年" + prizeMonth + "月"
							+ prizeDay + "日");
				} else if (prizeMonth == 2 && prizeDay == 30) {
					prizeDay = 1;
					timeText.setText(prizeYear + "年" + prizeMonth + "月"
							+ prizeDay + "日");
				} else if (prizeDay == 31
						&& (prizeMonth == 4 || prizeMonth == 6 || prizeMonth == 9 || prizeMonth == 11)) {
					prizeDay = 1;
					timeText.setText(prizeYear + "年" + prizeMonth + "月"
							+ prizeDay + "日");
				} else {
					timeText.setText(prizeYear + "年" + prizeMonth + "月"
							+ prizeDay + "日");
				}
				// calendar is what submitPrize sends, so it changes only on a confirm that passes
				// the future check.
				calendar.set(prizeYear, prizeMonth - 1, prizeDay);
				dialog.dismiss();
			}
		});
		wdpTvDy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Today resets calendar and the prize values to now but leaves the picker values
				// as they were.
				calendar.setTime(new Date());
				prizeYear = calendar.get(calendar.YEAR);
				prizeMonth = calendar.get(calendar.MONTH) + 1;
				prizeDay = calendar.get(calendar.DATE);
				timeText.setText(prizeYear + "年" + prizeMonth + "月" + prizeDay
						+ "日");
				dialog.dismiss();
			}
		});
		dialog.getWindow().setContentView(holo);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleRes(R.string.honorwall_add);
		setTitleBarBackground(R.color.title_orange);
		// The title bar's right text is the save action and runs the same validation and upload as
		// submitPrize.
		setRightTextRes(R.string.honorwall_save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPrize();
			}
		});

		// backButton comes from the base class. It goes through the same unsaved-input check as
		// the hardware back key.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleExit();
			}
		});
	}

	/**
	 * A certificate photo, any non-empty checked field, or any grid entry besides the sentinel
	 * (photoPaths.size() > 1) counts as entered input and brings up the confirmation dialog. An
	 * untouched form closes at once.
	 */
	public void handleExit() {
		boolean isFillInfo = false;
		if (prizePhotoFile != null) {
			isFillInfo = true;
		}
		if (!TextUtils.isEmpty(prizeNameEdit.getText().toString())) {
			isFillInfo = true;
		}
		if (!TextUtils.isEmpty(prizePeopleView.getText().toString())) {
			isFillInfo = true;
		}
		if (!TextUtils.isEmpty(timeText.getText().toString())) {
			isFillInfo = true;
		}
		if (!TextUtils.isEmpty(prizeTypeView.getText().toString())) {
			isFillInfo = true;
		}
		if (!TextUtils.isEmpty(prizeRankView.getText().toString())) {
			isFillInfo = true;
		}
		if (!TextUtils.isEmpty(prizeLevelView.getText().toString())) {
			isFillInfo = true;
		}
		if (photoPaths.size()>1) {
			isFillInfo = true;
		}
		if (isFillInfo) {
			showSaveDialog();

		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back key event is consumed here. Auto-repeat events fall through to
			// the default handling.
			if (event.getRepeatCount() == 0) {
				handleExit();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in restoreState.
		outState.putString("name", prizeNameEdit.getText().toString());
		outState.putString("person", prizePeopleView.getText().toString());
		outState.putString("date", timeText.getText().toString());
		outState.putString("level", prizeLevelView.getText().toString());
		outState.putString("rank", prizeRankView.getText().toString());
		outState.putString("type", prizeTypeView.getText().toString());
		outState.putString("content", explainEdit.getText().toString());
		outState.putBoolean("isShare", shareSwitch.isChecked());
		// Only paths are saved. restoreState rebuilds the File entries through setPhotos and
		// setBackgroundPhotos.
		outState.putStringArrayList("photos",localPhotos);
		outState.putStringArrayList("background",backgroundPhotos);
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			prizeNameEdit.setText(savedInstanceState.getString("name"));
			prizePeopleView.setText(savedInstanceState.getString("person"));
			timeText.setText(savedInstanceState.getString("date"));
			prizeLevelView.setText(savedInstanceState.getString("level"));
			prizeRankView.setText(savedInstanceState.getString("rank"));
			prizeTypeView.setText(savedInstanceState.getString("type"));
			explainEdit.setText(savedInstanceState.getString("content"));
			// A missing key restores the switch as on.
			shareSwitch.setChecked(savedInstanceState.getBoolean("isShare",
					true));
			setPhotos(savedInstanceState.getStringArrayList("photos"));
			setBackgroundPhotos(savedInstanceState.getStringArrayList("background"));
		}
	}

	public void submitPrize() {

		// Fields are checked in a fixed order. The first empty one shows its toast and stops the
		// submit before any request is built.
		if (prizePhotoFile == null) {
			Toast.makeText(PublishHonorwallActivity.this, "获奖证书照片不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		final String prizeName = prizeNameEdit.getText().toString();
		if (TextUtils.isEmpty(prizeName)) {
			Toast.makeText(PublishHonorwallActivity.this, "比赛名称不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		final String prizePeople = prizePeopleView.getText().toString();
		if (TextUtils.isEmpty(prizePeople)) {
			Toast.makeText(PublishHonorwallActivity.this, "获奖人不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}

		String getPrizeTime = timeText.getText().toString();
		if (TextUtils.isEmpty(getPrizeTime)) {
			Toast.makeText(PublishHonorwallActivity.this, "获奖时间不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		// headers2 and params2 are inherited maps reused on every submit, so they are cleared
		// first. headers2 holds the unescaped values that the signature is computed over.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("content", explainEdit.getText().toString());
		headers2.put("prize_name", prizeName);
		headers2.put("prize_level", prizeLevelView.getText().toString());
		headers2.put("prize_type", prizeTypeView.getText().toString());
		headers2.put("is_show", shareSwitch.isChecked() ? "1" : "0");
		// The timestamp keeps calendar's time of day, for example 2023-05-07 14:03:22 for a date
		// confirmed at that clock time.
		headers2.put("get_prize_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar
						.getTime()));
		headers2.put("student_id", "0");
		headers2.put("prize_people", prizePeople);
		headers2.put("prize_rank", prizeRankView.getText().toString());
		headers2.put("vcode", CommonUtils.getVersionName(this));

		// 获奖显示的头像不为空
		Log.e("prizePhoto_name", prizePhotoFile.getAbsolutePath());

		// The TreeMap orders the keys alphabetically before encryption. Only content is escaped
		// here, unlike the copy in headers2.
		Map<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("token", YZApplication.getInstance().getToken());
		paramMap.put("content",
				escapeString(explainEdit.getText().toString()));
		paramMap.put("prize_name", prizeName);
		paramMap.put("prize_level", prizeLevelView.getText().toString());
		paramMap.put("prize_type", prizeTypeView.getText().toString());
		paramMap.put("is_show", shareSwitch.isChecked() ? "1" : "0");
		paramMap.put(
				"get_prize_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar
						.getTime()));
		paramMap.put("student_id", "0");
		paramMap.put("prize_people", prizePeople);
		paramMap.put("prize_rank", prizeRankView.getText().toString());
		paramMap.put("vcode", CommonUtils.getVersionName(this));

		this.params2.clear();
		// param carries the encrypted map and sign is built from headers2. The two maps hold the
		// same keys and differ only in the escaped content.
		params2.put("param", SignUtil.encryptParams(paramMap));
		params2.put("sign", SignUtil.buildSign(headers2));
		showLoading();
		// 上传图片
		postFilesRequest(ApiUrls.getInstance().addHonorUrl, params2, photoFiles,
				new JsonResponseHandler<HonorwallBean>(this, HonorwallBean.class) {

					@Override
					protected void onSuccess(HonorwallBean data) {
						hideLoading();
						ToastUtils.show("发布成功");
						finish();
					}

					@Override
					protected void onListSuccess(ArrayList data) {
					}

					@Override
					protected void onError(String message, String code) {
						ToastUtils.show(message);
						hideLoading();
						// A server error code of "115" shows the forced-logout dialog after the
						// message toast.
						if(TextUtils.equals("115", code)){
							DialogUtils.showForceLogoutDialog(PublishHonorwallActivity.this);
						}
					}

					@Override
					protected void onFailure(String message) {
						ToastUtils.show("发布失败");
						hideLoading();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(R.string.net_no);
						hideLoading();
					}
				});
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned URI whose text contains "myPhoto" is used directly as a file path for the
		// certificate.
		if (Activity.RESULT_OK == resultCode && FROM_GALLARY == requestCode) {
			Uri uri = data.getData();
			if (uri == null) {
				ToastUtils.show(getResources().getString(
						R.string.str_getphoto_fail));
			} else {
				if (uri.toString().contains("myPhoto")) {
					prizePhotoFile = new File(uri.toString());
					photoFiles.add(prizePhotoFile);
					Bitmap bitmap = BitmapFactory.decodeFile(prizePhotoFile
							.getPath());
					// 设置图片头像
					prizePhotoView.setImageBitmap(bitmap);
				} else {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri, proj, null,
							null, null);
					actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					Bitmap bitmap = BitmapFactory.decodeFile(prizePhotoFile
							.getPath());
					// 设置图片头像
					prizePhotoView.setImageBitmap(bitmap);
				}
			}
		} else if (Activity.RESULT_OK == resultCode && FROM_CAMERA == requestCode) {
			// The camera result is read from the fixed cache path myPhoto/prize_img.jpg and
			// appended to photoFiles.
			prizePhotoFile = FileUtils
					.getFile(YiziApplication.getInstance().getCacheDirPath()
							+ "/myPhoto/prize_img.jpg", -1);
			photoFiles.add(prizePhotoFile);

			// 把获奖头像显示在本页面上
			Bitmap bitmap = BitmapFactory.decodeFile(prizePhotoFile.getPath());
			prizePhotoView.setImageBitmap(bitmap);

			Logger.d("===========image camera" + prizePhotoFile.getPath());

		}
		// Each selector reply updates its view only when the text is non-empty, so an empty answer
		// keeps the earlier value. A cancelled screen returns a result other than RESULT_OK and
		// skips the block entirely.
		if (Activity.RESULT_OK == resultCode && requestCode == CHOOSE_PEOPLE) {
			String result = data.getStringExtra("commonName");
			if (!TextUtils.isEmpty(result)) {
				prizePeopleView.setText(result + "");
			}
		}
		if (Activity.RESULT_OK == resultCode && requestCode == CHOOSE_PRIZE) {
			String result = data.getStringExtra("commonName");
			if (!TextUtils.isEmpty(result)) {
				prizeRankView.setText(result + "");
			}
		}
		if (Activity.RESULT_OK == resultCode && requestCode == CHOOSE_PRIZE_LEVEL) {
			String result = data.getStringExtra("commonName");
			if (!TextUtils.isEmpty(result)) {
				prizeLevelView.setText(result + "");
			}
		}
		if (Activity.RESULT_OK == resultCode && requestCode == CHOOSE_PRIZE_TYPE) {
			// The prize type screen answers in "PrizeTypeName" rather than "commonName".
			String result = data.getStringExtra("PrizeTypeName");
			if (!TextUtils.isEmpty(result)) {
				prizeTypeView.setText(result + "");
			}
		}
		if (Activity.RESULT_OK == resultCode && requestCode == GET_PHOTO_GALLERY){
			// setPhotos does nothing to localPhotos when the extra is missing and only rebuilds
			// the grid.
			ArrayList<String> photos = data.getStringArrayListExtra("select_result");
			setPhotos(photos);
		}
		if (Activity.RESULT_OK == resultCode && requestCode == SAVE_PHOTO) {
			// 得到传递过来的图片路径信息
			ArrayList<String> paths = data.getStringArrayListExtra("SelectPictures");
			// A SAVE_PHOTO reply replaces selectedPhotos wholesale. The grid is then rebuilt with
			// local paths first and selected paths after them; for example 4 local and 5 selected
			// give 9 entries plus "add".
			if (paths != null) {
				photoPaths.clear();
				selectedPhotos.clear();
				for (int i=0; i<paths.size();i++){
					Uri uri = Uri.parse(paths.get(i));
					photoFiles.add(new File(uri.toString()));
					createThumbnail(uri.toString(), 100 , 100 , MediaStore.Video.Thumbnails.MICRO_KIND);
					selectedPhotos.add(uri.toString());
				}
			}
			photoPaths.addAll(localPhotos);
			photoPaths.addAll(selectedPhotos);
			if (photoPaths.size()<10){
				photoPaths.add("add");
			}
			photoAdapter.setPaths(photoPaths);
		}
		if (Activity.RESULT_OK == resultCode && GET_PHOTO_CAMERA == requestCode) {
			ArrayList<String> picked = data.getStringArrayListExtra("select_result");
			if (picked != null) {
				// The picked certificate photo goes through the frame screen, which answers under
				// the same request code with "SelectPictures".
				Intent frameIntent = new Intent(this, SelectPhotoFrameActivity.class);
				frameIntent.putStringArrayListExtra("SelectPictures", picked);
				startActivityForResult(frameIntent, GET_PHOTO_CAMERA);
			} else {
				ArrayList<String> photos = data.getStringArrayListExtra("SelectPictures");
				setBackgroundPhotos(photos);
			}
		}
	}

	/**
	 * A non-null list replaces the gallery picks. The old File entries are removed from photoFiles
	 * by path equality before the new ones are added, and the grid is rebuilt with selected paths
	 * before local ones. For example, 9 picks and no selected paths give 9 entries plus "add",
	 * which is 10 entries, and that cell still opens the selector because the click check allows a
	 * size up to 10.
	 */
	public void setPhotos(ArrayList<String> images){
		if (images == null){
			Logger.d("==========carame  path="+images);
		} else{
			photoPaths.clear();
			for (String oldPath : localPhotos) {
				photoFiles.remove(new File(oldPath));
			}
			localPhotos.clear();
			for (int i=0; i<images.size(); i++) {
				photoFiles.add(new File(images.get(i)));
				Logger.d("==========image " + i + " path=" + images.get(i));
				localPhotos.add(images.get(i));
			}
		}
		photoPaths.addAll(selectedPhotos);
		photoPaths.addAll(localPhotos);
		// The contains check keeps a second sentinel out when the list is rebuilt.
		if (photoPaths.size()<10 && !photoPaths.contains("add")) {
			photoPaths.add("add");
		}
		photoAdapter.setPaths(photoPaths);
	}

	/**
	 * Only the first path is used. It is copied to the fixed external path prize_img.jpg, the
	 * previous certificate File is removed, and the copy is inserted at index 0 of photoFiles. A
	 * null or empty list changes nothing.
	 */
	public void setBackgroundPhotos(ArrayList<String> photos) {
		if (photos == null || photos.size() <= 0) {
			return;
		}
		File photoFile = new File(photos.get(0));
		String copyPath = CommonUtils.getExternalStoragePath() + "/prize_img.jpg";
		CommonUtils.copyFile(photoFile.getPath(), copyPath);
		if (prizePhotoFile != null) {
			photoFiles.remove(prizePhotoFile);
		}
		prizePhotoFile = new File(copyPath);
		photoFiles.add(0, prizePhotoFile);
		backgroundPhotos.clear();
		backgroundPhotos.addAll(photos);
		Bitmap bitmap = BitmapFactory.decodeFile(prizePhotoFile.getPath());
		// 设置图片头像
		prizePhotoView.setImageBitmap(bitmap);
	}

	private View createDatePickerView() {
		// Year items run from 1950 to the current year, so item index equals year minus 1950; for
		// example 2010 is item 60.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		int year, month, day;
		year = prizeYear;
		month = prizeMonth;
		day = prizeDay;

		View wholeDateView = inflater.inflate(R.layout.wheel_date_picker, null);
		yearWheel = (WheelView) wholeDateView.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1950,
				currentYear);
		yearWheel.setViewAdapter(numericWheelAdapter);
		yearWheel.setLabel("年");
		yearWheel.setCyclic(true);
		yearWheel.addScrollingListener(wheelListener);
		// month
		monthWheel = (WheelView) wholeDateView.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1,
				12, "%02d");
		monthWheel.setViewAdapter(numericWheelAdapter1);
		monthWheel.setLabel("月");
		monthWheel.setCyclic(true);
		monthWheel.addScrollingListener(wheelListener);

		// day
		dayWheel = (WheelView) wholeDateView.findViewById(R.id.day);
		// The day wheel is sized for the last confirmed month before its position is set, so its
		// day index stays within range.
		updateDayWheel(year, month);
		dayWheel.setLabel("日");
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(wheelListener);

		// Positions come from the prize values. Reopening the dialog therefore shows the last
		// confirmed date, not the last scrolled one.
		yearWheel.setCurrentItem(year - 1950);
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setCurrentItem(day - 1);
		return wholeDateView;
	}

	/**
	 * Takes a 1-based month. Any year divisible by 4 counts as a leap year, so (2024, 2) gives 29,
	 * (2023, 2) gives 28 and (2023, 4) gives 30.
	 */
	private int getDaysInMonth(int year, int month) {
		int daysInMonth = 0;
		boolean isLeap;
		// 能被4整除的年份按闰年处理

		switch (year % 4) {
		case 0:
			isLeap = true;
			break;
		default:
			isLeap = false;
			break;
		}

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 2:
			daysInMonth = isLeap ? 29 : 28;
			break;
		// Covers 4, 6, 9 and 11, and also any value outside 1 to 12.
		default:
			daysInMonth = 30;
			break;
		}

		return daysInMonth;
	}

	/**
	 * Replaces the day adapter so its range matches the month. For example, switching to February
	 * 2023 leaves days 1 to 28.
	 */
	private void updateDayWheel(int year, int month) {
		int numDays = getDaysInMonth(year, month);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1,
				numDays, "%02d");
		dayWheel.setViewAdapter(numericWheelAdapter);
	}

	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Wheel indexes convert back to values: year item 60 becomes 2010 and month item 0
			// becomes 1.
			int year = yearWheel.getCurrentItem() + 1950;
			int month = monthWheel.getCurrentItem() + 1;
			int day_num = dayWheel.getCurrentItem() + 1;

			updateDayWheel(year, month);
			Logger.d("===================birthday="
					+ (yearWheel.getCurrentItem() + 1950)
					+ "-"
					+ ((monthWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (monthWheel.getCurrentItem() + 1)
							: monthWheel.getCurrentItem() + 1)
					+ "-"
					+ ((dayWheel.getCurrentItem() + 1) < 10 ? "0"
							+ (dayWheel.getCurrentItem() + 1) : dayWheel
							.getCurrentItem() + 1));
			// Only the picker values change here. The shown date and calendar wait for OK, where
			// the day is clamped again.
			pickerYear = year;
			pickerMonth = month;
			pickerDay = day_num;
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}
	};

	/**
	 * 提醒保存对话框
	 * */
	public void showSaveDialog() {

		// OK closes the screen without saving and cancel returns to the form. A touch outside also
		// dismisses the dialog.
		final Dialog dialog = new Dialog(this,
				R.style.MCTheme_Widget_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.dialog_save_alert, null);
		dialog.setContentView(view);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		
		Button ok = (Button) view.findViewById(R.id.sure);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Width is 80% of the screen width; for example 1080 px gives 864 px.
		p.width = metrics.widthPixels * 8 / 10;
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * Takes a video-style thumbnail of the file and crops and scales it to width by height.
	 * OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap.
	 */
	private Bitmap createThumbnail(String filePath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		Bitmap result = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return result;
	}

	@Override
	public void onDelete(String file) {
		localPhotos.remove(file);
		photoPaths.remove(file);
		File needFile = null;
		for (File file1 : photoFiles){
			if ((file1.getPath()).equals(file)){
				needFile = file1;
			}
		}
		if (null != needFile){
			photoFiles.remove(needFile);
		}
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Backslashes are doubled first so the backslashes added by later replacements are not doubled
	 * again. For example, the text a\b followed by a line break and "x" becomes a\\b\n\"x\".
	 */
	public String escapeString(String src) {
		//默认的换行符使用\n replace
		String newLineStr = System.getProperty("line.separator");
		src = src.replace("\\","\\\\");
		src = src.replace(newLineStr,"\\n");
		src = src.replace("\b","\\b");
		src = src.replace("\t","\\t");
		src = src.replace("\f","\\f");
		src = src.replace("\r","\\r");
		src = src.replace("\'","\'");
		src = src.replace("\"","\\\"");
		return src;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every pending request and then those tagged with the upload URL, so a reply
		// cannot reach this screen after it is destroyed.
		RequestManager.cancelAll();
		RequestManager.cancel(ApiUrls.getInstance().addHonorUrl);
	}

}
