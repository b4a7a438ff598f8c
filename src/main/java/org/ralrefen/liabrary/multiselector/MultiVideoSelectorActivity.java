package org.ralrefen.liabrary.multiselector;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/**
 * MultiImageSelectorActivity for the device's videos: same extras and result, the camera cell
 * records a video.
 */
public class MultiVideoSelectorActivity extends MultiImageSelectorActivity {

	@Override
	protected Uri getMediaUri() {
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected String getReadPermission() {
		return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	@Override
	protected String getCaptureAction() {
		return MediaStore.ACTION_VIDEO_CAPTURE;
	}

	@Override
	protected String getTitleText() {
		return "选择视频";
	}

	/**
	 * The recorder hands back the video's content URI; its file path is looked up in MediaStore.
	 */
	@Override
	protected String getCapturedPath(Intent data) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
