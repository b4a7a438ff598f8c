/*
 * Edits one honour-wall prize field, chosen by the integer "titleType" extra, and hands the text
 * back through the launching intent. For types 1 to 5, initViews picks the title, prefilled text
 * or hint, which extra views are shown and the length limits. The title-bar confirm handler in
 * setupViews checks the input, then puts "commonName" for types 1–3 or "PrizeTypeName" for types 4
 * and 5, sets RESULT_OK, hides the keyboard and finishes. Any other type, including the -1
 * default, sets up nothing and makes confirm do nothing.
 */
package com.gardano.yzw.ui.activity.honorwall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.util.InputLengthFilter;

/**
 * Edits a single prize field (winner, prize, level, item or type) and returns it to the caller.
 */
public class SelectPrizePersonActivity extends BaseTitleActivity  {
	private EditText inputField;
	private EditText typeField;
	private TextView itemLabel;
	private LinearLayout typeLayout;
	/**
	 * Set from the "titleType" extra, or -1 when it is missing; both initViews and the confirm
	 * handler switch on it.
	 */
	private int titleType; //得到Intent中的类型
	private String myName = null,typeText = null,itemText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectprizeperson);
		titleType = getIntent().getIntExtra("titleType", -1);
		initViews();

	}

	public void initViews() {
		inputField = (EditText)findViewById(R.id.et_aha_et_wgn);
		typeField = (EditText)findViewById(R.id.et_aha_et_type);
		itemLabel = (TextView)findViewById(R.id.tv_aha_tv_item);
		typeLayout = (LinearLayout)findViewById(R.id.ll_aha_ll_prize_type);
		switch(titleType){
		case 1:
			setTitleRes(R.string.select_prize_preson_name);
			// Types 1–3 share the "myName" prefill and differ only in title, hint and length limit
			// (30, 20 and 20).
			myName = getIntent().getStringExtra("myName");
			if(myName != null){
				inputField.setText(myName);
			}else{
				inputField.setHint("输入获奖人姓名");
			}
			InputLengthFilter.limitLength(this, inputField, 30, "");
			break;
		case 2:
			setTitleRes(R.string.select_prize_name);
			myName = getIntent().getStringExtra("myName");
			if(myName != null){
				inputField.setText(myName);
			}else{
				inputField.setHint("输入奖项");
			}
			InputLengthFilter.limitLength(this, inputField, 20, "");
			break;
		case 3:
			setTitleRes(R.string.select_prize_level);
			myName = getIntent().getStringExtra("myName");
			if(myName != null){
				inputField.setText(myName);
			}else{
				inputField.setHint("输入比赛级别");
			}
			InputLengthFilter.limitLength(this, inputField, 20, "");
			break;
		case 4:
			setTitleRes(R.string.select_prize_type_item);
			// For type 4 the category from "prizeType" is shown as a fixed label and only the item
			// is edited, limited to 24 both by a LengthFilter and by InputLengthFilter.
			String typeFirst = getIntent().getStringExtra("prizeType");
			itemText = getIntent().getStringExtra("myItem");
			itemLabel.setText(typeFirst);
			if(itemText != null){
				inputField.setText(itemText);
			}else{
				inputField.setHint("输入项目");
			}
			typeLayout.setVisibility(View.VISIBLE);
			itemLabel.setVisibility(View.VISIBLE);
			inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
			InputLengthFilter.limitLength(this, inputField, 24, "");
			break;
		case 5:
			setTitleRes(R.string.select_prize_type);
			typeText = getIntent().getStringExtra("myType");
			if(typeText != null){
				// Type 5 values are stored as "category item" joined by one space, the same form
				// the confirm handler writes: "Math Olympiad" puts "Math" in typeField and
				// "Olympiad" in inputField.
				String[] type = typeText.split(" ");
				inputField.setText(type[1]);
				typeField.setText(type[0]);
			}else{ 
				inputField.setHint("输入项目");
				typeField.setHint("输入奖项类别");
			}
			typeField.setVisibility(View.VISIBLE);
			typeLayout.setVisibility(View.VISIBLE);
			InputLengthFilter.limitLength(this, typeField, 16, "");
			InputLengthFilter.limitLength(this, inputField, 24, "");
			break;
		}

	}

	@Override
	protected void setupViews() {
		super.setupViews();	
		setTitleRes(R.string.select_prize_preson_name);
		setTitleBarBackground(R.color.title_honorwall);
		setRightTextRes(R.string.confirm,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(titleType){
				case 1:
				case 2:
				case 3:
					// An empty field keeps the screen open and shows a toast naming the missing
					// field for that type.
					if(TextUtils.isEmpty(inputField.getText().toString())){
						switch (titleType) {
						case 1:
							Toast.makeText(SelectPrizePersonActivity.this, "请填写获奖人姓名", Toast.LENGTH_LONG).show();
							break;
						case 2:
							Toast.makeText(SelectPrizePersonActivity.this, "请填写奖项", Toast.LENGTH_LONG).show();
							break;
						case 3:
							Toast.makeText(SelectPrizePersonActivity.this, "请填写比赛级别", Toast.LENGTH_LONG).show();
							break;
						}
					}else{
						Intent intent = getIntent();
						intent.putExtra("commonName", inputField.getText().toString());
						setResult(RESULT_OK, intent);
						hideKeyboard();
						finish();
					}
					break;
				case 4:
					if(TextUtils.isEmpty(inputField.getText().toString())){
						Toast.makeText(SelectPrizePersonActivity.this, "请填写项目", Toast.LENGTH_LONG).show();
					}else{
						Intent intent = getIntent();
						// Type 4 rebuilds the combined value from the original "prizeType" extra
						// and the edited item, e.g. "Math" and "Olympiad" give "Math Olympiad".
						String typeItem = getIntent().getStringExtra("prizeType");
						intent.putExtra("PrizeTypeName", typeItem+" "+inputField.getText().toString());
						setResult(RESULT_OK, intent);
						hideKeyboard();
						finish();
					}
					break;
				case 5:
					String typeTemp = typeField.getText().toString();
					// Type 5 is rejected only when both fields are empty; if just one is filled,
					// the result has a leading or trailing space.
					if (TextUtils.isEmpty(inputField.getText().toString()) && TextUtils.isEmpty(typeTemp)) {
						Toast.makeText(SelectPrizePersonActivity.this, "请填写奖项类别和项目", Toast.LENGTH_LONG).show();
					} else {
						Intent intent = getIntent();
						intent.putExtra("PrizeTypeName", typeField.getText().toString() + " " + inputField.getText().toString());
						setResult(RESULT_OK, intent);
						hideKeyboard();
						finish();
					}
					break;
				}
				
			}
		});
	}
	
	/**
	 * The keyboard is hidden only when the input method is active and a focused view with a window
	 * token exists.
	 */
	private void hideKeyboard(){ 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive() && getCurrentFocus() !=null){
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
      }
	}

}
