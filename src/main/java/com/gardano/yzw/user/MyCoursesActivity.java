/*
 * Shows the signed-in user's course enrolments, fetched from the server one page at a time, and
 * lets the user act on each one. Loading starts in onResume and on pull-to-refresh: a header pull
 * or a resume resets to page 1, and a footer pull asks for the next page. Each reply is parsed by
 * resolveMyCourses, which appends to mList, advances mPageNum and rebuilds the adapter through
 * initListviewData. The row binder picks labels and buttons by the enrolment's status string. Taps
 * open the branch map, a renewal dialog or the refund/withdrawal request screen, or cancel a
 * pending request; a successful cancel reloads from page 1.
 */
package com.gardano.yzw.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.CommonAdapter;
import com.gardano.yzw.dances.util.CommonViewHolder;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.model.Lessons;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.dances.util.MyClickableSpan;
import com.gardano.yzw.dances.util.MyClickableSpan.MyClickableSpanListener;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.branch.BranchMapActivity;
import com.gardano.yzw.ui.activity.usercenter.RefundReasonActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.gardano.yzw.model.MyCourses;
import com.gardano.yzw.model.MyCoursesClass;
import com.gardano.yzw.model.MyYueyueNew;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;

import com.telratix.lib.util.ToastUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCoursesActivity extends YZBaseTitleActivity {

	private PullToRefreshListView plv;
	private ListView mListView;
	/**
	 * Next page to request. It starts at 1, goes up only after a non-empty page, and goes back to
	 * 1 on resume, on a header pull and after a successful cancel.
	 */
	private int mPageNum = 1;
	/**
	 * Rows gathered across pages. The adapter is built over this same list, so clearing it and
	 * calling notifyDataSetChanged empties the screen before a reload.
	 */
	private List<MyCourses> mList = new ArrayList<>();
	private TextView mtvNoOrder; // 暂无课程

	/**
	 * Stays null until the first non-empty page arrives, which is why every use checks it first;
	 * each later non-empty page replaces it.
	 */
	CommonAdapter<MyCourses> mAdapter = null;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mycourses);
		setTitle("我的课程");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the user comes back from RefundReasonActivity, so a full reload
		// from page 1 shows any status the user changed there; clearing first keeps page 1 from
		// being appended to old rows.
		mList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mPageNum = 1;
		sendMyCoursesRequest();
	}

	@Override
	protected void initView() {
		super.initView();
		plv = (PullToRefreshListView) findViewById(R.id.amc_lv_courses);

		plv.scrollTo(0, 0);
		// Both pull directions are set here and again after every reply; a header pull reloads
		// from page 1 and a footer pull loads the next page.
		plv.setMode(Mode.BOTH);
		// getLoadingLayoutProxy(false, true) targets only the footer loading layout, so these
		// labels apply to pull-up paging and the header keeps its default labels.
		plv.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		plv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断下拉上拉的状态
				if (plv.isHeaderShown()) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							Util.getCurrentTime(MyCoursesActivity.this));
					if (mList != null) {
						mList.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					// Header pull: stamps the last-updated time, drops the current rows and
					// restarts paging at page 1.
					mPageNum = 1;
					sendMyCoursesRequest();
				} else if (plv.isFooterShown()) {
					// Footer pull sends the current mPageNum unchanged, because it already points
					// past the last non-empty page that was received.
					sendMyCoursesRequest();
				}
			}
		});
		mListView = plv.getRefreshableView();

		mtvNoOrder = (TextView) findViewById(R.id.amc_tv_no);

		findViewById(R.id.yzab_iv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyCoursesActivity.this,
								UserCenterActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP returns to an existing UserCenterActivity and
						// removes the activities above it; finish() removes this screen as well.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
	}

	// 网络请求我的课程
	private void sendMyCoursesRequest() {
		showProgressDialog();
		// map and params are inherited request buffers that the cancel request also uses, so both
		// are cleared before each build. Util.getParams and Util.getSign turn the token and
		// page_num into the posted param and sign values.
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("page_num", mPageNum + "");
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		// Both callbacks end the refresh animation and set Mode.BOTH again, so the next pull in
		// either direction works. An empty reply shows the no-courses label and a network toast.
		sendPost4ListAuthRequest(Config.getInstance().H_MY_COURSES, params,
				null, plv, new BaseAuth4ListResponseListener<MyCourses>(this) {
					@Override
					protected void processEmptyData(String response) {
						ToastUtils.show(R.string.net_no);
						plv.onRefreshComplete();
						plv.setMode(Mode.BOTH);
						mtvNoOrder.setVisibility(View.VISIBLE);
						dismissDialog();
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						plv.onRefreshComplete();
						plv.setMode(Mode.BOTH);
						resolveMyCourses(response);
					}
				});

	}

	// 得到课程
	private void resolveMyCourses(String response) {
		// Only code "200" carries rows. Code "115" opens the login dialog, and any other code
		// shows the server's msg. A JSONException, such as a missing field, is only printed, so
		// the list stays as it was.
		ReturnData<List<MyCourses>> rd = new ReturnData<List<MyCourses>>();
		List<MyCourses> listMyCourses = new ArrayList<>();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			String code = rd.getCode();
			if (rd.getCode().equals("200")) {
				// 加载数据成功
				String data = obj.getString("data");

				if (data != null) {
					JSONArray ja = new JSONArray(data);
					for (int i = 0; i < ja.length(); i++) {
						// Each array element is read twice: Gson maps the whole object onto
						// MyCourses, then its "class" sub-object is parsed on its own into
						// MyCoursesClass and attached with setMyclass.
						Gson gson = new Gson();
						MyCourses c = gson.fromJson(ja.getString(i),
								MyCourses.class);
						String myclass = ja.getJSONObject(i).getString(
								"class");
						MyCoursesClass mcc = GsonUtils.fromJson(myclass,
								MyCoursesClass.class);
						c.setMyclass(mcc);
						listMyCourses.add(c);
					}
					rd.setData(listMyCourses);
				} else {
					ToastUtils.show("您还没有购买课程，请购买后查看");
				}

				if (rd.getData() != null) {
					if (rd.getData().size() > 0) {
						// On page 1, any rows still held are dropped so the reply replaces the
						// list instead of adding to it. Example: after three pages mPageNum is 4;
						// a header pull resets it to 1, page 1 replaces the list and mPageNum
						// becomes 2.
						if (mPageNum == 1) {
							if (mList.size() > 0) {
								mList.clear();
							}
						}
						mList.addAll(rd.getData());
						initListviewData(mList);
						// Goes up only after a page with rows, so an empty reply leaves the number
						// as it is and the next footer pull asks for the same page again.
						mPageNum++;
						mtvNoOrder.setVisibility(View.GONE);
					}
					// 没有下一页
					else {
						// An empty page with no rows shown means the user has no courses; with
						// rows already shown it only means paging has reached the end.
						if (mList.isEmpty()) {
							mtvNoOrder.setVisibility(View.VISIBLE);
						} else {
							mtvNoOrder.setVisibility(View.GONE);
							ToastUtils.show("没有更多数据！");
						}
					}
				} else {
					mtvNoOrder.setVisibility(View.VISIBLE);
				}
			} else if (TextUtils.equals(code, "115")) {
				Util.showLoginDialog(this);
			} else {
				ToastUtils.show(rd.getMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 填充数据
	private void initListviewData(final List<MyCourses> list) {

		if (mAdapter != null) {
			mAdapter = null;
		}
		// A new adapter is built over the shared mList each time and set on the list view at the
		// end of this method.
		mAdapter = new CommonAdapter<MyCourses>(getApplicationContext(), list,
				R.layout.item_mycourses) {
			@Override
			public void convert(CommonViewHolder holder, MyCourses t,
					int position, View convertView, ViewGroup parent) {

				// Final copies so the click listeners below keep this row's course and position.
				final MyCourses c = t;
				final int pos = position;
				if (c != null) {
					LogUtils.SystemOut(c.toString());
					// The text lines read course, myclass, branch, student and teacher without
					// checks, so every row needs all five objects to be present.
					holder.setText(R.id.amc_i_tv_coursename,
							c.getCourse().getName() + "-"
									+ c.getMyclass().getName())
							.setText(R.id.amc_i_tv_local,
									c.getBranch().getName() + "-"
											+ c.getBranch().getLocale())
							.setText(R.id.amc_i_tv_student,
									"上课学员：" + c.getStudent().getName())
							.setText(R.id.amc_i_tv_teachername,
									"上课老师：" + c.getTeacher().getName())
							.setText(R.id.amc_i_tv_startlesson,
									"开课日期：" + c.getMyclass().getStart_lesson())
							.setText(
									R.id.amc_i_tv_num,
									"课程设置："
											+ c.getMyclass().getLesson_time()
											+ "分钟/共"
											+ c.getMyclass().getLesson_num()
											+ "节");

					List<Lessons> lessonslist = c.getMyclass().getLessons();
					StringBuffer sb = new StringBuffer();
					if (lessonslist != null && lessonslist.size() > 0) {
						// Lessons are joined as "week time", with a newline between entries but
						// none after the last; two lessons give "w1 t1\nw2 t2". When the list is
						// null or empty, the time view is not set.
						for (int i = 0; i < lessonslist.size(); i++) {
							Lessons l = lessonslist.get(i);
							if (i < lessonslist.size() - 1) {
								sb.append(l.getWeek() + " "
										+ l.getWhen_lesson());
								sb.append("\n");
							} else {
								sb.append(l.getWeek() + " "
										+ l.getWhen_lesson());
							}
						}
						holder.setText(R.id.amc_i_tv_time, sb.toString());
					}

					final TextView tvQuit = (TextView) holder
							.getView(R.id.amc_i_tv_quit);
					// 中间的对象
					final TextView tvMiddle = (TextView) holder
							.getView(R.id.amc_i_tv_middle);

					final TextView tvXufei = (TextView) holder
							.getView(R.id.amc_i_tv_xufei);

					final TextView tvLeft = (TextView) holder
							.getView(R.id.amc_i_tv_des);

					// tvLeft is always made visible here; the status blocks below may overwrite
					// its text.
					if (!TextUtils.isEmpty(c.getNo_audit_reason())) {
						// 有退款未通过审核的原因时显示查看详情
						tvLeft.setText(setNoAuditReason(c));
						// MovementMethod才会对超链接响应
						tvLeft.setMovementMethod(LinkMovementMethod.getInstance());

						tvLeft.setVisibility(View.VISIBLE);
					} else {
						tvLeft.setText("");
						tvLeft.setVisibility(View.VISIBLE);
					}

					// The status checks are separate ifs, and each assumes a single status per
					// row. For statuses 1, 3 and 4, xf_status "0" hides renewal and uses the pink
					// middle background, "1" shows both, and any other value leaves them as they
					// were.
					if (TextUtils.equals(c.getStatus(), "1")
							|| TextUtils.equals(c.getStatus(), "3")) {
						// 显示退款和续费
						tvQuit.setText("退款");

						if (TextUtils.equals(c.getXf_status(), "0")) {
							// 续费状态 0：不显示续费，1：显示续费
							tvXufei.setVisibility(View.GONE);
							tvMiddle
									.setBackgroundResource(R.drawable.ic_middle_pink);
						} else if (TextUtils.equals(c.getXf_status(), "1")) {
							tvXufei.setVisibility(View.VISIBLE);
							tvMiddle.setBackgroundResource(R.drawable.ic_middle);

						}
						tvMiddle.setVisibility(View.VISIBLE);
						tvQuit.setVisibility(View.VISIBLE);
					}

					if (TextUtils.equals(c.getStatus(), "4")) {
						// 显示退班和续费
						tvQuit.setText("退班");
						if (TextUtils.equals(c.getXf_status(), "0")) {
							// 续费状态 0：不显示续费，1：显示续费
							tvXufei.setVisibility(View.GONE);
							tvMiddle
									.setBackgroundResource(R.drawable.ic_middle_pink);
						} else if (TextUtils.equals(c.getXf_status(), "1")) {
							tvXufei.setVisibility(View.VISIBLE);
							tvMiddle.setBackgroundResource(R.drawable.ic_middle);
						}
						tvMiddle.setVisibility(View.VISIBLE);
						tvQuit.setVisibility(View.VISIBLE);
					}

					// Status 7 is a withdrawal awaiting review; the quit button becomes the
					// cancel-request action.
					if (TextUtils.equals(c.getStatus(), "7")) {
						// 显示状态：正在退班中 显示选项：取消申请
						tvLeft.setText("正在退班中");
						tvQuit.setText("取消");
						tvLeft.setVisibility(View.VISIBLE);
						tvMiddle.setVisibility(View.VISIBLE);
						tvQuit.setText("取消申请");
						tvQuit.setVisibility(View.VISIBLE);
						if (TextUtils.equals(c.getXf_status(), "0")) {
							// 续费状态 0：不显示续费，1：显示续费
							tvXufei.setVisibility(View.GONE);
							tvMiddle
									.setBackgroundResource(R.drawable.ic_middle_pink);
						} else if (TextUtils.equals(c.getXf_status(), "1")) {
							tvXufei.setVisibility(View.VISIBLE);
							tvMiddle.setBackgroundResource(R.drawable.ic_middle);
						}
					}

					// Statuses 0, 2, 6 and 8 are final or not yet started, so all three action
					// views are hidden and only the status text remains.
					if (TextUtils.equals(c.getStatus(), "0")) {
						// 显示已完结
						tvLeft.setText("已完结");
						tvLeft.setVisibility(View.VISIBLE);
						tvXufei.setVisibility(View.GONE);
						tvMiddle.setVisibility(View.GONE);
						tvQuit.setVisibility(View.GONE);

					}
					if (TextUtils.equals(c.getStatus(), "2")) {
						// 显示即将开课
						tvLeft.setText("即将开课");
						tvLeft.setVisibility(View.VISIBLE);
						tvXufei.setVisibility(View.GONE);
						tvMiddle.setVisibility(View.GONE);
						tvQuit.setVisibility(View.GONE);

					}

					if (TextUtils.equals(c.getStatus(), "6")) {
						// 显示状态：已退款 ，显示选项：无
						tvLeft.setText("已退款");
						tvLeft.setVisibility(View.VISIBLE);
						tvXufei.setVisibility(View.GONE);
						tvMiddle.setVisibility(View.GONE);
						tvQuit.setVisibility(View.GONE);

					}
					if (TextUtils.equals(c.getStatus(), "8")) {
						// 显示状态：已退班 ，显示选项：无
						tvLeft.setText("已退班");
						tvLeft.setVisibility(View.VISIBLE);
						tvXufei.setVisibility(View.GONE);
						tvMiddle.setVisibility(View.GONE);
						tvQuit.setVisibility(View.GONE);

					}
					// Status 5 is a refund awaiting review and gets the same layout as status 7.
					if (TextUtils.equals(c.getStatus(), "5")) {
						// 显示状态：正在退款中 显示选项：取消申请
						tvLeft.setText("正在退款中");
						tvQuit.setText("取消");
						tvLeft.setVisibility(View.VISIBLE);
						tvMiddle.setVisibility(View.VISIBLE);
						tvQuit.setText("取消申请");
						tvQuit.setVisibility(View.VISIBLE);
						if (TextUtils.equals(c.getXf_status(), "0")) {
							// 续费状态 0：不显示续费，1：显示续费
							tvXufei.setVisibility(View.GONE);
							tvMiddle
									.setBackgroundResource(R.drawable.ic_middle_pink);
						} else if (TextUtils.equals(c.getXf_status(), "1")) {
							tvXufei.setVisibility(View.VISIBLE);
							tvMiddle.setBackgroundResource(R.drawable.ic_middle);
						}
					}

					// 加载图片
					ImgLoadUtil.setImageDefaultUrl(c.getCourse().getLogo(),
							(ImageView) holder.getView(R.id.amc_i_iv_logo));

					holder.getView(R.id.amc_i_tv_local).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 点击地址跳转到地图上
									Bundle bundle = new Bundle();
									// The branch object is passed as a Serializable under
									// BranchMapActivity.BRANCH_INFO, so the map screen receives
									// the whole branch record.
									bundle.putSerializable(BranchMapActivity.BRANCH_INFO, c.getBranch());
									openActivity(BranchMapActivity.class, bundle);
								}
							});

					holder.getView(R.id.amc_i_tv_xufei).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The renewal tap only shows a message dialog; it sends no
									// request.
									DialogUtils.showTuiKuanDialog(
											MyCoursesActivity.this,
											R.string.xufei_message, false);
								}
							});

					holder.getView(R.id.amc_i_tv_quit).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {

									// The status is read again at tap time to choose the action.
									// Statuses 1 and 3 open a refund request, with courseistuikuan
									// and refundtype set to "1"; status 4 opens a withdrawal
									// request with both set to "2".
									if (TextUtils.equals(c.getStatus(), "1")
											|| TextUtils.equals(c.getStatus(),
													"3")) {
										// 在status是1和3的状态下，跳转到退款申请的页面
										Intent i = new Intent(
												MyCoursesActivity.this,
												RefundReasonActivity.class);
										i.putExtra("courseorderid", c.getOrder_id());
										i.putExtra("courseistuikuan", "1");
										// RefundReasonActivity reads the enrolment and the kind of request under these names.
										i.putExtra("usercourseid", c.getUser_course_id());
										i.putExtra("refundtype", "1");
										i.putExtra("coursestudentid",
												c.getStudent().getId());
										startActivity(i);

									} else if (TextUtils.equals(c.getStatus(),
											"4")) {
										// 点击退班时进入退班申请的页面
										Intent i = new Intent(
												MyCoursesActivity.this,
												RefundReasonActivity.class);
										i.putExtra("courseorderid", c.getOrder_id());
										i.putExtra("courseistuikuan", "2");
										// RefundReasonActivity reads the enrolment and the kind of request under these names.
										i.putExtra("usercourseid", c.getUser_course_id());
										i.putExtra("refundtype", "2");
										i.putExtra("coursestudentid",
												c.getStudent().getId());
										startActivity(i);
									} else if (TextUtils.equals(c.getStatus(),
											"5")
											|| TextUtils.equals(c.getStatus(),
													"7")) {
										// "正在退款中"、"正在退班中" 的状态下点击之后，调用退款申请取消接口

										int select = Integer.valueOf(c.getStatus());
										String sPort = "确定要取消退款或退班申请吗";
										switch (select) {
										case 5:
											sPort = "确定要取消退款申请吗？";
											break;
										case 7:
											sPort = "确定要取消退班申请吗？";
											break;
										}
										DialogUtils
												.showCancleDialog(
														MyCoursesActivity.this,
														sPort,
														new DialogUtils.DialogBaseListener() {
															@Override
															public void onPositiveClick(
																	DialogInterface dialog,
																	int which) {
																// Confirming posts the cancel request using the
																// row's refund id; the dialog closes right after the
																// request is sent.
																sendCancleQuiteCourse(
																		c,
																		pos,
																		c.getStatus());
																dialog.dismiss();
															}
														});
									}

								}
							});
				}
			}

		};
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消网络请求
		YZApplication.getInstance().cancelPendingRequests(
				Config.getInstance().H_MY_COURSES);
	}

	private SpannableString setNoAuditReason(final MyCourses c) {
		// The string has 14 characters, so the spans cover indices 9 to 12 (length-5 up to
		// length-1, exclusive), which is the four characters inside the brackets. The brackets
		// stay plain and not clickable.
		String str = "未通过退款审核:[查看详情]";
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new MyClickableSpan(new MyClickableSpanListener() {
			public void onClick(View widget) {
				DialogUtils.showRefundFailureDialog(MyCoursesActivity.this,
						c.getNo_audit_reason());
			}
		}), str.length() - 5, str.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The colour span uses the same range, so exactly the clickable text is tinted.
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2900FC")),
				str.length() - 5, str.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	// 取消退款退班的申请
	private void sendCancleQuiteCourse(MyCourses course, int position, String status) {
		// The request is built the same way as the list request but carries refund_id. No
		// pull-to-refresh view is passed, because this is not started by a pull.
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("refund_id", course.getRefund_id());
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().H_CANCEL_REFUND, params,
				null, null,
				new BaseAuth4ListResponseListener<MyYueyueNew>(this) {
					@Override
					protected void processEmptyData(String response) {
						ToastUtils.show(R.string.net_no);
						dismissDialog();
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						resolveCancleQuiteCourseData(response, position, status);
					}
				});
	}

	private void resolveCancleQuiteCourseData(String response, int position,
			String status) {
		ReturnData<MyCourses> rd = new ReturnData<MyCourses>();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			String code = rd.getCode();
			// On success, the whole list is reloaded from page 1 so the row shows the status the
			// server gives it after the cancel.
			if (code.equals("200")) {
				ToastUtils.show("已取消申请");

				LogUtils.SystemOut("position resolveCancleQuiteCourseData:"
						+ position);
				mList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mPageNum = 1;
				sendMyCoursesRequest();
			} else if (TextUtils.equals(code, "115")) {
				Util.showLoginDialog(this);
			} else {
				ToastUtils.show("取消申请失败，错误码：" + rd.getCode() + " 消息："
						+ rd.getMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
