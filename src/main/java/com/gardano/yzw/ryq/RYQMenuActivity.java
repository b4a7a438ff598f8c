/*
 * Shows a list of choices loaded from a string-array resource picked by the type extra, with the
 * title extra as heading. Tapping any row but the last returns that row's text under
 * EXTRA_RESULT_LEIBIE with result code 1; tapping the last row opens RYQMenuCustomActivity for
 * free text and, when that returns code 1, forwards the typed text to this screen's caller the
 * same way. Resources are always read with a default configuration.
 */
package com.gardano.yzw.ryq;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ralrefen.library.BaseActivity;

public class RYQMenuActivity extends BaseActivity
{	
	/**
	 * Both caller-facing extras are also forwarded unchanged to the custom-entry screen.
	 */
	public static final String EXTRA_MENU_TITLE="menutype";		
	public static final String EXTRA_MENU_TYPE="leixing";
	/**
	 * The only result key this screen sets; the other result keys are not written here.
	 */
	public static final String EXTRA_RESULT_LEIBIE="result_leibie";
	public static final String EXTRA_RESULT_CUSTOM="result_custom";
	public static final String EXTRA_RESULT_JIBIE="result_jibie";
	public static final String EXTRA_RESULT_JIANGXIANG="result_jiangxiang";
	public static final String EXTRA_RESULT_XIANGMU="result_xiangmu";
	/**
	 * Identifies the custom-entry request in onActivityResult.
	 */
	public static final int REQUEST_MENU_CUSTOM_CODE=117;
	
	private String mtentTitle;
	private int mtentType;
	List<Map<String, String>> list=null;
	
	private ListView mListView;
	private TextView mtvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ryq_menu);
		Intent intent=getIntent();
		mtentTitle=intent.getStringExtra(EXTRA_MENU_TITLE);
		mtentType=intent.getIntExtra(EXTRA_MENU_TYPE, 0);
		initView();

	}
	@Override
	public Resources getResources() 
	{
		// Resets the configuration to defaults on every lookup, so for instance the font scale is
		// 1 whatever the system setting.
		Resources res = super.getResources();    
		Configuration config=new Configuration();      
		config.setToDefaults();    
		res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
	}
	@Override
	protected void initView() 
	{
		mListView=(ListView)findViewById(R.id.aryqm_lv);
		mtvTitle=(TextView)findViewById(R.id.aryqm_tv_title);
		
		findViewById(R.id.aryqm_tv_cancle).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				finish();			
			}
		});
		
		mtvTitle.setText(mtentTitle);
		
		// Types 1–3 and 11–16 map to arrays; any other value leaves list null, so no adapter is
		// set and no row can be tapped.
		switch (mtentType) 
		{
			case 1:
				list=getOrilList(R.array.array_leibie);
				break;
			case 2:
				list=getOrilList(R.array.array_jibie);
				break;
			case 3:
				list=getOrilList(R.array.array_jiangxiang);
				break;
			case 11:
				list=getOrilList(R.array.array_leibie_wudao);
				break;
			case 12:
				list=getOrilList(R.array.array_leibie_music);
				break;
			case 13:
				list=getOrilList(R.array.array_leibie_meishu);
				break;
			case 14:
				list=getOrilList(R.array.array_leibie_biaoyan);
				break;
			case 15:
				list=getOrilList(R.array.array_leibie_tiyu);
				break;
			case 16:
				list=getOrilList(R.array.array_leibie_shufa);
				break;
			default:
				break;
		}	
		if (list!=null) 
		{
			mListView.setAdapter(new SimpleAdapter(this, list, R.layout.item_ryq_menu, new String[]{"title"},new int[]{R.id.iryqm_tv_title}));		
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The last row of every array is treated as the custom-entry option; with 5
				// entries, positions 0–3 return their title and position 4 opens the custom
				// screen.
				int itemCount=parent.getCount();
				// The cast holds because getOrilList builds each row as a HashMap.
				Map<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(position);
				if (position<itemCount-1) 
				{
					Intent intent=new Intent();		
					intent.putExtra(EXTRA_RESULT_LEIBIE, data.get("title"));
					setResult(1, intent);
					finish();
				}
				else if(position==itemCount-1)
				{
					Intent intent=new Intent(RYQMenuActivity.this, RYQMenuCustomActivity.class);
					intent.putExtra(EXTRA_MENU_TITLE, mtentTitle);		
					intent.putExtra(EXTRA_MENU_TYPE, mtentType);
					startActivityForResult(intent, REQUEST_MENU_CUSTOM_CODE);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the custom screen yields no result code 1, so this menu stays open for
		// another choice.
		if(resultCode == 1 && requestCode == REQUEST_MENU_CUSTOM_CODE) 
		{
			String  custom= data.getStringExtra(EXTRA_RESULT_LEIBIE);
			LogUtils.SystemOut("ryqmenu： "+custom);
			Intent i=new Intent();
			i.putExtra(EXTRA_RESULT_LEIBIE,custom);
			setResult(1,i);
			finish();
		}
	}
	/**
	 * Wraps each string under the "title" key, the column SimpleAdapter binds to the row's text
	 * view; order matches the resource array.
	 */
	private List<Map<String, String>> getOrilList(int resid) 
	{
		String[] objects=getResources().getStringArray(resid);
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		for (String title : objects) 
		{	
			Map<String, String> map=new HashMap<String, String>();
			map.put("title", title);
			list.add(map);
		}
		return list;
	}

}
