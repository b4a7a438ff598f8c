/*
 * Shows branches in a RecyclerView, one row per Branch, with locale, name, a formatted distance, a
 * logo and two status labels. createBranchViewHolder inflates a row and saves the parent's
 * context, which bindBranch later passes to ImageLoader, so a row must be created before it is
 * bound (RecyclerView does this). A tap on a row goes to the ItemClickListener given through
 * setListener, along with the position the row was bound to. While no listener is set, taps are
 * ignored.
 */
package com.gardano.yzw.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.listener.ItemClickListener;
import com.gardano.yzw.model.Branch;
import com.telratix.lib.util.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BranchListAdapter extends RecyclerView.Adapter {

    /**
     * This is the RecyclerView's context. The constructor does not set it; createBranchViewHolder
     * does, so it stays null until the first row has been created.
     */
    private Context context;
    /**
     * The caller's list is kept as given, not copied. getItemCount reads its size directly, so it
     * must not be null.
     */
    private ArrayList<Branch> branches;
    private ItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBranchViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBranch((BranchViewHolder) holder, position);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public BranchListAdapter(ArrayList<Branch> branches) {
        this.branches = branches;
    }

    @Override
    public int getItemCount() {
        return branches.size();
    }

    /**
     * A null entry skips every update, so the row keeps the text, labels and click listener it was
     * last bound with.
     */
    public void bindBranch(final BranchViewHolder holder, final int position) {
        Branch branch = branches.get(position);
        if (branch != null) {
            holder.localeText.setText(branch.getLocale());
            holder.branchNameText.setText(branch.getName());
            holder.distanceText.setText(branch.getDistance());
            holder.distanceText.setText(formatDistance(branch.getDistance()));
            ImageLoader.displayImage(context, holder.logoImage, branch.getLogo(), R.drawable.banner_default);
            // isUseText is shown only when getIsuse is exactly "1", and haveCoursesText only when
            // getHav_course is exactly "0". Any other value, null included, hides the label.
            if (TextUtils.equals("1", branch.getIsuse())) {
                holder.isUseText.setVisibility(View.VISIBLE);
            } else {
                holder.isUseText.setVisibility(View.GONE);
            }
            if (TextUtils.equals("0", branch.getHav_course())) {
                holder.haveCoursesText.setVisibility(View.VISIBLE);
            } else {
                holder.haveCoursesText.setVisibility(View.GONE);
            }

            // The listener captures the position passed to this bind, so a click reports that
            // fixed position together with the row layout.
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.layoutMain, position);
                    }
                }
            });
        }
    }

    /**
     * Reads the input as a number of meters, with empty or null treated as "0". Values above 1000
     * are divided by 1000 and get the 公里 suffix; all others get the 米 suffix. Both are rounded
     * half-up to one decimal. For example, "1234" gives 1.234, shown as "1.2 公里"; "850.26" gives
     * "850.3 米"; exactly "1000" is not above 1000 and gives "1000.0 米". Text that Float.valueOf
     * cannot parse throws NumberFormatException.
     */
    private String formatDistance(String param_distance) {
        String distance = TextUtils.isEmpty(param_distance) ? "0" : param_distance;
        float d = Float.valueOf(distance);
        float distanceFinal = 0;
        if (d > 1000) {
            distanceFinal = d / 1000;
            distance = String.valueOf(new BigDecimal(distanceFinal).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + " 公里";
        } else {
            distance = String.valueOf(new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + " 米";
        }
        return distance;
    }

    public BranchViewHolder createBranchViewHolder(ViewGroup parent, int viewType) {
        // Saving the parent's context here is what gives bindBranch a context for loading images.
        context = parent.getContext();
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_branchlist, parent, false);

        BranchViewHolder holder = new BranchViewHolder(view);
        return holder;
    }


    class BranchViewHolder extends RecyclerView.ViewHolder {
        public TextView branchNameText;
        public TextView distanceText;
        public TextView localeText;
        public TextView isUseText;
        public TextView haveCoursesText;
        public ImageView arrowImage;
        public ImageView logoImage;
        public RelativeLayout layoutMain;

        public BranchViewHolder(View view) {
            super(view);
            layoutMain = (RelativeLayout) view.findViewById(R.id.ilbl_layout_main);//校区选择/显示
            haveCoursesText = (TextView) view.findViewById(R.id.ilbl_tv_have_courses);// 可以选课标签
            branchNameText = (TextView) view.findViewById(R.id.ilbl_tv_branchname); //  分校名称
            localeText = (TextView) view.findViewById(R.id.ilbl_tv_locale);  //  分校位置
            distanceText = (TextView) view.findViewById(R.id.ilbl_tv_distance); // 距离
            isUseText = (TextView) view.findViewById(R.id.ilbl_tv_isuse);
            arrowImage = (ImageView) view.findViewById(R.id.ilbl_iv_arrowright);
            logoImage = (ImageView) view.findViewById(R.id.ilbl_iv_logo);
        }
    }

}
