/*
 * Shows the result of a completed recharge from a RechargeAccount passed in the launching intent,
 * with the total, the paid amount, the rebate and an optional scan bonus. Amounts arrive as
 * numeric strings and are divided by 100 for display. The back key is blocked, so the OK button is
 * the only way out, and it returns to UserCenterActivity.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.RechargeAccount;

public class RechargeSuccessActivity extends BaseTitleActivity {

	private TextView introTextView, rebateTextView, moneyTextView, codeTextView;

	private RechargeAccount rechargeAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargesuccess);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_recharge_success);
		hideBackButton();
		hideRightContainer();
		// Expects the account under the key recharge_account. If that value is null, initViews is
		// skipped and the views keep their layout content.
		rechargeAccount=(RechargeAccount) getIntent().getExtras().getSerializable("recharge_account");
		if(rechargeAccount!=null){
			initViews();
		}
	}
	
	/**
	 * Relies on setupViews having already assigned all four TextViews.
	 */
	private void initViews(){
		introTextView.setText("");
		// The total is the sum of the three strings, divided once. For example, money "10000",
		// rebate "500" and scan bonus "0" give 10500/100, which the float concatenation renders as
		// 105.0.
		introTextView.setText("您已经成功充值"+" \u00a5"+(Float.valueOf(rechargeAccount.getMoney())+Float.valueOf(rechargeAccount.getRebate())+Float.valueOf(rechargeAccount.getsQrRmd()))/100+"元");
		moneyTextView.setText("充值金额:"+"\u00a5"+String.valueOf((Float.valueOf(rechargeAccount.getMoney()))/100)+"元");
		rebateTextView.setText("赠送金额:"+"\u00a5"+String.valueOf((Float.valueOf(rechargeAccount.getRebate()))/100)+"元");
		// The scan bonus row is shown only for a positive amount. Zero or a non-matching value
		// hides it with GONE, so it takes no layout space.
		if(rechargeAccount.getsQrRmd()!=""&& Float.valueOf(rechargeAccount.getsQrRmd())>0){
			codeTextView.setText("扫码赠送金额:"+String.valueOf((Float.valueOf(rechargeAccount.getsQrRmd()))/100)+"元");
			codeTextView.setVisibility(View.VISIBLE);
		}else{
			codeTextView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setupViews() {
		moneyTextView=(TextView) findViewById(R.id.recharge_tv_money);
		introTextView=(TextView) findViewById(R.id.recharge_tv_intro);
		rebateTextView=(TextView) findViewById(R.id.recharge_tv_rebate);
		codeTextView=(TextView) findViewById(R.id.recharge_tv_code);
		findViewById(R.id.recharge_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(RechargeSuccessActivity.this,UserCenterActivity.class);
				// CLEAR_TOP finishes any activities stacked above an existing UserCenterActivity
				// instead of adding a second copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				RechargeSuccessActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the superclass handling of Back, so this
		// screen is not left by the back key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
