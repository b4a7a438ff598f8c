/*
 * Supplies rows for an adapter-backed list widget, one per branch, each showing only the branch
 * name. The constructor copies the caller's branches into its own Vector, so adding or removing
 * items in the caller's list afterwards does not change the rows. It also builds a parallel Vector
 * of flags, all false, with one entry per branch index.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.Branch;

import java.util.List;
import java.util.Vector;

class BranchFilterAdapter extends BaseAdapter {
    private Vector<Branch> branches = new Vector<>();
    /**
     * Kept the same length as branches by the constructor, so elementAt(position) in getView stays
     * in range for every row the adapter reports.
     */
    private Vector<Boolean> checkedStates = new Vector<>();
    private Context context;
    private int selectedPosition = -1;//选中的位置
    private boolean selectionEnabled = false;

    public BranchFilterAdapter(Context context, List<Branch> branches) {
        this.context = context;
        this.branches.addAll(branches);
        for (int i = 0; i < this.branches.size(); i++) {
            this.checkedStates.add(false);
        }
    }

    @Override
    public int getCount() {
        return this.branches.size();
    }

    @Override
    public Object getItem(int position) {
        return this.branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it changes whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BranchViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so the inflate and findViewById
        // steps run only for new rows.
        if (convertView == null) {
            holder = new BranchViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_branchlist_filter, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.iblf_tvname);
            convertView.setTag(holder);
        } else {
            holder = (BranchViewHolder) convertView.getTag();
        }
        Branch branch = this.branches.elementAt(position);
        holder.nameView.setText(branch.getName());
        if (this.checkedStates.elementAt(position)) {
        }
        return convertView;
    }

    private class BranchViewHolder {
        TextView nameView;
    }
}
