/*
 * Binds students to list rows that show a logo, a name and an optional checkbox, and reuses row
 * views through ViewHolder tags. Checkbox state lives in one static map from position to Boolean,
 * which every adapter instance and outside callers share. Each constructor replaces that map with
 * an empty one, so creating an adapter drops any earlier selection. The activity writes to the map
 * through getIsSelected, and getView reads it back.
 */
package com.gardano.yzw.baoming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.util.ImgLoadUtil;

import java.util.HashMap;
import java.util.List;

public class StudentListAdapter extends BaseAdapter {

	private List<Student> nList;
	private Context nContext;
	private LayoutInflater nInflater; 
	/**
	 * Keyed by list position rather than by student id, so a stored state stays correct only while
	 * the list order is unchanged.
	 */
	private static HashMap<Integer, Boolean> isSelected; 
	private boolean isShowCheckbox = true;  //是否显示checkbox

	public StudentListAdapter(Context context, List<Student> list) {
		this.nContext = context;
		this.nList = list;
		nInflater=LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>(); 
		
	}
	
	@SuppressLint("UseSparseArrays")
	public StudentListAdapter(Context context, List<Student> list,boolean isShowCheckbox) {
		this.nContext = context;
		this.nList = list;
		nInflater=LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		this.isShowCheckbox = isShowCheckbox;
	}


	@Override
	public int getCount() {
		return nList.size();
	}

	@Override
	public Object getItem(int position) {
		return nList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, matching the position keys of isSelected.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
		
		if (convertView == null) {  
			holder = new ViewHolder();
			convertView = nInflater.inflate(R.layout.item_list_student, null,false);
			holder.iv=(ImageView) convertView.findViewById(R.id.ils_iv_logo);
			holder.tv=(TextView) convertView.findViewById(R.id.ils_tv_name);
			holder.cb=(CheckBox) convertView.findViewById(R.id.ils_cb);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		Student s=(Student) getItem(position);
		holder.tv.setText(s.getName());
		ImgLoadUtil.setImageUrl(s.getLogo(), holder.iv);
		
		if(isShowCheckbox){
			holder.cb.setVisibility(View.VISIBLE);
			// The checked state must be set on every bind because a recycled view may still show
			// another row's state; Boolean.TRUE.equals treats a missing entry as unchecked.
			holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		}else{
			holder.cb.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	/**
	 * The activity casts the row tag to this type in its click listener to reach cb.
	 */
	public class ViewHolder{
		ImageView iv;
		TextView tv;
		CheckBox cb;
	}
	public static HashMap<Integer, Boolean> getIsSelected() {  
        return isSelected;  
    }  
  
    /**
     * This swaps the map for every adapter instance, since the field is static.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {  
        StudentListAdapter.isSelected = isSelected;  
    }  
}
