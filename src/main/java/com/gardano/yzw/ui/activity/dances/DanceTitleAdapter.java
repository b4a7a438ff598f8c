/*
 * Supplies dance-name title cells for an AdapterView, marking one cell as selected and sizing each
 * name view by its text width. The constructor takes the selected position as 1-based and stores
 * it 0-based. setSelectedPosition takes a 0-based index directly.
 */
package com.gardano.yzw.ui.activity.dances;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.util.CommonUtils;
import com.telratix.lib.util.DensityUtils;

import java.util.List;

public class DanceTitleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Dance> dances;
	private Context context;
	private int selectedPosition = 0;
	private int maxWidth;
	public DanceTitleAdapter(Context context, List<Dance> dances, int selectedPosition, int maxWidth) {
		this.context = context;
		this.dances = dances;
		// Converts to 0-based, so passing 1 highlights the first title and 0 highlights none.
		this.selectedPosition = selectedPosition-1;
		this.maxWidth = maxWidth;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dances.size();
	}

	@Override
	public Object getItem(int position) {
		return dances.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleViewHolder holder = null;
		if(convertView == null){
			holder = new TitleViewHolder();
			// Inflated without a parent, so the root's layout params are dropped; the name view
			// gets explicit params below.
			convertView = inflater.inflate(R.layout.danceslist_titles, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.dlt_tv_dancename);
			convertView.setTag(holder);
		}else{
			holder = (TitleViewHolder) convertView.getTag();
		}
		
		// Selection is set on every bind, so a recycled row does not keep an old highlight.
		if(position == selectedPosition){
			convertView.setSelected(true);
		}else {
			convertView.setSelected(false);
		}
		Dance dance = (Dance) getItem(position);
		int w = CommonUtils.measureTextWidth(holder.nameView,dance.getName());
		// Text width plus 8 dp of padding is compared with maxWidth. At 2x density the padding is
		// 16 px, so with maxWidth 200, a 190 px name gives 206 and wraps, while a 150 px name gets
		// the full 200.
		int padding = DensityUtils.dpToPx(context, 8);
		// titles wider than maxWidth wrap their content, the others get maxWidth
		if(w+padding > maxWidth){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.nameView.setLayoutParams(lp);
			holder.nameView.setText(dance.getName());
			
		}else{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.nameView.setLayoutParams(lp);
			holder.nameView.setText(dance.getName());
			
		}
		
		return convertView;
	}

	/**
	 * Takes a 0-based index; the change shows only after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}
	
	/**
	 * Stored in the row's tag so a recycled row skips findViewById.
	 */
	private static class TitleViewHolder{
		private TextView nameView;
	}
}
