/*
 * Adapter that shows a list of teachers, one freshly inflated row per call. Each row shows the
 * teacher's name and logo, the teachdances text in the view found by ilt_tv_teach_jibie, and the
 * first show-list entry's content in the dance view. getCount and getItem read the list directly,
 * so it must not be null.
 */
package com.gardano.yzw.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.model.ShowListTeacher;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.List;

import com.telratix.lib.widget.CircleImageView;

public class TeacherListAdapter extends BaseAdapter {

	private List<Teacher> list;
	private Context context;

	public TeacherListAdapter(Context context, List<Teacher> list) {
		this.context = context;
		this.list = list;
		LogUtils.SystemOut("adapter");
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the row position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and holder instead of reusing convertView.
		ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_teacher_old, null);
			holder.tvTeachName = (TextView) convertView
					.findViewById(R.id.ilt_tv_teachname);
			holder.tvTeachDance = (TextView) convertView
					.findViewById(R.id.ilt_tv_teachdance);
			holder.ivIcon = (CircleImageView) convertView
					.findViewById(R.id.ilt_iv_logo);
			holder.tvTeachJibie = (TextView) convertView
					.findViewById(R.id.ilt_tv_teach_jibie);
			holder.tvTeachAge = (TextView) convertView
					.findViewById(R.id.ilt_tv_teach_jiaoling);
			
			Teacher t = list.get(position);
			holder.tvTeachName.setText(t.getTeacher_name());
			// The view found by ilt_tv_teach_jibie receives getTeachdances.
			holder.tvTeachJibie.setText(t.getTeachdances());
			List<ShowListTeacher> showList = t.getShow_list();
			// Uses the first entry's content, or an empty string when the show list is null or
			// empty.
			holder.tvTeachDance.setText(showList!=null&&!showList.isEmpty()?showList.get(0)
					.getContent():"");
			ImgLoadUtil.setImageUrl(t.getLogo(), holder.ivIcon);
			
			convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		CircleImageView ivIcon;
		TextView tvTeachName;
		TextView tvTeachDance;
		TextView tvTeachJibie;
		TextView tvTeachAge;
	}
}
