/*
 * Adapter for a list of reason strings; tapping a row ticks or clears its checkbox. Tick state is
 * kept by position in a static map, and the ticked texts in a static list. Callers read both
 * through the static getters, and every instance shares them. The constructor swaps in a fresh
 * map, and initCheckStates marks each current position unticked.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardano.app.R;
import com.telratix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 退班原因列表
 *
 */
public class RefundReasonAdapter extends RecyclerView.Adapter {
    private List<String> reasons;
    /**
     * Position-to-ticked flag; being static, it is replaced by the constructor, not by setReasons.
     */
    private static HashMap<Integer, Boolean> checkStates = new HashMap<>();
    /**
     * Not reset by the constructor or setReasons, so texts picked earlier stay until a caller
     * clears the list.
     */
    private static List<String> selectedReasons = new ArrayList<>();//已选中的理由对象
    private Context context;

    @SuppressLint("UseSparseArrays")
    public RefundReasonAdapter(List<String> reasons, Context context) {
        this.reasons = reasons;
        this.context = context;
        checkStates = new HashMap<>();
        initCheckStates();
    }

    /**
     * Only overwrites keys for the new positions: after 5 reasons then 3, keys 0 to 2 become false
     * while 3 and 4 keep their old flags; the adapter is not notified here.
     */
    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
        initCheckStates();
    }

    private void initCheckStates() {
        if (reasons != null) {
            for (int i = 0; i < reasons.size(); i++) {//初始化checkBox状态
                getCheckStates().put(i, false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_refundreason, null);
        return new RefundReasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        final RefundReasonViewHolder holder = (RefundReasonViewHolder) viewholder;
        final int position = i;
        holder.reasonText.setText(reasons.get(i));
        // Disabled so the box ignores its own touches and only the row click below changes it.
        holder.checkBox.setEnabled(false);
        if (getCheckStates().size() > 0) {
            // A missing key only shows a debug message and leaves the box as the reused holder had
            // it.
            if (getCheckStates().get(i) == null) {
                ToastUtils.showDebugMessage("is null" + i + ", map.size=" + getCheckStates().size());
            } else {
                holder.checkBox.setChecked(getCheckStates().get(i));
            }
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then stores the new state under the position captured at bind
                // time and adds or removes the trimmed row text; remove drops only the first
                // matching entry.
                holder.checkBox.toggle();
                RefundReasonAdapter.getCheckStates().put(position, holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {  //选中时添加
                    RefundReasonAdapter.getSelectedReasons().add(holder.reasonText.getText().toString().trim());
                } else {  //非选中时删除
                    RefundReasonAdapter.getSelectedReasons().remove(holder.reasonText.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return reasons == null ? 0 : reasons.size();
    }

    /**
     * 退班原因布局
     */
    public class RefundReasonViewHolder extends RecyclerView.ViewHolder {
        TextView reasonText;
        CheckBox checkBox;

        public RefundReasonViewHolder(View view) {
            super(view);
            reasonText = (TextView) view.findViewById(R.id.arr_i_tv_name);
            checkBox = (CheckBox) view.findViewById(R.id.arr_i_cb);
        }
    }

    public static HashMap<Integer, Boolean> getCheckStates() {
        return checkStates;
    }

    public static List<String> getSelectedReasons() {
        return selectedReasons;
    }

}
