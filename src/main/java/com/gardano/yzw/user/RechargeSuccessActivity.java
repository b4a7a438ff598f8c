/*
 * Shows the result screen after a recharge. It reads a RechargeAccount from the launching intent's
 * extras, then fills four text views with the recharged amount, the bonus amount and a no-refund
 * notice. Tapping OK returns to the user center. Amounts arrive in cents and centsToYuan formats
 * them as yuan.
 */
package com.gardano.yzw.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.model.RechargeAccount;

public class RechargeSuccessActivity extends YZBaseTitleActivity {
	/**
	 * Extras key under which the launching intent must store a Serializable RechargeAccount.
	 */
	public static String RECHARGE_ACCOUNT = "recharge_account";
	
	private RechargeAccount mRc;
	private TextView mTvMoney;
	private TextView mTvIntro;
	private TextView mTvRebate;
	private TextView mTvRemark;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargesuccess);
		setTitle("充值成功");
		hideActionbarLeft();
		hideActionbarRight();

		Intent intent = getIntent();
		mRc = (RechargeAccount) intent.getExtras().getSerializable(RECHARGE_ACCOUNT);
		// Without an account, the text views keep whatever text the layout gives them.
		if(mRc!=null)initData();
	}
	/**
	 * Uses the TextView fields assigned in initView, so those must already be set when this runs.
	 */
	private void initData(){
		
		
		mTvIntro.setText("");
		mTvIntro.setText("您已经成功充值 ¥" + centsToYuan(Integer.valueOf(mRc.getMoney())) +"元");
		mTvMoney.setText("充值金额:¥" + centsToYuan(Integer.valueOf(mRc.getMoney())) +"元");
		mTvRebate.setText("赠送金额:¥" + centsToYuan(Integer.valueOf(mRc.getRebate())) +"元");
		mTvRemark.setText("注意：充值后不可退款");
	}

	/**
	 * Drops the fraction for whole yuan and otherwise keeps two decimals: 1500 gives "15", 1550
	 * gives "15.50" and 5 gives "0.05".
	 */
	static String centsToYuan(int cents) {
		if (cents % 100 == 0) {
			return String.valueOf(cents / 100);
		}
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	@Override
	protected void initView() {
		mTvMoney = (TextView) findViewById(R.id.recharge_tv_money);
		mTvIntro = (TextView) findViewById(R.id.recharge_tv_intro);
		mTvRebate = (TextView) findViewById(R.id.recharge_tv_rebate);
		mTvRemark = (TextView) findViewById(R.id.recharge_tv_remark);
		findViewById(R.id.recharge_btn_ok).setOnClickListener(new View.OnClickListener() {
          
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeSuccessActivity.this,UserCenterActivity.class);
				// CLEAR_TOP finishes the activities above an existing UserCenterActivity in the
				// task so it ends up on top, and the finish() below also closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				finish();
			}
		});
	}
	// The back key is not handled on this screen; only the OK button leaves it
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
