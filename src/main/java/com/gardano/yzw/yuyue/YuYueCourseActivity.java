/*
 * Shows one bookable class session and lets the user pick children from a row of labels, then
 * books them. The session, branch, dance name and source arrive in the intent extras. Each
 * onResume, and each pull-down on the scroll view, reloads the student list over the network into
 * the label view. mySelectStudents carries which student ids stay selected across those reloads.
 * Submitting posts the selected ids to the booking endpoint and, on code 200, opens
 * YuYueSuccessActivity with the pupil count raised by the number of children just booked.
 */
package com.gardano.yzw.yuyue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.LogUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.YuYueNew;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.liabrary.autolabel.AutoLabelUI;
import org.ralrefen.liabrary.autolabel.Label;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuYueCourseActivity extends YZBaseTitleActivity implements android.view.View.OnClickListener

{

	/* 预约课程 */

	private TextView mtvDanceName;
	private TextView mtvBranchLocal;
	private TextView mtvBranchName;
	private TextView mtvClassTime;
	private TextView mtvClassPuplis;
	private TextView mtvClassRoom;
	private ImageView mivClassLogo;
	private PullToRefreshScrollView psv;
	/**
	 * Session being booked. Its pupil counts decide whether a label may be selected, and the count
	 * is updated before the success screen opens.
	 */
	private YuYueNew miYuyue;
	private Branch miBranch;
	private String miDanceName;
	/**
	 * Sent as the booking source. A missing extra becomes "0" in sendYuyueCourseRequest.
	 */
	private String miSourse;
	/**
	 * Read by getStudentidsCount. It holds the label view from initView.
	 */
	private AutoLabelUI mLabelUI;
	/**
	 * Student ids (label tags) that should appear selected. The click listener adds and removes
	 * them, and getSelectStudents reapplies them after each reload.
	 */
	private List<Object> mySelectStudents = new ArrayList<Object>();
	// 重新加载前已显示的学员列表
	private List<Object> mOldListStudent = new ArrayList<Object>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyuecourse);
		setTitle("预约课程");
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		miYuyue = (YuYueNew) bundle.getSerializable("yuyue_info");
		miBranch = (Branch) bundle.getSerializable("branch_info");
		miDanceName = bundle.getString("dancename");
		miSourse = bundle.getString("sourse_dance");
		// Fills the header from the fields read above. The views must already be bound by initView
		// at this point.
		initYuyueData();
	}

	@Override
	protected void initView() {
		super.initView();
		mtvDanceName = (TextView) findViewById(R.id.ayc_tv_dancename);
		mtvBranchName = (TextView) findViewById(R.id.ayc_tv_branchname);
		mtvBranchLocal = (TextView) findViewById(R.id.ayc_tv_branchlocal);
		mtvClassTime = (TextView) findViewById(R.id.ayc_tv_time);
		mtvClassPuplis = (TextView) findViewById(R.id.ayc_tv_puplisnum);
		mtvClassRoom = (TextView) findViewById(R.id.ayc_tv_room);
		mivClassLogo = (ImageView) findViewById(R.id.ayc_iv_courselogo);

		mLabelUI = (AutoLabelUI) findViewById(R.id.ayc_alu_students);
		psv = (PullToRefreshScrollView) findViewById(R.id.ayc_psv_refresh);
		findViewById(R.id.ayc_tv_addstudent).setOnClickListener(this);
		findViewById(R.id.ayc_tv_submit).setOnClickListener(this);
		initPullRefresh();
	}

	private void initYuyueData() {
		// Missing extras fall back to fixed placeholder texts. Without a session, the time, room,
		// count and logo views are hidden.
		mtvDanceName.setText(miDanceName != null ? miDanceName : "舞种");
		if (miBranch != null) {
			mtvBranchName.setText(miBranch.getName());
			mtvBranchLocal.setText(miBranch.getLocale());
		} else {
			mtvBranchName.setText("体验店");
			mtvBranchLocal.setText("示例区示例街");
		}
		if (miYuyue != null) {
			mtvClassTime.setText(miYuyue.getStart_lesson() + " " + miYuyue.getWeek() + " " + miYuyue.getWhen_lesson());
			mtvClassRoom.setText("上课地点：" + miYuyue.getClassroom_name());
			mtvClassPuplis.setText("预约人数：" + miYuyue.getPupils_num() + "/" + miYuyue.getPupils_max());
			ImgLoadUtil.setImageDefaultUrl(miYuyue.getLogo(), mivClassLogo);
		} else {
			mtvClassRoom.setVisibility(View.GONE);
			mtvClassPuplis.setVisibility(View.GONE);
			mtvClassTime.setVisibility(View.GONE);
			mivClassLogo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must run before the reload. It moves the current label tags into mOldListStudent and
		// empties the view, so the request that follows rebuilds the labels and can spot ids that
		// were not shown before.
		setAutoLabelListeners();
		sendStudentsRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOldListStudent.clear();
		mySelectStudents.clear();
		// Cancels any in-flight request tagged with either endpoint used by this screen, so no
		// response handler runs after it is gone.
		YZApplication.getInstance().cancelPendingRequests(Config.getInstance().S_STUDNET_LIST);
		YZApplication.getInstance().cancelPendingRequests(Config.getInstance().H_YUYUE_ORDER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ayc_tv_submit:
			// Counts labels whose radio button is selected rather than reading mySelectStudents,
			// so the check follows what the views show.
			if (getStudentidsCount() != 0) {
				sendYuyueCourseRequest();
			} else {
				ToastUtils.show("请先选择学员");
			}
			break;
		case R.id.ayc_tv_addstudent:
			// The limit counts every label, selected or not. With five children shown, the add
			// dialog is not opened.
			if (mLabelUI.getChildCount() >= 5) {
				ToastUtils.show("最多只能有5个宝贝！");
				return;
			}
			ToastUtils.show("添加宝贝！");
			DialogUtils.showBabyAttentionDialog(this);
			break;
		default:
			break;
		}
	}

	private void gotoSuccessIntent() {
		// Parses the server count string and adds the number just booked. For example, "8" plus 2
		// selected labels gives "10". A non-numeric count makes Integer.valueOf throw
		// NumberFormatException here.
		int nLastPupils = Integer.valueOf(miYuyue.getPupils_num());
		miYuyue.setPupils_num(String.valueOf(nLastPupils + getStudentidsCount()));
		Bundle b = new Bundle();
        b.putString("studentsname",getStudentsName());
		b.putString("dancename",miDanceName);
		b.putSerializable("branch_info", miBranch);
		b.putSerializable("yuyue_info", miYuyue);
		openActivity(YuYueSuccessActivity.class, b);
	}

	private void sendYuyueCourseRequest() {
		// map and params are not declared in this class and are reused between requests. They are
		// cleared first so entries from earlier requests do not end up in the param or the
		// signature.
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("class_id", miYuyue.getBespeak_id());
		map.put("source", miSourse == null ? "0" : miSourse);
		// Comma-joined tags of the selected labels, for example "12,15".
		map.put("student_ids", getStudentids());
		// 封装数据
		params.clear();
		params.put("param", Util.getParams(map));// 通用参数
		// The sign is built from the same map as the param, so any key added to map after these
		// lines would be neither sent nor signed.
		params.put("sign", Util.getSign(map));// 通用签名
		// 发送请求
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().H_YUYUE_ORDER, params, psv, null,
				new BaseAuth4ListResponseListener<String>(this) {

					// Both callbacks end the refresh animation and set pull-from-start again, so
					// another pull works after either outcome.
					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						ToastUtils.show("网络错误");
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						resolveYuyueOrder(response);
					}
				});
	}

	// 预约课程接口解析
	private void resolveYuyueOrder(String response) {
		// Only code and msg are filled in. The list type parameter is never used here.
		ReturnData<List<Dance>> rd = new ReturnData<List<Dance>>();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			String code = rd.getCode();
			// Code 200 opens the success screen, 115 asks the user to log in again, and any other
			// code shows the server message. A body without code or msg only reaches the catch and
			// is logged.
			if (code.equals("200")) {
				gotoSuccessIntent();
			} else if (TextUtils.equals(code, "115")) {
				Util.showLoginDialog(this);
			} else {
				ToastUtils.show(rd.getMsg());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initPullRefresh() {
		// 滚动到 (x = 0, y=0)
		psv.scrollTo(0, 0);
		psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The (false, true) arguments choose which loading layouts receive these labels. Only
		// pulling from the start is enabled just above.
		psv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
		psv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		psv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		psv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Util.getCurrentTime(YuYueCourseActivity.this));
				// 重新获取学生列表之前把当前的学员id存起来
				for (int i = 0; i < mLabelUI.getChildCount(); i++) {
					Label l = mLabelUI.getLabel(i);
					mOldListStudent.add(l.getTag());
				}
				// Clearing before the reload prevents duplicate labels, because processData adds
				// one label per returned student.
				mLabelUI.clear();
				sendStudentsRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});
	}

	/**
	 * Called from every onResume. It saves and removes the current labels, and the click listener
	 * is set again on the same view each time.
	 */
	private void setAutoLabelListeners() {
		for (int i = 0; i < mLabelUI.getChildCount(); i++) {
			Label l = mLabelUI.getLabel(i);
			mOldListStudent.add(l.getTag());
		}
		mLabelUI.clear();
		mLabelUI.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onClickLabel(View v) {
				// 没选中就选中
				if (!v.isSelected()) {
					// A label can be selected only while booked pupils plus already picked ones
					// stay below the maximum. With 8 booked and a max of 10, the first pick passes
					// (8+0), the second passes (8+1), and the third is refused (8+2 >= 10).
					if (Integer.valueOf(miYuyue.getPupils_num()) + mySelectStudents.size() >= Integer.valueOf(miYuyue
							.getPupils_max())) {
						ToastUtils.show("此班级最多容纳" + miYuyue.getPupils_max() + "位学员！");
					} else {
						v.setBackgroundResource(R.drawable.autolabel_label_bg_selected);
						((Label) v).getRadioButton().setTextColor(getResources().getColor(android.R.color.white));
						v.setSelected(true);
						// The contains check keeps the id list free of duplicates.
						if (!mySelectStudents.contains(((Label) v).getTag())) {
							mySelectStudents.add(((Label) v).getTag());
						}
					}
				} else {
					v.setBackgroundResource(R.drawable.autolabel_label_bg_default);
					v.setSelected(false);
					if (mySelectStudents.contains(((Label) v).getTag())) {
						mySelectStudents.remove(((Label) v).getTag());
					}
					((Label) v).getRadioButton().setTextColor(getResources().getColor(android.R.color.black));
				}
			}
		});
	}

	// 发送学生列表请求
	private void sendStudentsRequest() {
		// 学员
		Map<String, String> maps = new TreeMap<String, String>();
		// A TreeMap keeps its keys sorted, which fixes the key order used for the param and the
		// sign built from it.
		maps.clear();
		maps.put("token", YZApplication.getInstance().getToken());
		Map<String, String> paramss = new TreeMap<String, String>();
		paramss.clear();
		paramss.put("param", Util.getParams(maps));
		paramss.put("sign", Util.getSign(maps));
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().S_STUDNET_LIST, paramss, psv, null,
				new BaseAuth4ListResponseListener<Student>(this) {
					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						ToastUtils.show("获取失败");
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						ReturnData<List<Student>> rd = resolveStudentsList(response);
						if (rd != null) {

							String code = rd.getCode();
							if (TextUtils.equals(code, "200")) {
								if (rd.getData() != null) {
									List<Student> listData = rd.getData();
									for (int i = 0; i < rd.getData().size(); i++) {
										Student s = listData.get(i);
										// The student id is stored as the label tag. getStudentids
										// and getSelectStudents read it back from there.
										mLabelUI.addLabel(s.getName(), s.getStudent_id());
										// After each label is added, every label's background is
										// reset to the default. getSelectStudents then repaints
										// the selected ones.
										for (int j = 0; j < mLabelUI.getChildCount(); j++) {
											// 设置默认背景
											mLabelUI.getLabel(j).setBackgroundResource(
													R.drawable.autolabel_label_bg_default);
										}
										// Applies only after a reload that replaced earlier
										// labels: an id not among them is preselected. On the
										// first load mOldListStudent is empty, so nothing is
										// preselected.
										if (mOldListStudent.size() > 0) {
											if (!mOldListStudent.contains(s.getStudent_id())) {
												mySelectStudents.add(s.getStudent_id());
											}
										}
									}
									getSelectStudents();
									mLabelUI.requestLayout();
								}
							} else if (TextUtils.equals(code, "115")) {
								Util.showLoginDialog(YuYueCourseActivity.this);
							} else {
								ToastUtils.show(rd.getMsg());
							}
						} else {
							ToastUtils.show("获取失败");
						}

					}
				});
	}

	// 学生列表
	private ReturnData<List<Student>> resolveStudentsList(String response) {
		ReturnData<List<Student>> rd = new ReturnData<List<Student>>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getString throws JSONException when code or msg is missing. The catch then returns
			// rd with whatever fields were already set, and the caller falls through to its
			// message toast.
			rd.setCode(jsonObject.getString("code"));
			rd.setMsg(jsonObject.getString("msg"));
			// Data is read only for code 200. Other codes return rd with code and msg but no data
			// list.
			if (jsonObject.getString("code").equals("200")) {
				// 验证通过
				JSONArray array = jsonObject.getJSONArray("data");
				List<Student> listData = new ArrayList<Student>();
				for (int i = 0; i < array.length(); i++) {
					String str = array.getString(i);
					Gson gson = new Gson();
					// Each array element is taken as its JSON text and mapped onto Student by
					// Gson.
					Student s = gson.fromJson(str, Student.class);
					listData.add(s);
				}
				rd.setData(listData);
				return rd;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rd;
	}

	// 获取选择的学员从RadioButton
	private String getStudentsName() {
		// Joins the texts of selected labels with commas, for example "Ann,Ben". With none
		// selected it returns an empty string. The fixed fallback text is returned only when the
		// label view is missing.
		if (null != mLabelUI) {
			int studentcount = mLabelUI.getChildCount();
			ArrayList<String> studentnames = new ArrayList<String>();
			for (int i = 0; i < studentcount; i++) {
				Label label = mLabelUI.getLabel(i);
				RadioButton rb = label.getRadioButton();
				if (rb.isSelected()) {
					studentnames.add(label.getText().toString());
				}
			}

			StringBuffer sb = new StringBuffer();
			if (null != studentnames) {
				int idscount = studentnames.size();
				for (int i = 0; i < idscount; i++) {
					if (i < idscount - 1) {
						sb.append(studentnames.get(i)).append(",");
					} else {
						sb.append(studentnames.get(i));
					}
				}
				LogUtils.SystemOut(sb.toString());
			}
			return sb.toString();
		}
		return "没有学员";
	}

	// 获取选择的学员从RadioButton
	private String getStudentids() {
		// Uses the same radio-button test as getStudentsName but reads each label's tag. The ids
		// therefore line up with the names shown as selected.
		int studentcount = mLabelUI.getChildCount();
		ArrayList<String> studentids = new ArrayList<String>();
		for (int i = 0; i < studentcount; i++) {
			Label label = mLabelUI.getLabel(i);
			RadioButton rb = label.getRadioButton();
			if (rb.isSelected()) {
				studentids.add(label.getTag().toString());
			}
		}

		StringBuffer sb = new StringBuffer();
		if (null != studentids) {
			int idscount = studentids.size();
			for (int i = 0; i < idscount; i++) {
				if (i < idscount - 1) {
					sb.append(studentids.get(i)).append(",");
				} else {
					sb.append(studentids.get(i));
				}
			}
			LogUtils.SystemOut(sb.toString());
		}
		return sb.toString();
	}

	private int getStudentidsCount() {
		// Builds the id list only to take its size. The result is the number of labels whose radio
		// button is selected.
		int studentcount = mLabelUI.getChildCount();
		ArrayList<String> studentids = new ArrayList<String>();
		for (int i = 0; i < studentcount; i++) {
			Label label = mLabelUI.getLabel(i);
			RadioButton rb = label.getRadioButton();
			if (rb.isSelected()) {
				studentids.add(label.getTag().toString());
			}
		}
		return studentids.size();
	}

	// 刷新时获取选中的学员
	private void getSelectStudents() {
		// Repaints every label from mySelectStudents after a reload, since newly added labels
		// start with the default look.
		for (int i = 0; i < mLabelUI.getChildCount(); i++) {
			Label label = mLabelUI.getLabel(i);

			RadioButton rb = label.getRadioButton();

			LogUtils.SystemOut("mySelectStudents is null ", (mySelectStudents == null ? true : false));
			if (mySelectStudents != null) {
				// Sets both the label and its radio button, because the counting and joining
				// methods read the radio button's selected state.
				if (mySelectStudents.contains((String) label.getTag())) {
					rb.setSelected(true);
					label.setSelected(true);
					label.setBackgroundResource(R.drawable.autolabel_label_bg_selected);
					rb.setTextColor(getResources().getColor(android.R.color.white));
				} else {
					rb.setSelected(false);
					label.setSelected(false);
					label.setBackgroundResource(R.drawable.autolabel_label_bg_default);
					rb.setTextColor(getResources().getColor(android.R.color.black));
				}
			}
		}
	}

}
