/*
 * The user tab shows the profile header and a set of rows that lead to user screens. onCreate
 * takes the application and its logged-in user. onCreateView builds the title bar with a settings
 * icon and wires six rows to onClick. onResume refreshes the header from the current login state
 * each time the tab returns. Each row opens its own screen when logged in, and LoginActivity
 * otherwise.
 */
package com.gardano.yzw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.YZApplication;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.user.MyClassAcitivity;
import com.gardano.yzw.ui.fragment.usercenter.MyOrderActivity;
import com.gardano.yzw.user.MyShouCangActivity;
import com.gardano.yzw.user.MyStudentAcitivity;
import com.gardano.yzw.user.MyYuYueActivity;
import com.gardano.yzw.ui.activity.usercenter.SettingActivity;
import com.gardano.yzw.ui.activity.usercenter.UserInfoActivity;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import com.telratix.lib.widget.CircleImageView;

public class TabUserFragment extends Fragment implements View.OnClickListener {
	private TextView title;
	private ImageView ivSetting;
	private UserBean user;
	private YZApplication yzapp;

	private CircleImageView aivIcon;
	private TextView tvPhone;
	private TextView tvType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yzapp = YZApplication.getInstance();
		// This value is only a starting point: onResume fetches the user again whenever the
		// application reports a login.
		user = yzapp.getLoggedInUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_user, null);
		initView(view);
		System.out.println("onCreateView");
		return view;
	}

	private void initView(View view) {
		showTitle(view);
		tvPhone = (TextView) view.findViewById(R.id.ftu_tv_phone);
		tvType = (TextView) view.findViewById(R.id.ftu_tv_type);
		aivIcon = (CircleImageView) view.findViewById(R.id.ftu_iv_icon);
		// All six row ids share this fragment as listener, and onClick applies the same login
		// check to each of them.
		view.findViewById(R.id.ftu_user_center_info).setOnClickListener(this);
		view.findViewById(R.id.ftu_ucs_line1).setOnClickListener(this);
		view.findViewById(R.id.ftu_ucs_line2).setOnClickListener(this);
		view.findViewById(R.id.ftu_ucs_line3).setOnClickListener(this);
		view.findViewById(R.id.ftu_uct_line_student).setOnClickListener(this);
		view.findViewById(R.id.ftu_myclass_line).setOnClickListener(this);
	}

	// 标题
	private void showTitle(View view) {
		title = (TextView) view.findViewById(R.id.ab_tv_center);
		title.setText("我的艺籽");
		view.findViewById(R.id.ab_rl_right).setVisibility(View.VISIBLE);
		// The right-hand text is hidden and the right-hand image is used instead, as the entry to
		// SettingActivity.
		view.findViewById(R.id.ab_rl_right_text).setVisibility(View.GONE);
		ivSetting = ((ImageView) view
				.findViewById(R.id.ab_rl_right_iv));
		ivSetting.setVisibility(View.VISIBLE);
		ivSetting.setImageResource(R.drawable.configure);
		// 设置
		ivSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.openActivity(getActivity(), SettingActivity.class);
			}
		});

		// The back control finishes the whole host activity, not just this fragment.
		view.findViewById(R.id.ab_iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the user here lets a login done in another screen appear when the tab
		// returns. The phone goes through Util.getUserPhone before display rather than being shown
		// raw.
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
			ImgLoadUtil.setImageUrl(user.getLogo(), aivIcon);
			tvPhone.setText(Util.getUserPhone(user.getPhone()));
			tvType.setText("普通会员");
		} else {
			tvPhone.setText("未登录");
			tvType.setText("点击登录");
			// The logged-out branch resets all three views, so an icon or phone from an earlier
			// session does not linger after logout.
			aivIcon.setImageResource(R.drawable.icon_default);
		}
	}

	@Override
	public void onClick(View v) {
		// Every case checks isLogin again at click time rather than relying on onResume, so a
		// logged-out user always lands on LoginActivity. Ids not listed do nothing.
		switch (v.getId()) {
		case R.id.ftu_user_center_info:
			if (yzapp.isLogin()) {
				Util.openActivity(getActivity(), UserInfoActivity.class);
			} else {
				Util.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ftu_ucs_line1:
			if (yzapp.isLogin()) {
				Util.openActivity(getActivity(), MyOrderActivity.class);
			} else {
				Util.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ftu_myclass_line:
			if (yzapp.isLogin()) {
				Util.openActivity(getActivity(), MyClassAcitivity.class);
			} else {
				Util.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ftu_ucs_line2:
			if (yzapp.isLogin()) {
				Util.openActivity(getActivity(), MyShouCangActivity.class);
			} else {
				Util.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ftu_ucs_line3:
			if (yzapp.isLogin()) {
				Util.openActivity(getActivity(), MyYuYueActivity.class);
			} else {
				Util.openActivity(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.ftu_uct_line_student:
			if (yzapp.isLogin()) {
				Util.openActivity(getActivity(), MyStudentAcitivity.class);
			} else {
				Util.openActivity(getActivity(), LoginActivity.class);
			}
			break;

		}
	}
}
