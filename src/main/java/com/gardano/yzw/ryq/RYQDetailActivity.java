/*
 * Loads one honor record by the id passed in the launching intent and shows its prize image, name,
 * type, level, text, image grid and video grid. Network work runs on plain background threads that
 * write the shared fields mHonor, errcode, code and message and then post a what-code to the
 * handler; the handler runs on the main thread, closes the progress dialog and updates the views
 * from those fields. The title-bar share icon opens a one-entry dialog whose entry posts the honor
 * to the community feed through the same thread-then-handler path.
 */
package com.gardano.yzw.ryq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.RYQData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.RYQHonor;
import com.gardano.yzw.model.ShareIconText;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.ShareDialogUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;

public class RYQDetailActivity extends BaseTitleActivity implements View.OnClickListener
{
	/**
	 * Extra keys a launcher must use; the id is sent to the server and the name becomes the screen
	 * title.
	 */
	public static final String KEY_HONOR_ID="honor_id";
	public static final String KEY_HONOR_NAME="honor_prize_name";

	private String mHonorId;
	private int errcode;
	private int code;
	private String message;
	private RYQHonor mHonor;
	private String mHonorPrizeName;
	private UserBean user;
	private YZApplication yzapp;

	private LinearLayout mImgsLayout;
	private LinearLayout mVideosLayout;
	private InnerGridView mGviImage;
	private InnerGridView mGviVideo;
	private ImageView miv;
	private TextView mTvName;
	private TextView mTvJibie;
	private TextView mTvtype;
	private TextView mTvTime;
	private TextView mTvContent;
	private TextView mTvNoNetwork;
	private ScrollView mScrollView;
	/**
	 * Routes worker-thread results by what-code: 555 and 557 come from the offline checks, 200 and
	 * 201 from the detail request, 2001 and 2011 from the share request, and 97–99 are server
	 * codes passed through unchanged. A message whose what was never set arrives as 0 and only
	 * falls to the default branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				// Detail load offline: the content is swapped for a no-network view that retries
				// the whole load when tapped.
				case 555:
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					mTvNoNetwork.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.GONE);
					mTvNoNetwork.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{
							showProgressDialog();
							getHonorDetailData();
						}
					});
					break;
					
				// Share attempt offline: only a toast, the displayed detail stays as it is.
				case 557:
					dismissDialog();
					ToastUtils.show(R.string.net_error_no_net);
					break;
					
				case 200:
					dismissDialog();
					// A 200 reply without data leaves mHonor null, so the page falls back to the
					// no-network view.
					if (mHonor != null) 
					{
						mTvNoNetwork.setVisibility(View.GONE);
						mScrollView.setVisibility(View.VISIBLE);
						sethonorData();
					}
					else
					{
						mTvNoNetwork.setVisibility(View.VISIBLE);
						mScrollView.setVisibility(View.GONE);
					}			
					break;
				case 2001:
					dismissDialog();
					ToastUtils.show("已分享到艺籽圈");
					break;
								
				case 201:
				case 2011:
					dismissDialog();
					// Shows the server's own reply text kept by the worker thread.
					ToastUtils.show(message);
					break;
					
				case 97:
					dismissDialog();
					break;
					
				case 98:
					dismissDialog();
					break;
					
				case 99:
					dismissDialog();
					break;
				
				default:
					dismissDialog();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ryq_detail);
		
		// Missing extras leave the id and name null; the request is still sent with a null
		// honor_id.
		Intent intent=getIntent();
		Bundle b=intent.getExtras();
		LogUtils.SystemOut("bundle is null: "+(b==null));
		if(b!=null)
		{
			mHonorId=b.getString(KEY_HONOR_ID);
			mHonorPrizeName=b.getString(KEY_HONOR_NAME);
		}
		
		yzapp=YZApplication.getInstance();
		// May be null when nobody is logged in; requests then send user_id "0".
		user=yzapp.getLoggedInUser();
		
		setTitle(mHonorPrizeName);
		setTitleRightImageClick(R.drawable.ic_share1, this);	
		
		// Views must be looked up before the request is started, because the handler writes to
		// them.
		initView();
		
		getHonorDetailData();
	}
	
	/**
	 * Fills the views from mHonor; only called from the 200 branch, where mHonor has been checked
	 * for null.
	 */
	private void sethonorData()
	{
		ImgLoadUtil.setImageUrl(mHonor.getPrize_img(), miv);
		mTvName.setText(mHonor.getPrize_name());
		mTvtype.setText(mHonor.getPrize_type());
		mTvJibie.setText(mHonor.getPrize_level());
		String prizetime=mHonor.getPrize_name();
		mTvTime.setText(prizetime);
		if (!TextUtils.isEmpty(mHonor.getContent())) 
		{
			mTvContent.setVisibility(View.VISIBLE);
			mTvContent.setText(mHonor.getContent());
		}
		else
		{
			mTvContent.setVisibility(View.GONE);
		}
		
		// Each grid section is hidden when its list is empty; the lists are assumed non-null here.
		if (mHonor.getImg_list().size()==0) 
		{
			mImgsLayout.setVisibility(View.GONE);
		}
		else
		{
			mImgsLayout.setVisibility(View.VISIBLE);
			// The last argument selects the cell kind for the shared adapter: 1 for images, 2 for
			// videos.
			mGviImage.setAdapter(new RyqDetailGridViewAdapter(this, mHonor.getImg_list(), 1));
		}	
		
		if (mHonor.getVideo_url().size()==0) 
		{
			mVideosLayout.setVisibility(View.GONE);
		}
		else
		{
			mVideosLayout.setVisibility(View.VISIBLE);
			mGviVideo.setAdapter(new RyqDetailGridViewAdapter(this, mHonor.getVideo_url(), 2));
		}	

		mGviImage.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent i = new Intent(RYQDetailActivity.this, ImageViewerActivity.class);
				// Passes the full-size URL of every image, not just the tapped one, so the viewer
				// can page from the tapped position.
				ArrayList<String> al=new ArrayList<String>(); 
				List<String> listimages=mHonor.getImg_list();
				for (int j = 0; j < listimages.size(); j++) 
				{
					al.add(getoriurl(listimages.get(j)));
				}
				i.putExtra("image_list",al);
				i.putExtra("position", position);
				Log.d("EXTRA_POSITION", "position: "+position);
				Log.d("EXTRA_IMAGE_LIST", "list: "+al.get(position));
				startActivity(i);
			}
		});
		// Captured once, so video taps use the list from this render even if mHonor is later
		// replaced.
		final List<String> videoList=mHonor.getVideo_url();
		mGviVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{	
				String url=videoList.get(position);
				Util.startVideo(RYQDetailActivity.this,url);
			}
		});	
	}
	
	@Override
	protected void initView() 
	{
		mImgsLayout = (LinearLayout) findViewById(R.id.aryqd_ll_imgs);
		mVideosLayout = (LinearLayout) findViewById(R.id.aryqd_ll_video);
		mGviImage=(InnerGridView)findViewById(R.id.aryqd_gv_img);
		mGviVideo=(InnerGridView)findViewById(R.id.aryqd_gv_video);
		miv=(ImageView)findViewById(R.id.aryqd_iv_icon);
		miv.setOnClickListener(this);
		mTvContent=(TextView)findViewById(R.id.aryqd_tv_content);
		mTvName=(TextView)findViewById(R.id.aryqd_tv_name);
		mTvtype=(TextView)findViewById(R.id.aryqd_tv_type);
		mTvJibie=(TextView)findViewById(R.id.aryqd_tv_jibie);
		mTvTime=(TextView)findViewById(R.id.aryqd_tv_time);
		mTvNoNetwork=(TextView)findViewById(R.id.aryqd_tv_nonetwork);
		mScrollView=(ScrollView)findViewById(R.id.aryqd_sv_main);
		
	}
	@Override
	public void onClick(View v) 
	{
		Intent i; 
		switch (v.getId()) 
		{
			// Title-bar share icon; the dialog has a single entry, so only position 0 does
			// anything.
			case R.id.ab_rl_right_iv:
				final List<ShareIconText> list=new ArrayList<ShareIconText>();
				ShareIconText sit2=new ShareIconText(R.drawable.logo, "艺籽圈");
				list.add(sit2);
				ShareDialogUtil sdu = new ShareDialogUtil(this);
				sdu.selectShareDialog(new DialogBottomGridViewAdapter<ShareIconText>(this,list,2));	
				sdu.setShareDialogCallback(new ShareDialogUtil.ShareDialogCallback()
				{
					@Override
					public void shareDialogItemClick(AdapterView<?> parent,View view, int position, long id)
					{
						switch (position) 
						{
							case 0:
								getShare2CommunityData();
								break;
	
							default:
								break;
						}
					}
				});	
				break;
			case R.id.aryqd_iv_icon:
				i = new Intent(this, ImageViewerActivity.class);
				ArrayList<String> al=new ArrayList<String>(); 
				// Assumes the detail has loaded; mHonor is null before the first 200 reply.
				String prizeimg=mHonor.getPrize_img();
				al.add(getoriurl(prizeimg));
				i.putExtra("image_list",al);
				i.putExtra("position", 0);
				startActivity(i);
				break;
			default:
				break;
		}
	}
	/**
	 * Strips the thumbnail suffix and everything after it, e.g. "a/p_100x100.jpg" gives "a/p". The
	 * URL must contain "_100x100": otherwise indexOf returns -1 and substring throws.
	 */
	private String getoriurl(String url)
	{
		int end=url.indexOf("_100x100");
		String oriurl=url.substring(0,end);	
		return oriurl;
	}

	private void getShare2CommunityData() 
	{
		if(yzapp.isNetworkConnected(this))
		{
			getShare2Community();
		}
		else
		{
			Message m = new Message();
			m.what = 557;
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Silently does nothing until a detail has been loaded.
	 */
	private void getShare2Community()
	{
		if (mHonor == null)
		{
			return;
		}
		String prizeurl=mHonor.getPrize_img();
		// Same thumbnail-suffix stripping as getoriurl, with the same requirement that the suffix
		// be present.
		int tmp=prizeurl.indexOf("_100x100");
		String imageurl=prizeurl.substring(0,tmp);
		// TreeMap hands the parameters to getParams and getSign in ascending key order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", user!=null? user.getUser_id():"0");
		map.put("honor_id", mHonor.getHonor_id());
		map.put("image_url", imageurl);
		map.put("content", mHonor.getContent());
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				RYQData ryqdata = new RYQData();
				ReturnData<String> rd =ryqdata.getShare2Community(param, sign);
				errcode = rd.getErrcode();
				Message msg = new Message();
				// The code checks below run after this and can replace 557; for example errcode
				// 555 with code 200 ends as 2001.
				if (errcode == 555) 
				{
					msg.what = 557;
				}
				// With no code in the reply, the code field is reset to 0.
				if (rd.getCode() != null) 
				{
					code = Integer.parseInt(rd.getCode());
				}
				else
				{
					code = 0;
				}
				message = rd.getMsg();
				// Result is discarded; the share reply's data is not used.
				rd.getData();
				if (code == 200)
				{
					msg.what = 2001;
				}
				else if (code==201)
				{
					msg.what = 2011;
				}
				else if (code == 97)
				{
					msg.what = 97;
				}
				else if (code == 98) 
				{
					msg.what = 98;
				} 
				else if (code == 99) 
				{
					msg.what = 99;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	private void getHonorDetailData() 
	{
		if(yzapp.isNetworkConnected(this))
		{
			getHonorDetail();
		}
		else
		{
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}
	
	/**
	 * Sends user_id and honor_id, then on a worker thread stores the result in mHonor, code and
	 * message before posting to the handler.
	 */
	private void getHonorDetail() 
	{
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id",user!=null? user.getUser_id():"0");
		map.put("honor_id", mHonorId);
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				RYQData ryqdata = new RYQData();
				ReturnData<RYQHonor> rd =ryqdata.getHonorDetail(param, sign);
				errcode = rd.getErrcode();
				Message msg = new Message();
				// Later code checks can overwrite this; errcode 555 with code 200 still posts 200.
				if (errcode == 555) 
				{
					msg.what = 555;
				}
				// Unlike the share request, code is not reset when the reply carries none, so the
				// value from an earlier request decides the branch below.
				if (rd.getCode() != null) 
				{
					code = Integer.parseInt(rd.getCode());
				}
				message = rd.getMsg();
				// A reply without data keeps the previously loaded honor rather than clearing it.
				if (rd.getData() != null) 
				{
					mHonor = rd.getData();
				}	
				if (code == 200)
				{
					msg.what = 200;
				}
				else if (code==201)
				{
					msg.what = 201;
				}
				else if (code == 97)
				{
					msg.what = 97;
				}
				else if (code == 98) 
				{
					msg.what = 98;
				} 
				else if (code == 99) 
				{
					msg.what = 99;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
