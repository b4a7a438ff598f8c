/*
 * Lets a user pick reasons and a return method for one course order, then files a refund or
 * class-withdrawal request. onCreate reads the order, student and request-kind extras and sets the
 * title. onResume resets the two radio buttons and loads reason data, which resolveRefundReason
 * parses and initRefundReasonData binds to a list adapter and the buttons. onClick checks the
 * chosen method and reasons, fills the shared map and params fields, and asks for confirmation
 * before sendRefundRequest posts the request. Both requests clear and refill those same two
 * fields, and onDestroy cancels pending requests for both endpoints.
 */
package com.gardano.yzw.user;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.RefundInfo;
import com.gardano.yzw.model.RefundReason;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.telratix.lib.dialog.CustomDialog;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerListView;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundReasonActivity extends YZBaseTitleActivity implements
		View.OnClickListener {

	/**
	 * These "0" defaults are overwritten in onCreate by getStringExtra, which returns null when an
	 * extra is absent, so the fields can end up null.
	 */
	private String miOrderid = "0";
	/**
	 * "2" selects the withdraw-class title, button label and confirm message; "1" and any other
	 * value, null included, use the refund wording. It is also sent unchanged as "refundtp".
	 */
	private String miTuikuan = "0";
	private String miStudentId = "0";

	private InnerListView mListView;
	private EditText metOtherReason; // 其他原因
	private TextView mtvContent;
	private TextView mtvNo;
	private RadioButton mcbYue;
	private RadioButton mcbzf;
	private PullToRefreshScrollView psv;
	private Button mbtnSubmit;
	private int checkNum = 0; // 记录选中的条目数量
	private RefundReasonAdapter adapter;
	/**
	 * Stays "" until initRefundReasonData runs; then "3" when both options are offered, or "1"/"2"
	 * when only one is. onClick narrows "3" to "1" or "2", and the narrowed value stays until the
	 * next reload.
	 */
	private String mRefundType = "";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or the lookups return null.
		setContentView(R.layout.activity_refundreason);
		miOrderid = this.getIntent().getStringExtra("courseorderid");
		miTuikuan = this.getIntent().getStringExtra("courseistuikuan");
		miStudentId = this.getIntent().getStringExtra("coursestudentid");
		mbtnSubmit = (Button)findViewById(R.id.arr_btn_submit);
		mbtnSubmit.setOnClickListener(this);
		if (TextUtils.equals(this.miTuikuan,"1")) {
			setTitle("退款");
			this.mbtnSubmit.setText("申请退款");
		}else if (TextUtils.equals(this.miTuikuan,"2")) {
			setTitle("退班");
			this.mbtnSubmit.setText("申请退班");
		}else {
			setTitle("退款");
			this.mbtnSubmit.setText("申请退款");
		}
		// Uses psv, so initView must already have bound the views by this point.
		initPullRefresh();
	}	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume resets the choice to the mcbYue side before reloading. initRefundReasonData
		// may then lock or hide either button.
		this.mcbYue.setChecked(true);
		this.mcbzf.setChecked(false);
		sendRefundReasonRequest();
	}



	@Override
	protected void initView() {
		super.initView();
		mtvContent= (TextView)findViewById(R.id.arr_tv_content);
		mtvNo = (TextView)findViewById(R.id.arr_tv_no);
		metOtherReason = (EditText)findViewById(R.id.arr_et_other_reason);
		mcbYue = (RadioButton)findViewById(R.id.arr_cb_yue);
		mcbzf = (RadioButton)findViewById(R.id.arr_cb_zf);
		mListView = (InnerListView)findViewById(R.id.arr_lv_reasons);
		psv =(PullToRefreshScrollView)findViewById(R.id.arr_psv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arr_btn_submit:// 提交申请
            // Type "3" means both methods are offered and the user picks one. If both buttons are
            // checked, the type stays "3" and is sent as is.
            if (TextUtils.equals(mRefundType, "3")){
                //双
                if (mcbYue.isChecked()&&mcbzf.isChecked()) {
                    
                }else if (mcbYue.isChecked()&&!mcbzf.isChecked()) {
                    mRefundType = "1";
                }else if (!mcbYue.isChecked()&&mcbzf.isChecked()){
                    mRefundType = "2";
                }else {
                    ToastUtils.show("请选择退还方式");
                    // break leaves the switch, so nothing is sent after this toast; the same holds
                    // for the later breaks in this case.
                    break;
                }
            }else if (TextUtils.equals(mRefundType, "2")){
                if (!mcbzf.isChecked()){
                    ToastUtils.show("请选择退还方式");
                    break;
                }
            }else if (TextUtils.equals(mRefundType, "1")){
                if (!mcbYue.isChecked()){
                    ToastUtils.show("请选择退还方式");
                    break;
                }
            }
            // The same list is reached statically through RefundReasonAdapter.getSelectedList(),
            // so it reflects clicks on any adapter instance.
            List<String> tempslist = adapter.getSelectedList();
            StringBuffer sb = new StringBuffer();
            // With a null list, sb stays empty and the request is sent with an empty "reason".
            if (tempslist!=null) {
                // Copying keeps the typed reason out of the adapter's shared selected list, so a
                // later submit does not add it twice.
                tempslist = new ArrayList<String>(tempslist);
                String temp = metOtherReason.getText().toString().trim();
                // Emptiness is judged on the trimmed text, but the length limit and the added
                // reason use the raw text. For example, "  late " passes as non-empty, is measured
                // as 7 characters and is sent with its spaces.
                if (temp!=null&&temp.length()>0){
                    if (metOtherReason.getText().toString().length() > 80){
                        ToastUtils.show("理由不能超过80个字");
                        break;
                    }                    
                    tempslist.add(metOtherReason.getText().toString());
                }
                // Reasons are joined with commas and no trailing comma. For example, ["A", "B",
                // "typed"] becomes "A,B,typed".
                if (tempslist.size()>0) {
                    for (int i = 0; i < tempslist.size(); i++) {
                        sb.append(tempslist.get(i));
                        if (i<tempslist.size()-1) {
                            sb.append(",");
                        }
                    }
                }else {
                    ToastUtils.show("请选择退还原因");
                    break;
                }
            }
            
            // map and params are shared with sendRefundReasonRequest, so both are cleared before
            // reuse.
            map.clear();
            map.put("token", YZApplication.getInstance().getToken());
            map.put("reason", sb.toString());
            map.put("type", mRefundType);
            map.put("refundtp", miTuikuan); //退款和退班
            map.put("student_id", miStudentId);
            map.put("order_id",miOrderid);
            params.clear();
            // "param" and "sign" are both built from the same map and must be computed after it is
            // fully filled.
            params.put("param", Util.getParams(map));
            params.put("sign", Util.getSign(map));
            // A copy is handed to the dialog, so a reload that clears params (a pull or a resume)
            // while the dialog is open does not change what "Yes" sends.
            showReFundDialog(new HashMap<String, String>(params),TextUtils.equals(miTuikuan, "2"));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows a yes/no confirmation whose message depends on isTuiBan. "Yes" posts the prepared
	 * params. "No" clears the static selection list and checked-state map and redraws the list, so
	 * every reason appears unticked.
	 */
	private void showReFundDialog(final Map<String, String> params,boolean isTuiBan){
		final CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
		if (isTuiBan){
			builder.setMessage("确定要退班吗？");
		}else {
			builder.setMessage("确定要退款吗？");
		}
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						sendRefundRequest(params);
					}
				});
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						RefundReasonAdapter.getSelectedList().clear();
	                    RefundReasonAdapter.getIsSelected().clear();
	                    if (adapter!=null) {
	                        adapter.notifyDataSetChanged();
	                    }
					}
				});
		CustomDialog alertDialog = builder.create();
		// Together with setCancelable(false), the user can only close the dialog through one of
		// its two buttons.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽搜索键
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					// Returning true consumes the search key so it cannot act while the dialog is
					// up; all other keys fall through.
					return true;
				}
				return false;
			}
		});
		alertDialog.show();
	}

	/**
	 * Both callbacks dismiss the progress dialog first. An empty response shows a network-failure
	 * toast; otherwise resolveRefund reads the result.
	 */
	private void sendRefundRequest(Map<String, String> params) {
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().H_REFUND, params,
				new BaseAuth4ListResponseListener(this) {

					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						ToastUtils.show("退款失败,请检查网络后重试");
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						resolveRefund(response);
					}
				});

	}

	/**
	 * Code "200" shows the success dialog, code "115" shows the login dialog, and any other code
	 * toasts the server's "msg". A missing "code" or "msg" key throws a JSONException, which is
	 * only logged, so the user sees nothing.
	 */
	private void resolveRefund(String response) {
		ReturnData rd = new ReturnData();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			String code = rd.getCode();
			// JSONObject.getString throws rather than returning null when a key is missing, so
			// equals here cannot hit a null.
			if (rd.getCode().equals("200")) {
				DialogUtils.showTuiKuanDialog(this, R.string.shenqingtuikuan, true);
			} else if (TextUtils.equals(code, "115")) {
				Util.showLoginDialog(this);
			} else {
				ToastUtils.show(rd.getMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the reasons and refund options for this order and student. Both callbacks end the
	 * pull refresh and restore PULL_FROM_START. An empty response shows mtvNo instead of parsing.
	 */
	private void sendRefundReasonRequest() {
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("order_id",miOrderid);
		map.put("student_id", miStudentId);
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().H_REFUND_RESSON, params,psv,null,
				new BaseAuth4ListResponseListener<RefundReason>(this) {

					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mtvNo.setVisibility(View.VISIBLE);
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						mtvNo.setVisibility(View.GONE);
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						resolveRefundReason(response);
					}

				});
	}

	/**
	 * Only "data" under code "200" is turned into a RefundReason through Gson. A non-null result
	 * is bound; a null result leaves the view in its empty state with mtvNo shown. Codes "115" and
	 * others are handled as in resolveRefund.
	 */
	private void resolveRefundReason(String response) {
		ReturnData<RefundReason> rd = new ReturnData<>();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			String code = rd.getCode();
			if (rd.getCode().equals("200")) {
				String data = obj.getString("data");
				if (data != null) {
					rd.setData(GsonUtils.fromJson(data,RefundReason.class));
				} else
					ToastUtils.show(R.string.net_error_no_net);
				if (rd.getData()!= null) {
					initRefundReasonData(rd.getData());
					mtvNo.setVisibility(View.GONE);
				}else {
					mtvNo.setVisibility(View.VISIBLE);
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

	/**
	 * Builds a new adapter on each load. With both cash and balance offered, both buttons stay
	 * clickable and mRefundType is set to "3". With only one offered, the type is fixed to "1"
	 * or "2" and its button is locked on. With neither, both buttons are hidden.
	 */
	private void initRefundReasonData(final RefundReason refundReason) {
		// The main content is shown only once data has arrived.
		findViewById(R.id.arr_main).setVisibility(View.VISIBLE);
		adapter = new RefundReasonAdapter(refundReason.getReasons(), this);
		mListView.setAdapter(adapter);
		//现金和余额
		if (refundReason.getRef_cash() != null && refundReason.getRef_yue()!=null) {
			mRefundType = "3";
			mcbzf.setClickable(true);
			mcbYue.setClickable(true);
			setCBYueText(refundReason);
			setCBCashText(refundReason);
			mtvContent.setText(setMoneyYue(refundReason.getRef_yue()));
			mcbYue.setVisibility(View.VISIBLE);
			mcbzf.setVisibility(View.VISIBLE);
		}
		//余额
		else if (refundReason.getRef_yue() != null) {
			RefundInfo refyue = refundReason.getRef_yue();
			mRefundType = "1";
			mcbYue.setChecked(true);
			mcbYue.setClickable(false);
			setCBYueText(refundReason);
			mtvContent.setText(setMoneyYue(refyue));
			mcbYue.setVisibility(View.VISIBLE);
			mcbzf.setVisibility(View.GONE);
		}
		//现金
		else if (refundReason.getRef_cash()!= null) {
			mcbzf.setChecked(true);
			mcbzf.setClickable(false);
			mRefundType = "2";
			setCBCashText(refundReason);
			mtvContent.setText(setMoneyCash(refundReason.getRef_cash()));			
			mcbYue.setVisibility(View.GONE);
			mcbzf.setVisibility(View.VISIBLE);
		}else {
			mcbYue.setVisibility(View.GONE);
			mcbzf.setVisibility(View.GONE);
		}
		
		
		// setOnCheckedChangeListener replaces any listener from an earlier load, so reloads do not
		// stack them. Unchecking mcbYue switches the summary to the setMoneyCash text.
		mcbYue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mtvContent.setText(setMoneyYue(refundReason.getRef_yue()));
				}else {
					mtvContent.setText(setMoneyCash(refundReason.getRef_cash()));
				}
			}
		});
		

		// Each row click toggles its checkbox, stores the state by position in the adapter's map,
		// and adds or removes the row's trimmed label in the static selected list. remove drops
		// only the first equal entry, so two rows with the same label share entries.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RefundReasonAdapter.ViewHolder holder = (RefundReasonAdapter.ViewHolder) view
						.getTag();
				holder.cb.toggle();
				adapter.getIsSelected().put(position, holder.cb.isChecked());
				if (holder.cb.isChecked()) {
					checkNum++;
					RefundReasonAdapter.getSelectedList().add(holder.tv.getText().toString().trim());
				} else {
					RefundReasonAdapter.getSelectedList().remove(holder.tv.getText().toString().trim());
					checkNum--;
				}
			}
		});
	}
	
	
	
	
	
	/**
	 * Builds the summary for the yue option, with amounts from getDecimalMoney. For example, yue
	 * "1500" and coupon "0" gives "余额：15.00元" with the amount colored from index 3, just past the
	 * three-character label. With both non-zero, the coupon goes on a second line and each amount
	 * gets its own span. With yue "0", only the coupon line is built.
	 */
	private SpannableStringBuilder setMoneyYue(RefundInfo refyue){
		StringBuffer sbyue = new StringBuffer();
		SpannableStringBuilder ssb1 = null;
		if (!TextUtils.equals(refyue.getYue(), "0")){				
			
			sbyue.append("余额：");
			sbyue.append(getDecimalMoney(refyue.getYue())).append("元");
		}
		LogUtils.e("sbyue= "+sbyue.toString());
		if (TextUtils.equals(refyue.getCoupon(), "0")) {
			ssb1 = new SpannableStringBuilder(sbyue.toString());
			// A length of 3 or less means sbyue is empty (yue was "0"). The label is then appended
			// anyway, so yue "0" with coupon "0" still shows "余额：0.00元".
			if (sbyue.length()>3) {
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), 3, sbyue.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else {
				sbyue.append("余额：");
				sbyue.append(getDecimalMoney(refyue.getYue())).append("元");
				ssb1.append(sbyue.toString());
				LogUtils.e("sbyue 2 = "+sbyue.toString());
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), 3, sbyue.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else if (sbyue.toString().contains("余额：")) {
			sbyue.append("\n优惠券：").append(getDecimalMoney(refyue.getCoupon())).append("元");
			ssb1 = new SpannableStringBuilder(sbyue.toString());
			ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), 3, sbyue.toString().indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), sbyue.toString().indexOf("券：")+2, sbyue.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else {
			sbyue.append("优惠券：").append(getDecimalMoney(refyue.getCoupon())).append("元");
			ssb1 = new SpannableStringBuilder(sbyue.toString());
			ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), sbyue.toString().indexOf("券：")+2, sbyue.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb1;
	}
	
	/**
	 * Picks one of four layouts by whether cash and yue equal "0", adding a coupon line when
	 * coupon is not "0". Each amount is colored from just after its full-width colon. For example,
	 * cash "2000", yue "500" and coupon "0" gives "现金：20.00元\n余额：5.00元" with two spans. When cash
	 * and yue are both "0", only the coupon line is shown, even if it reads 0.00.
	 */
	private SpannableStringBuilder setMoneyCash(RefundInfo refcash){
		SpannableStringBuilder ssb1 = null;
		if (!TextUtils.equals("0", refcash.getCash())&&!TextUtils.equals("0", refcash.getYue())){
			//现金和余额都有
			StringBuffer sbcashstr = new StringBuffer();
			sbcashstr.append("现金："+getDecimalMoney(refcash.getCash())+"元").append("\n").append("余额："+getDecimalMoney(refcash.getYue())+"元");
			if (TextUtils.equals(refcash.getCoupon(), "0")) {
				String content = sbcashstr.toString();
				ssb1 = new SpannableStringBuilder(content);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("：")+1, content.indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("额：")+2, content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				sbcashstr.append("\n优惠券：" + getDecimalMoney(refcash.getCoupon())+"元");
				String content = sbcashstr.toString();
				ssb1 = new SpannableStringBuilder(content);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("：")+1, content.indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("额：")+2, content.indexOf("\n优惠"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), sbcashstr.toString().indexOf("券：")+2, sbcashstr.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else if (!TextUtils.equals("0", refcash.getCash())&&TextUtils.equals("0", refcash.getYue())) {
			StringBuffer sbcashstr = new StringBuffer();
			sbcashstr.append("现金："+getDecimalMoney(refcash.getCash())+"元");
			if (TextUtils.equals(refcash.getCoupon(), "0")) {				
				String content = sbcashstr.toString();
				ssb1 = new SpannableStringBuilder(content);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("：")+1, content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				sbcashstr.append("\n优惠券：" + getDecimalMoney(refcash.getCoupon())+"元");
				String content = sbcashstr.toString();
				ssb1 = new SpannableStringBuilder(content);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("：")+1, content.indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), sbcashstr.toString().indexOf("券：")+2, sbcashstr.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else if (TextUtils.equals("0",refcash.getCash()) && !TextUtils.equals("0", refcash.getYue())) {
			StringBuffer sbcashstr = new StringBuffer();
			sbcashstr.append("余额："+getDecimalMoney(refcash.getYue())+"元");
			if (TextUtils.equals(refcash.getCoupon(), "0")) {
				String content = sbcashstr.toString();
				ssb1 = new SpannableStringBuilder(content);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("：")+1, content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				sbcashstr.append("\n优惠券：" + getDecimalMoney(refcash.getCoupon())+"元");
				String content = sbcashstr.toString();
				ssb1 = new SpannableStringBuilder(content);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("：")+1, content.indexOf("\n"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), sbcashstr.toString().indexOf("券：")+2, sbcashstr.toString().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
		}else {
			StringBuffer sbcashstr = new StringBuffer();
			sbcashstr.append("优惠券：" + getDecimalMoney(refcash.getCoupon())+"元");
			String content = sbcashstr.toString();
			ssb1 = new SpannableStringBuilder(content);
			ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), content.indexOf("券：")+2, content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb1;
	}
	
	/**
	 * Divides the parsed value by 100 and formats it with two decimals and no grouping: "1500"
	 * gives "15.00", "5" gives "0.05", "123456" gives "1234.56". Non-numeric text throws
	 * NumberFormatException and null throws NullPointerException, and neither is caught here.
	 */
	private String getDecimalMoney(String text){
		DecimalFormat df = null;
		if (df == null) {
			df = new DecimalFormat("##0.00");
		}
		return df.format(Double.parseDouble(text) / 100);
	}

	/**
	 * Puts the resource label on the first line and the ref_cash description in parentheses on the
	 * second. The span starts at the newline, so only the second line is shown at 12dp and
	 * colored. ref_cash must be non-null, which initRefundReasonData checks before calling.
	 */
	private void setCBCashText(RefundReason refundReason ){
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.cb_cash_text));
		sb.append("\n(");
		sb.append(refundReason.getRef_cash().getDes() + ")");
		SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
		ssb.setSpan(new AbsoluteSizeSpan(12, true),
				sb.toString().indexOf("\n"), sb.toString().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ED286F")),
				sb.toString().indexOf("\n"), sb.toString().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mcbzf.setText(ssb);
		
	}
	
	
	/**
	 * Same two-line layout as setCBCashText, using the ref_yue description. It then requests a
	 * relayout so the taller text is measured again.
	 */
	private void setCBYueText(RefundReason refundReason){
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.cb_yue_text));
		sb.append("\n(");
		sb.append(refundReason.getRef_yue().getDes() + ")");
		SpannableStringBuilder ssbyue = new SpannableStringBuilder(sb.toString());
		ssbyue.setSpan(new AbsoluteSizeSpan(12, true),
				sb.toString().indexOf("\n"), sb.toString().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssbyue.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ED286F")),
				sb.toString().indexOf("\n"), sb.toString().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mcbYue.setText(ssbyue);
		mcbYue.requestLayout();
	}
	
	
	/**
	 * Only pull-from-start is enabled, so just onPullDownToRefresh fires. Pull-down stamps the
	 * last-updated label and reloads through sendRefundReasonRequest. The labels set here go to
	 * the end-side loading layout, since getLoadingLayoutProxy(false, true) selects only that
	 * side.
	 */
	private void initPullRefresh() {
		psv.scrollTo(0, 0);
		psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		psv.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		psv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		psv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		psv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						Util.getCurrentTime(RefundReasonActivity.this));
				sendRefundReasonRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}

	/**
	 * Cancels pending requests filed under both endpoint URLs when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YZApplication.getInstance().cancelPendingRequests(
				Config.getInstance().H_REFUND_RESSON);
		YZApplication.getInstance().cancelPendingRequests(
				Config.getInstance().H_REFUND);
	}

}
