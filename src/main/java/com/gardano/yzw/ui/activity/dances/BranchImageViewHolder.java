/*
 * Caches the single ImageView of an item_list_branchimages row, so BranchImageAdapter can resize
 * and load it per bind.
 */
package com.gardano.yzw.ui.activity.dances;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.gardano.app.R;

class BranchImageViewHolder extends RecyclerView.ViewHolder{
	ImageView imageView;
	public BranchImageViewHolder(View itemView) {
		super(itemView);
		imageView = (ImageView) itemView.findViewById(R.id.ilbi_iv_image);
	}

}
