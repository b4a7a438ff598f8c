/*
 * Lets a user add a new child profile or edit an existing one by choosing a name, gender, birthday
 * and avatar photo, then posts the form to the server. onCreate picks the mode: any intent extras
 * switch to edit mode and prefill the views from the passed Student through initData. The pickers
 * write both the visible text views and the mName/mGender/mBirthday fields, and the OK button
 * rereads the text views before building a signed parameter map. The request runs on a worker
 * thread, and sendHandlerMsg or editHandlerMsg turns its result into a Message. The handler then
 * runs on the UI thread, where it closes the progress dialog and either finishes the screen, shows
 * a toast or prompts for login.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ActionSheetUtil;
import com.gardano.yzw.util.BitmapHelper;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DateChoiceUtil;
import com.gardano.yzw.util.FileImageUpload;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.liabrary.widget.ActionSheet;
import org.ralrefen.library.AndroidApplication;
import org.ralrefen.library.utils.FileUtil;
import com.telratix.lib.util.ToastUtils;

public class StudentAddEditActivity extends BaseTitleActivity implements View.OnClickListener {

	private Button mbtnOK;
	private DateChoiceUtil dcu;

	/**
	 * Holds the gender codes "M" or "F" that are sent to the server, while mtvGender shows 男 or 女.
	 */
	private String mGender = null;
	private String mBirthday = null;
	private String mName = null;

	/**
	 * Snapshot of the student's values as last known from the server, filled in by reserveSoure.
	 */
	private String mSGender = null;
	private String mSBirthday = null;
	private String mSName = null;

	private TextView mtvName, mtvGender, mtvBirthday;
	private ImageView mivIcon;

	/**
	 * The compressed, cropped avatar set by onActivityResult; while it is null, the request goes
	 * out without a new photo.
	 */
	private File mFile;

	private boolean isChangPhoto = false, isEdit = false;

	private Student student;
	private String message;
	/**
	 * Written by the worker thread in sendHandlerMsg and editHandlerMsg, then read by the handler
	 * on the UI thread to pick a toast text.
	 */
	private int code, errcode;

	private YZApplication yzapp;
	private UserBean user;
	
	// 上传文件
	private FileImageUpload fileImageUpload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_add);
		yzapp = YZApplication.getInstance();
		// user stays null when nobody is logged in.
		if (yzapp.isLogin())
			user = yzapp.getLoggedInUser();
		initView();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			setTitle("宝贝详情");
			isEdit = true;
			// Edit mode expects a serializable Student under the key "student"; if it is absent,
			// initData skips the prefill but the screen stays in edit mode.
			student = (Student) b.getSerializable("student");

			initData();
		} else {
			isEdit = false;
			setTitle("添加宝贝");

		}
		fileImageUpload = new FileImageUpload();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fileImageUpload.shutdown();
	}

	@Override
	protected void initView() {
		mbtnOK = (Button) findViewById(R.id.asa_btn_ok);
		mbtnOK.setOnClickListener(this);
		mtvName = (TextView) findViewById(R.id.asa_rl_tv_username);
		mtvGender = (TextView) findViewById(R.id.asa_rl_tv_gender);
		mtvBirthday = (TextView) findViewById(R.id.asa_rl_tv_birthday);
		mivIcon = (ImageView) findViewById(R.id.asa_rl_iv_icon);
		findViewById(R.id.asa_rl_nichengline).setOnClickListener(this);
		findViewById(R.id.asa_rl_genderline).setOnClickListener(this);
		findViewById(R.id.asa_rl_iconline).setOnClickListener(this);
		findViewById(R.id.asa_rl_birthline).setOnClickListener(this);
		dcu = new DateChoiceUtil(this, mtvBirthday);

	}

	@Override
	public void onClick(View v) {
		// A new action-sheet helper is built on every click, so each gender sheet gets its own
		// callback.
		ActionSheetUtil asu = new ActionSheetUtil(this);
		switch (v.getId()) {
		case R.id.asa_rl_iconline:

			asu.showIconSelect();
			break;
		case R.id.asa_rl_nichengline:
			showNameDialog();
			break;
		case R.id.asa_rl_genderline:
			asu.createSheet("男", "女");
			asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
				@Override
				public void onClick(ActionSheet actionSheet, int index) {
					// Index 0 is 男 and index 1 is 女, matching the order passed to createSheet just
					// above.
					if (index == 0) {
						mGender = "M";
						mtvGender.setText("男");
					} else if (index == 1) {
						mGender = "F";
						mtvGender.setText("女");
					}

				}
			});
			break;
		case R.id.asa_rl_birthline:
			// initView always assigns dcu, so the dialog normally opens; if dcu were null, the
			// first tap would only create it.
			if( dcu != null)
				dcu.selectTimeDialog();
			else
				dcu = new DateChoiceUtil(this, mtvBirthday);
			break;
		case R.id.asa_btn_ok:
			// Edit mode sends whatever is shown without the empty-field checks that add mode
			// performs.
			if (isEdit) {
				mBirthday = mtvBirthday.getText().toString().trim();
				mName = mtvName.getText().toString().trim();
				String sex = mtvGender.getText().toString().trim();
				// Gender is derived again from the shown text so that a prefilled value counts;
				// any other text leaves mGender unchanged, which is null if nothing was ever
				// picked.
				if( sex.equals("女"))
					mGender = "F";
				else if (sex.equals("男")) {
					mGender = "M";
				} 
				
				studentEdit(mFile);
				
			} else {
				mBirthday = mtvBirthday.getText().toString().trim();
				mName = mtvName.getText().toString().trim();
				String sex = mtvGender.getText().toString().trim();
				if( sex.equals("女"))
					mGender = "F";
				else if (sex.equals("男")) {
					mGender = "M";
				} 
				// Add mode requires name, gender and birthday; the first one that is missing shows
				// a toast, and the break leaves the switch without sending anything.
				if (TextUtils.isEmpty(mName)) {
					ToastUtils.show("请填写宝贝姓名");
					break;
				}
				if (TextUtils.isEmpty(mGender)) {
					ToastUtils.show("请填写宝贝性别");
					break;
				}
				if (TextUtils.isEmpty(mBirthday)) {
					ToastUtils.show("请填写宝贝出生日期");
					break;
				}
				putAvatar(mFile);
			}
			break;
		}
	}

	private void initData() {
		if (student != null) {
			mbtnOK.setText("完成修改");
			mtvName.setText(student.getName());
			mtvBirthday.setText(student.getBirthday());
			ImgLoadUtil.setImageUrl(student.getLogo(), mivIcon);
			// Comparison ignores case, so "f" and "F" both show 女; any other value leaves the
			// gender view as the layout set it.
			if (student.getGender().equalsIgnoreCase("F"))
				mtvGender.setText("女");
			else if (student.getGender().equalsIgnoreCase("M"))
				mtvGender.setText("男");

			reserveSoure();
		}
	}

	private void showNameDialog() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_edit_layout, null);
		TextView tvname = (TextView) view.findViewById(R.id.textviewname);
		tvname.setText("请填写宝贝姓名");
		final EditText et = (EditText) view.findViewById(R.id.del_et);
		new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Input is trimmed, so confirming a blank field clears the name.
						mtvName.setText(et.getText().toString().trim());
						mName = et.getText().toString().trim();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击头像更换
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image (request 11) goes to a crop step whose result returns under request 55;
		// isChangPhoto marks that a new photo is pending.
		if (resultCode == RESULT_OK && requestCode == 11) {
			Uri uri = data.getData();
			if (uri == null) {
				ToastUtils.show("获取照片失败");
			} else {
				Util.startPhotoZoom(this, uri, 1, 1, 55);
				isChangPhoto = true;
			}
		}
		if (resultCode == RESULT_OK
				&& requestCode == 55) {
			
			// The crop result is read from a fixed file under the cache directory, and the
			// compressed copy at desStr is what gets uploaded.
			String path = AndroidApplication.getInstance().getCacheDirPath()
					+ "/myPhoto/croptemp.jpg";
			String desStr = BitmapHelper.compressBitmap4Icon(this, path);
			Bitmap bmp = BitmapHelper.getBitmap(desStr);

			BitmapHelper.saveCroppedImage(bmp);
			LogUtils.SystemOut("bitmp size width" + bmp.getWidth()
					+ " height: " + bmp.getHeight());
			mivIcon.setImageBitmap(bmp);
			mFile = new File(desStr);
		}
		if (resultCode == RESULT_OK
				&& requestCode == 10) {
			// Request 10 compresses the fixed temp.jpg under the cache directory and sends it to
			// the same crop step as request 11.
			File file = FileUtil.compressFile(AndroidApplication.getInstance()
					.getCacheDirPath()
					+ "/myPhoto/temp.jpg", -1);
			Util.startPhotoZoom(this, Uri.fromFile(file), 1, 1,
					55);
		}
	}

	private void studentEdit(File file) {
		// TreeMap keeps the keys in sorted order, so getParams and getSign see the same entries in
		// the same order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		// Sends "0" as the id when no student was passed in.
		map.put("student_id", student != null ? student.getStudent_id() : "0");
		map.put("name", mName);
		map.put("birthday", mBirthday);
		map.put("gender", mGender);

		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);

		// Every handler branch dismisses this dialog, including the default branch for
		// unrecognised results.
		showProgressDialog();

		final List<File> files = new ArrayList<File>();
		if (file != null)
			files.add(file);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the main thread; its result reaches the UI only
				// through editHandlerMsg and the handler.
				editHandlerMsg(fileImageUpload.studentAdd(Config.getInstance().S_STUDNET_EDIT,
						file, param, sign));
			}
		}).start();

	}

	/**
	 * Converts the edit response into a handler message. code and message are stored in fields for
	 * handleMessage to read. When rd is null, a message with what 0 is sent, which the handler's
	 * default case handles.
	 */
	private void editHandlerMsg(ReturnData<Student> rd) {
		Message m = new Message();
		if (rd != null) {
			errcode = rd.getErrcode();
			// A what of 555 can still be overridden by a recognised code below; for example,
			// errcode 555 with code 200 is handled as success.
			if (errcode == 555) {
				m.what = 555;
			}
			if (rd.getCode() != null) {
				// If getCode returns null, code keeps the value from an earlier response; a
				// non-numeric code makes parseInt throw on the worker thread.
				code = Integer.parseInt(rd.getCode());
			}
			message = rd.getMsg();
			if( rd.getData() != null)
				student = rd.getData();

			// Edit results map 202, where add results map 205; any other code leaves what at 0, or
			// at 555.
			if (code == 200) {
				m.what = 200;
			} else if (code == 201) {
				m.what = 201;
			} else if (code == 202) {
				m.what = 202;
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

		// The handler was created on the main thread, so handleMessage runs there even though this
		// is called from the worker.
		handler.sendMessage(m);

	}

	/**
	 * 添加宝贝
	 * 
	 * @param file
	 */
	private void putAvatar(File file) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("name", mName);
		map.put("birthday", mBirthday);
		map.put("gender", mGender);

		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);

		showProgressDialog();

		final List<File> files = new ArrayList<File>();
		if (file != null)
			files.add(file);
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendHandlerMsg(fileImageUpload.studentAdd(Config.getInstance().S_STUDNET_ADD,
						file, param, sign));
			}
		}).start();
	}

	/**
	 * Works the same way as editHandlerMsg, except that 205 takes the place of 202.
	 */
	private void sendHandlerMsg(ReturnData<Student> rd) {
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
			if( rd.getData() != null)
				student = rd.getData();
			if (code == 200) {
				m.what = 200;
			} else if (code == 201) {
				m.what = 201;
			} else if (code == 205) {
				m.what = 205;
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				dismissDialog();
				// Success closes the screen and returns to the caller.
				finish();
				break;
			case 97:
			case 98:
			case 99:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 205:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 201:
				dismissDialog();
				// On 201, the snapshot is refreshed from the student the server returned before
				// the toast is shown.
				reserveSoure();
				ToastUtils.show(message);
				break;
			case 202:
				dismissDialog();
				ToastUtils.show(message);
				break;
			case 115:
				dismissDialog();
				ToastUtils.show(message);
				// Code 115 shows the server message and then opens the login prompt.
				showLoginDialog();
				break;
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
			// Because 555 has no break, it also runs these steps, so the upload helper is shut
			// down after the no-network toast.
			case 557:

				dismissDialog();
				if (fileImageUpload != null)
					fileImageUpload.shutdown();

				break;
			default:
				dismissDialog();
				break;
			}
		}

	};

	
	/**
	 * Needs a non-null student; it copies that student's name, birthday and gender into the
	 * snapshot and clears the pending-photo flag.
	 */
	private void reserveSoure(){
		mSName = student.getName();
		mSBirthday= student.getBirthday();
		mSGender = student.getGender();
		
		isChangPhoto = false;
	}
	
}
