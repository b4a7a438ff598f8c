/*
 * Image view that loads a URL through the shared BitmapManager and, when layout attributes ask for
 * it, scales and rounds the decoded bitmap before display. The constructor reads radius,
 * scaleWidth and scaleHeight, plus src as the placeholder drawable. The view acts as its own
 * BitmapProcessor only if any of the three values is positive. Its external key is its toString
 * output, which encodes those settings.
 */
package org.ralrefen.library.imagecache;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.ralrefen.library.R;

public class AsyncImageView extends RecyclingImageView implements BitmapProcessor {

    private static final int         SRC_INDEX                = 0;
    private static final int[]       ATTR_SRC                 = new int[] { android.R.attr.src };
    private static final int         RADIUS_INDEX             = 0;
    private static final int         RADIUS_SCALE_WIDTH_INDEX = 1;
    private static final int         RADIUS_SCALE_HEIGHT_INDEX= 2;
    private static final int[]       ATTRS                    = new int[] { android.R.attr.radius,
            R.attr.scaleWidth, R.attr.scaleHeight };

    private int                      mRadius;
    private int                      mScaleWidth;
    private int                      mScaleHeight;
    /**
     * When true, setImageDrawable removes the background, for example a placeholder background
     * that should vanish once the image arrives.
     */
    private boolean                  clearBackground;
    /**
     * True only when radius, scaleWidth or scaleHeight is above zero; setUrl then passes this view
     * as the processor, and otherwise passes null.
     */
    private boolean                  isProcessor;
    /**
     * The src attribute, passed to the loader as the default drawable.
     */
    private Drawable                 mDrawable;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrsSet, int defStyle) {
        super(context, attrsSet, defStyle);
        TypedArray radiusArray = context.obtainStyledAttributes(attrsSet, ATTRS);
        mRadius = radiusArray.getDimensionPixelSize(RADIUS_INDEX, 0);
        mScaleWidth = radiusArray.getDimensionPixelSize(RADIUS_SCALE_WIDTH_INDEX, 0);
        mScaleHeight = radiusArray.getDimensionPixelSize(RADIUS_SCALE_HEIGHT_INDEX, 0);
        // A single positive value is enough: scaleWidth=100 with scaleHeight=0 enables processing,
        // but processBitmap will then skip scaling.
        if (mRadius > 0 || mScaleWidth > 0 || mScaleHeight > 0) {
            isProcessor = true;
        }
        radiusArray.recycle();
        TypedArray srcArray = context.obtainStyledAttributes(attrsSet, ATTR_SRC);
        mDrawable = srcArray.getDrawable(SRC_INDEX);
        srcArray.recycle();
    }

    @Override
    public String getExternalKey() {
        return toString();
    }

    @Override
    public Bitmap processBitmap(Bitmap bitmap) {
        Bitmap processedBitmap = bitmap;
        // Both sizes must be positive, otherwise the bitmap keeps its decoded size.
        if (mScaleWidth > 0 && mScaleHeight > 0) {
            processedBitmap = Bitmap.createScaledBitmap(processedBitmap, mScaleWidth, mScaleHeight,
                    true);
            // createScaledBitmap may hand back the source itself when no scaling is needed
            if (processedBitmap != bitmap) {
                bitmap.recycle();
            }
        }
        // Rounding comes after scaling, so the radius applies in the final output's pixels.
        if (mRadius > 0) {
            processedBitmap = roundCorners(processedBitmap, mRadius);
        }
        return processedBitmap;
    }

    public int[] setmessage() {
        return ATTR_SRC;
    }

    /**
     * Returns whatever BitmapManager reports, which is false when no image fetcher exists.
     */
    public boolean setUrl(String url) {
        return BitmapManager.getInstance(getContext()).loadImage(url, this,
                isProcessor ? this : null, mDrawable);
    }

    public void setClearBackground(boolean clearBackground) {
        this.clearBackground = clearBackground;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (clearBackground) {
            setBackgroundDrawable(null);
        }
        super.setImageDrawable(drawable);
    }

    public String toString() {
        // Views with equal settings yield the same string, for example "[mRadius=8, mScaleX=100,
        // mScaleY=100]".
        return new StringBuilder("[mRadius=").append(mRadius).append(", mScaleX=")
                .append(mScaleWidth).append(", mScaleY=").append(mScaleHeight).append("]")
                .toString();
    }

    /**
     * for rounded corners; recycles the source bitmap
     */
    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final RectF rect = new RectF(0, 0, width, height);

        // The opaque white rounded rectangle acts as a mask, and with SRC_IN the bitmap is drawn
        // only where that mask has pixels, so the corners stay transparent.
        canvas.drawRoundRect(rect, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The input is recycled, so callers must use only the returned bitmap afterwards.
        bitmap.recycle();
        return output;
    }
}
