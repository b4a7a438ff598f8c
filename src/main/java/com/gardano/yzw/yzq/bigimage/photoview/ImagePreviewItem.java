package com.gardano.yzw.yzq.bigimage.photoview;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a thumbnail sat on screen when it was tapped, handed to the big-image viewer with the
 * image URLs.
 */
public class ImagePreviewItem implements Parcelable {

    /** The thumbnail's bounds in window coordinates. */
    public final Rect bounds;

    public ImagePreviewItem(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<ImagePreviewItem> CREATOR = new Creator<ImagePreviewItem>() {
        @Override
        public ImagePreviewItem createFromParcel(Parcel source) {
            return new ImagePreviewItem((Rect) source.readParcelable(Rect.class.getClassLoader()));
        }

        @Override
        public ImagePreviewItem[] newArray(int size) {
            return new ImagePreviewItem[size];
        }
    };
}
