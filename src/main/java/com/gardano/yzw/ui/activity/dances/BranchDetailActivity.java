/*
 * Shows one branch's details: its name in the title, plus a header with its top image, address and
 * phone, above a one-column list of its photos. onCreate reads the Branch from the intent and then
 * calls initViews. initViews fills the header views that setupViews found, so setupViews must have
 * run first. setupPhotos splits the branch's comma-separated photo string into ImageDetailBean
 * entries and installs the list with the header added on top.
 */
package com.gardano.yzw.ui.activity.dances;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ImageDetailBean;
import com.gardano.yzw.model.UserBean;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网点/营地图片展示
 */
public class BranchDetailActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private YZApplication app;
	private Branch branch;
	private UserBean user;
	private ImageView topImage;
	private TextView addressText, telephoneText, imageDesText;
	private XRecyclerView recyclerView;
	private BranchImageAdapter adapter;
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_detail);
		setTitleBarBackground(R.color.title_blue_darklight);
		// Without a "branch_detail" extra this is null, and initViews then shows an empty title
		// and hides the image description.
		branch = (Branch) getIntent().getSerializableExtra("branch_detail");
		app = YZApplication.getInstance();
		// user stays null for a guest.
		if (app.isLoggedIn()) {
			user = app.getLoggedInUser();
		}

			// Relies on topImage and the other header views already found in setupViews; calling
			// it before they are bound would dereference null views.
			initViews();

	}

	@Override
	protected void setupViews() {
		findViewById(R.id.yzab_ll_right).setVisibility(View.VISIBLE);
		recyclerView = (XRecyclerView) findViewById(R.id.atd_gv_branch_imgView);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.include_branchdetail_header, null);
		topImage = (ImageView) headerView.findViewById(R.id.img_branch_top);
		addressText = (TextView) headerView.findViewById(R.id.tv_branch_address);
		telephoneText = (TextView) headerView.findViewById(R.id.tv_telphone);
		imageDesText = (TextView) headerView.findViewById(R.id.tv_img_des);
	}

	private void initViews() {
		if (branch != null) {
			setTitleText(branch.getName());
			ImageLoader.display(this, topImage, branch.getShowImage(),
					R.drawable.banner_default);
			// The + "" turns each value into a String before it goes to setText.
			addressText.setText(branch.getLocale() + "");
			telephoneText.setText(branch.getPhone() + "");
			imageDesText.setVisibility(View.VISIBLE);
			setupPhotos(branch);
		} else {

			setTitleText("");
			imageDesText.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds one ImageDetailBean per comma-separated photo URL, installs it with a single-span
	 * layout manager, and adds the header so branch info sits above the photos.
	 */
	private void setupPhotos(Branch branch) {
		String mPhoto = branch.getPhoto();
		if (mPhoto != null && !"".equals(mPhoto)) {
			List<ImageDetailBean> imageBeans = new ArrayList<ImageDetailBean>();
			// For example, "a.jpg?x,b.jpg?y" gives two URLs, and each becomes one list item.
			String[] photos = branch.getPhoto().split(",");
			String mHigh = "";
			String mWidth = "";
			String urlImg = "";
			ImageDetailBean imageDetailBean;
			for (int i = 0; i < photos.length; i++) {
				urlImg = photos[i];
				// Keeps the text after ".jpg?". For "p.jpg?abc", indexOf returns 1, so the cut
				// starts at 6 and leaves "abc". Without ".jpg?", indexOf returns -1 and the cut
				// starts at index 4.
				String mTemp = urlImg.substring(urlImg.indexOf(".jpg?") + 5,
						urlImg.length());
				if (mTemp != null) {
					if (mTemp.indexOf("") + 2 <= mTemp.indexOf("")) {
						mWidth = mTemp.substring(mTemp
								.indexOf("") + 2, mTemp.indexOf(""));
						mHigh = mTemp
								.substring(mTemp.indexOf("") + 3, mTemp.length());
						imageDetailBean = new ImageDetailBean(urlImg, mWidth,
								mHigh);
					} else {
						// Default size, passed as width "640" and height "960" strings.
						imageDetailBean = new ImageDetailBean(urlImg, "640",
								"960");
					}
					
					imageBeans.add(imageDetailBean);
				} else {
					imageDetailBean = new ImageDetailBean(urlImg, "640", "960");
					imageBeans.add(imageDetailBean);
				}

			}
			// A staggered grid with one span in vertical orientation is a plain single-column
			// scrolling list.
			StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(
					1, StaggeredGridLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(mLayoutManager);
			adapter = new BranchImageAdapter(this, imageBeans);
			recyclerView.setAdapter(adapter);
			// The header is added after the adapter is set; the header view then holds the top
			// image, address and phone.
			recyclerView.addHeaderView(headerView);
			// Pull-to-refresh and load-more are both off because the photo list is complete once
			// built.
			recyclerView.setPullRefreshEnabled(false);
			recyclerView.setLoadingMoreEnabled(false);
			recyclerView.reset();
			// Each callback just ends the refresh state straight away, since there is nothing to
			// fetch.
			recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

				@Override
				public void onLoadMore() {
					recyclerView.refreshComplete();
				}

				@Override
				public void onRefresh() {
					recyclerView.refreshComplete();
				}
			});
			if (imageBeans.size() > 0) {

			}
		} else {
			// With no photos the header still shows the top image, address and telephone.
			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
			// An empty adapter still gives the header a list to attach to.
			recyclerView.setAdapter(new BranchImageAdapter(this, new ArrayList<ImageDetailBean>()));
			recyclerView.addHeaderView(headerView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
