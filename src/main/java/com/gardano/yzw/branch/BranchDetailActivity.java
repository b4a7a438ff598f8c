/*
 * Shows one branch passed in by the caller: its name as the title, a header image, address, phone
 * and a grid of its photos. Tapping a photo opens a full-screen viewer at that photo's index, and
 * tapping the map icon opens the map screen for the same branch. The branch is read once in
 * onCreate and kept in a field, and both showdata and onClick check it for null.
 */
package com.gardano.yzw.branch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.main.MapActivity;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ShowImgList;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.teacher.ShowImagesAdapter;
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.ArrayList;
import java.util.List;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;

/**
 * @category 网点详情
 */
public class BranchDetailActivity extends YZBaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes a serializable Branch; onCreate reads it
	 * once.
	 */
	public static final String EXTRA_BRANCH = "branch_detail";
	private Branch branch;
	private ImageView imgVTop;
	
	private ImageView imgVLocation;
	private TextView tvAddress;
	private TextView tvTelPhone;
	private TextView tvImgDes;
	private InnerGridView gvimage;
	private YZApplication yzapp;
	private UserBean user;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_detail);
		// Null when the extra is missing. showdata then shows a generic title and hides the photo
		// caption, and the map icon shows a toast instead of opening the map.
		branch = (Branch) getIntent().getSerializableExtra(EXTRA_BRANCH);
		yzapp = YZApplication.getInstance();
		// user is set only for a logged-in session and otherwise stays null.
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
		} 
		
		// showdata dereferences the view fields, so initView must already have bound them by this
		// point.
		showdata();
	}

	@Override
	protected void initView() {
		// Makes the right-hand area of the title bar visible on this screen.
		findViewById(R.id.yzab_ll_right).setVisibility(View.VISIBLE);
		imgVTop = (ImageView) findViewById(R.id.img_branch_top);
		
		imgVLocation = (ImageView) findViewById(R.id.img_branch_mapicon);
		imgVLocation.setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.tv_branch_address);
		tvTelPhone = (TextView) findViewById(R.id.tv_telphone);
		gvimage = (InnerGridView) findViewById(R.id.atd_gv_branch_imgView);
		tvImgDes = (TextView) findViewById(R.id.tv_img_des);
	}

	/**
	 * 显示基本数据
	 */
	private void showdata() {
		// Field text is prefixed with fixed labels, so a null locale or phone is shown as the text
		// "null" after the label.
		if (branch != null) {
			setTitle(branch.getName());
			ImgLoadUtil.setImageUrl(branch.getShowImage(),imgVTop);
			tvAddress.setText("地点："+branch.getLocale());
			tvTelPhone.setText("电话："+branch.getPhone());
			tvImgDes.setVisibility(View.VISIBLE);
			showImages(branch);
		} else {
			setTitle("网点详情");
			tvImgDes.setVisibility(View.GONE);
		}

	}

	/**
	 * 展示网点图片
	 * @param branch
	 */
	private void showImages(Branch branch) {
		// The photo field is a comma-separated list of image strings; "a.jpg,b.jpg" becomes two
		// grid items in that order.
		String sPhoto = branch.getPhoto();
		if ( sPhoto != null && !sPhoto.isEmpty()){
			List<ShowImgList> imgList = new ArrayList<ShowImgList>();
			// String.split drops trailing empty pieces, so "a.jpg," yields one item and "," yields
			// none, which is why the size is checked below.
			String[] listStringImg=branch.getPhoto().split(",");
			for(int i=0;i<listStringImg.length;i++){
				ShowImgList sImg =new ShowImgList();
				sImg.setImgstr(listStringImg[i]);
				imgList.add(sImg);
			}
			// Adapter and click listener are set only when at least one image string was found;
			// otherwise the grid keeps whatever it had.
			if(imgList.size()>0){
				ShowImagesAdapter imgadapter =new ShowImagesAdapter(this,imgList);
				gvimage.setAdapter(imgadapter);
				gvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(BranchDetailActivity.this,ImageViewerActivity.class);
						// Rebuilds the string list on every tap. Its order matches imgList, so the
						// grid position is a valid index into it for the viewer.
						ArrayList<String> al = new ArrayList<String>();
						for (int j = 0; j < imgList.size(); j++) {
							al.add(imgList.get(j).getImgstr());
						}
						i.putExtra("image_list", al);
						i.putExtra("position", position);
						Log.d("EXTRA_POSITION", "position: "+position);
						Log.d("EXTRA_IMAGE_LIST", "list: "+al.get(position));
						startActivity(i);

					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_branch_mapicon:
				Bundle b =new Bundle();
				// Without a branch the map has nothing to show, so a toast reports bad branch data
				// instead.
				if(branch != null) {
					b.putSerializable(MapActivity.BRANCH_INFO, branch);
					openActivity(MapActivity.class, b);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}else {
					ToastUtils.show("网点信息异常");
				}
				break;

			default:
				break;
		}
	}

}
