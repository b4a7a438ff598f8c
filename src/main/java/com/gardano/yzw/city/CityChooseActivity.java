/*
 * Shows a city picker: a header row holds the city name reported by Baidu location, and below it a
 * list of city names read from a string-array resource and sorted by the first letter of their
 * pinyin. onCreate starts the location client, wires both click paths, and shows a loading dialog
 * whose onLoad callback runs downTask. In downTask, getList builds the sorted list through
 * filledData, and update copies it into the shared list and refreshes the adapter. Choosing the
 * header or a list row saves that name with yzapp.saveLocation and opens TabActivity with "tabids"
 * set to mCityCode. Location updates stop in onStop.
 */
package com.gardano.yzw.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.yzw.TabActivity;
import com.gardano.app.YZApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.ralrefen.library.zimu.AbCharacterParser;
import org.ralrefen.library.zimu.AbDialogFragment;
import org.ralrefen.library.zimu.AbDialogUtil;
import org.ralrefen.library.zimu.AbLetterFilterListView;
import org.ralrefen.library.zimu.AbLoadDialogFragment;
import org.ralrefen.library.zimu.AbTask;
import org.ralrefen.library.zimu.AbTaskItem;
import org.ralrefen.library.zimu.AbTaskListListener;

public class CityChooseActivity extends BaseTitleActivity {
	/**
	 * The adapter is given this list object, and update clears and refills the same object instead
	 * of assigning a new one, then calls notifyDataSetChanged.
	 */
	private List<City> list = null;
	private ListView mListView = null;
	private CityListAdapter mCityListAdapter = null;
	private Intent intent;
	//定位服务的客户端
	private LocationClient mLocationClient;
	private TextView tvcurrentcity;
	private YZApplication yzapp;
	/**
	 * Picks the "tabids" extra for TabActivity. Only 0 and 1 are handled, so any other value makes
	 * both click handlers do nothing; the field starts at 0.
	 */
	private int mCityCode ;
	private LinearLayout ch_main;
	private AbLoadDialogFragment mDialogFragment = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		setTitle("选择城市");
		yzapp = YZApplication.getInstance();
		//初始化百度api
		SDKInitializer.initialize(getApplicationContext());
		//设置定位
		initLocation();
		intent = getIntent();
		// Inflated without a parent and added to the ListView as a header, so it scrolls with the
		// list and takes list position 0.
		View headerView = LayoutInflater.from(this).inflate(R.layout.city_header, null);
		tvcurrentcity = (TextView) headerView.findViewById(R.id.ch_tv_current_city);
		ch_main = (LinearLayout) headerView.findViewById(R.id.ch_main);
		//设置定位内容点击事件。
		ch_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//保存定位城市信息
				// Saves whatever the header text shows, trimmed. Before the first location result
				// arrives, that is the layout's own text.
				yzapp.saveLocation(tvcurrentcity.getText().toString().trim());
				Intent i = new Intent(CityChooseActivity.this,TabActivity.class);
				switch (mCityCode) {
				case 0:
					i.putExtra("tabids", 0);
					CityChooseActivity.this.startActivity(i);
					CityChooseActivity.this.finish();
					break;
				case 1:
					i.putExtra("tabids", 1);
					CityChooseActivity.this.startActivity(i);
					CityChooseActivity.this.finish();
					break;
				}
			}
		});
		mListView = (ListView) findViewById(R.id.listView);
		// The header is added before setAdapter, which older Android releases require.
		mListView.addHeaderView(headerView);
		AbLetterFilterListView view1 = (AbLetterFilterListView) findViewById(R.id.letterView);
		list = new ArrayList<City>();
		mCityListAdapter = new CityListAdapter(this, list);
		mListView.setAdapter(mCityListAdapter);
		//listview设置点击事件，选中一个城市，设置返回tab首页数据
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemAtPosition goes through the header-aware adapter the ListView builds, so
				// row positions count the header.
				City c = (City) parent.getItemAtPosition(position);
				yzapp.saveLocation(c.getName());
				Intent i = new Intent(CityChooseActivity.this,TabActivity.class);
				switch (mCityCode) {
				case 0:
					i.putExtra("tabids", 0);
					CityChooseActivity.this.startActivity(i);
					CityChooseActivity.this.finish();
					break;
				case 1:
					i.putExtra("tabids", 1);
					CityChooseActivity.this.startActivity(i);
					CityChooseActivity.this.finish();
					break;
				}
			}
		});
		// The list stays empty until this dialog calls onLoad, which starts downTask.
		mDialogFragment = AbDialogUtil.showLoadDialog(this,R.drawable.ic_load,"查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				downTask();
			}

		});

	}

	/**
	 * Requests high-accuracy fixes in gcj02 coordinates every 5000 ms, with address data so that
	 * getCity is filled in. start() begins sending results to MyLocationListener.
	 */
	private void initLocation(){
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		MyLocationListener mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener( mMyLocationListener );    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");//设置返回的定位结果坐标系
		int span=5000;
		option.setScanSpan(span);//设置发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);//设置需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	/*****
	 * 
	 * 定位结果回调，重写onReceiveLocation方法
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//显示定位到的城市
			tvcurrentcity.setText(location.getCity());
		}

	}
	@Override  
	protected void onStop() {
		// Stops the periodic 5000 ms requests started in initLocation.
		mLocationClient.stop();//用完定位SDK，要停止   
		super.onStop();  
	}
	public void downTask() {
		AbTask mAbTask = new AbTask();

		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {

			@Override
			public List<?> getList() {
				// Any exception while reading the array or building the list is swallowed, and
				// null is returned.
				List<City> newList = null;
				try {
					String[] contry = getResources().getStringArray(R.array.list);
					newList = filledData(contry);
				} catch (Exception e) {
				}
				return newList;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void update(List<?> paramList) {
				// The dialog is closed before the adapter is told to redraw the refilled list.
				list.clear();
				list.addAll((Collection<? extends City>) paramList);
				mDialogFragment.loadFinish();
				mCityListAdapter.notifyDataSetChanged();
			}

		});

		mAbTask.execute(item);
	}
	/** 
	 * 为ListView填充数据 
	 * @param date 城市名称
	 * @return 按首字母排序的城市列表
	 */  
	private List<City> filledData(String [] date){  
		// For each name, the pinyin's first character is uppercased and used as the index letter
		// if it is A–Z, and "#" otherwise. For example, pinyin "beijing" gives "B". An empty
		// pinyin makes substring throw.
		List<City> newList = new ArrayList<City>();  
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		for(int i=0; i<date.length; i++) {  
			City city = new City();  
			city.setName(date[i]);
			//汉字转换成拼音  	
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				city.setFirstLetter(sortString.toUpperCase());
			}else{
				city.setFirstLetter("#");
			}  
			newList.add(city);  
		}  
		// The order comes from City's own compareTo, so the letters set above only take effect
		// through that method.
		Collections.sort(newList); 
		return newList;  
	}

	@Override
	protected void initView() {
	}
}
