/*
 * Shows picture paths as square cells a third of the screen wide. A path equal to "add" draws an
 * add-photo tile instead of a picture. Each picture cell has a delete icon. Tapping it removes the
 * path from the list, reports it through OnPictureDeleteListener, appends an "add" tile when fewer
 * than ten entries remain and none is present, and then refreshes. setPaths replaces the list
 * wholesale.
 */
package com.gardano.yzw.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gardano.app.R;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;

import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, changed in place by deletions. getCount and getItem cope with null, but
     * getView and the delete handler index into it directly.
     */
    private List<String> paths;
    private OnPictureDeleteListener deleteListener;
    private int screenWidth;

    public interface OnPictureDeleteListener {
        void onDelete(String path);
    }

    /**
     * The context must be a FragmentActivity, because the constructor casts it to read the display
     * metrics. The listener is called directly on every deletion, so it must not be null.
     */
    public PictureGridAdapter(Context context, List<String> paths, OnPictureDeleteListener listener) {
        this.paths = paths;
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((FragmentActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        inflater = LayoutInflater.from(context);
        deleteListener = listener;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths == null ? "" : paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder = null;
        if (convertView == null) {
            holder = new PictureViewHolder();
            convertView = inflater.inflate(R.layout.item_gridview_picture, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.igti_iv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_slect);
            // Cells are square and a third of the screen width: on a 1080 px wide screen they are
            // 360 x 360.
            convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 3, screenWidth / 3));
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }

        String path = paths.get(position);

        Logger.d("==========adapter " + position + " path=" + path);

        // The "add" tile hides its delete icon, so the delete handler can only be reached from
        // picture cells.
        if (TextUtils.equals("add", path)) {
            //加载默认图片
            holder.imageView.setImageResource(R.drawable.ic_add_photo);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            //位置是最后一个gridview，显示+号
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            ImageLoader.displayLocalImage(context, holder.imageView, path, R.drawable.banner_default);
            holder.selectIcon.setVisibility(View.VISIBLE);
        }

        //删除相册图片
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this cell was bound. The path is read
                // before removal so that the listener receives the deleted value.
                String path = (String) getItem(position);

                if (position != paths.size()) {
                    paths.remove(position);
                    deleteListener.onDelete(path);
                    if (paths.size() < 10) { // gridview填满时可能没有加号图片，此时删除了最后一项任然要添加加号图片
                        // Re-adds the add tile at the end only if no remaining entry is it.
                        if (canAddMore()) {
                            paths.add("add");
                        }
                    }
                    // For example, deleting from nine pictures with no add tile leaves eight
                    // entries; eight is under ten and none is "add", so "add" is appended. The
                    // redraw then rebinds every cell, so each listener captures its current
                    // position.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * True when no path is exactly the entry "add". Only that exact entry counts as the add
     * tile.
     */
    public boolean canAddMore() {
        boolean value = true;
        for (String tmp : paths) {
            if (TextUtils.equals("add", tmp)) {
                value = false;
                break;
            }
        }
        return value;
    }

    public class PictureViewHolder {
        public ImageView imageView;
        public ImageView selectIcon;
    }

    /**
     * 设置列表图片内容
     */
    public void setPaths(List<String> paths) {
        // Replaces the reference, so later deletions change this new list rather than the old one.
        this.paths = paths;
        notifyDataSetChanged();
    }
}
