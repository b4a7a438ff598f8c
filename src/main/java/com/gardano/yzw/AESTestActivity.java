/*
 * A test screen that builds a parameter map from two text fields and shows what Util.getParams and
 * Util.getSign return for it. The second button takes the getParams text already shown and passes
 * it to Util.getDecrypt. It shows the result. The second button therefore depends on the first
 * having filled tvjiami; before that it sends an empty string.
 */
package com.gardano.yzw;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardano.yzw.util.Util;

import java.util.Map;
import java.util.TreeMap;

public class AESTestActivity extends BaseTitleActivity implements View.OnClickListener {

	TextView tvjiami, tvjiemi, tvsign;
	private EditText etuserid, etcommentid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_aestest);
		setTitle("AES Test");
		initView();
	}

	@Override
	protected void initView() {
		tvjiami = (TextView) findViewById(R.id.aes_tv_jiami);
		tvjiemi = (TextView) findViewById(R.id.aes_tv_jiemi);
		tvsign = (TextView) findViewById(R.id.aes_tv_sign);
		etuserid = (EditText) findViewById(R.id.aes_et_userid);
		etcommentid = (EditText) findViewById(R.id.aes_et_commentid);
		findViewById(R.id.aes_btn_jiami).setOnClickListener(this);
		findViewById(R.id.aes_btn_jiemi).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aes_btn_jiami:
			// A TreeMap iterates keys in sorted order, so "comment_id" comes before "user_id"
			// whatever the put order. getParams and getSign receive this same map.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("user_id", etuserid.getText().toString().trim());
			map.put("comment_id", etcommentid.getText().toString().trim());
			String jiami = Util.getParams(map);
			tvjiami.setText(jiami);
			tvsign.setText(Util.getSign(map));
			break;
		case R.id.aes_btn_jiemi:
			// The input is read back from the TextView rather than from a field, so whatever the
			// first button last displayed is what gets passed.
			String jiemi = Util.getDecrypt(tvjiami.getText().toString().trim());
			tvjiemi.setText(jiemi);
			break;

		default:
			break;
		}
	}

}
