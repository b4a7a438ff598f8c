/*
 * Backs an adapter view of SelectPhotoLine entries. Each entry is shown as a drawable picture with
 * a thin strip under it that turns coloured when the entry is selected. All sizes are fractions of
 * the screen size, measured once in the constructor. Each holder that getView fills is recorded
 * once in holders; getHolders exposes that list and getLines exposes the entries.
 */
package com.gardano.yzw.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardano.app.R;
import com.gardano.yzw.model.SelectPhotoLine;

import java.util.ArrayList;
import java.util.List;

public class PhotoLineAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<SelectPhotoLine> lines;
    private List<PhotoLineViewHolder> holders = new ArrayList<PhotoLineViewHolder>();
    /**
     * The default display's pixel size, read once in the constructor and never refreshed.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * These fractions set the image width, the image height and the row height. On a 1080x1920
     * screen they give rows 302 px wide, images 230 px high and rows 249 px high.
     */
    private float widthRatio = 0.28f;
    private float heightRatio = 0.12f;
    private float itemHeightRatio = 0.13f;

    public PhotoLineAdapter(Context context, List<SelectPhotoLine> lines) {
        this.context = context;
        this.lines = lines;
        holders.clear();
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PhotoLineViewHolder holder = null;
        // Sizes are applied only when a row is first inflated; recycled rows keep them.
        if (convertView == null) {
            holder = new PhotoLineViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_photoprame_picture, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.igti_iv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * widthRatio), (int) (screenHeight * heightRatio)));
            convertView.setLayoutParams(new RelativeLayout.LayoutParams((int) (screenWidth * widthRatio), (int) (screenHeight * itemHeightRatio)));
            // The selection strip is as wide as the image and 2 dp high.
            holder.selectIcon.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * widthRatio), dpToPx(context, 2)));
            convertView.setTag(holder);
        } else {
            holder = (PhotoLineViewHolder) convertView.getTag();
        }

        // The image view's tag holds the entry's photo resource id, which is also set as its
        // background.
        holder.imageView.setTag(lines.get(position).getPhoto());
        // Appended only once, so a recycled holder appears a single time in getHolders.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }

        holder.imageView.setBackgroundResource(lines.get(position).getPhoto());

        // Both states are set on every bind, so a recycled row never keeps the previous entry's
        // strip colour.
        if (lines.get(position).isSelect()) {
            holder.selectIcon.setBackgroundResource(R.color.green_f1663b);
        } else {
            holder.selectIcon.setBackgroundResource(R.color.transparent);
        }

        return convertView;
    }

    public List<SelectPhotoLine> getLines() {
        return lines;
    }

    public class PhotoLineViewHolder {
        public ImageView imageView;
        public ImageView selectIcon;
    }

    public List<PhotoLineViewHolder> getHolders() {
        return holders;
    }

    /**
     * Multiplies by the density and adds 0.5 before truncating, so positive values round to the
     * nearest pixel. For example, 2 dp at density 2.625 is 5.25, plus 0.5 is 5.75, truncated to 5.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

}
