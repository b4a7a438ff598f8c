/*
 * Feeds a grid with one image per URL string. Each cell layout is inflated once per recycled view,
 * and the URL is loaded into its ImageView through ImageLoader together with a default drawable. A
 * null list is shown as an empty grid.
 */
package com.gardano.yzw.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gardano.app.R;
import com.telratix.lib.util.ImageLoader;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

  private Context context;
  private List<String> items;
  private LayoutInflater inflater;

  public ImageGridAdapter(Context context, List<String> items) {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getCount() {
    // A null list counts as zero, so the grid asks for no positions in it.
    return items != null ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so an id stays tied to an item only while the list order does not
    // change.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      // Inflated with no parent, so the root layout params of the cell are not resolved against
      // the grid.
      convertView = inflater.inflate(R.layout.yzq_detail_item_gridview_showimg, null);
      holder.imageView = (ImageView) convertView.findViewById(R.id.yzqigti_iv);
      // Caching the holder in the tag lets a recycled cell skip findViewById on later calls.
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    String logoUrl = (String) getItem(position);

    // The image is loaded again on every bind, including for recycled cells.
    ImageLoader.loadImage(context, holder.imageView, logoUrl, R.drawable.banner_default);

    return convertView;
  }

  private class ViewHolder {
    ImageView imageView;
  }

}
