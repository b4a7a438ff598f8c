/*
 * Contract for per-view bitmap transforms, each keyed by a string describing its settings.
 */
package org.ralrefen.library.imagecache;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    public String getExternalKey();

    public Bitmap processBitmap(Bitmap bitmap);

}
