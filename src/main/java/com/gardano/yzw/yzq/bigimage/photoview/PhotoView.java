package com.gardano.yzw.yzq.bigimage.photoview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.gardano.yzw.widgets.ninegridlayout.RatioImageView;

/**
 * An image cell that can tell where it is on screen, so the big-image viewer knows which thumbnail
 * it opens from.
 */
public class PhotoView extends RatioImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePreviewItem getInfo() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return new ImagePreviewItem(new Rect(location[0], location[1],
                location[0] + getWidth(), location[1] + getHeight()));
    }
}
