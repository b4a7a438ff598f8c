/*
 * Reads the extras in onCreate, builds the whole screen in code, then reads the gallery's file
 * paths on a worker thread once the read permission is held and hands them to the grid's adapter
 * on the main thread. A tap on a grid cell opens the camera, returns that one path at once (single
 * mode) or checks and unchecks it in mSelected (multi mode), which the done button returns.
 * mSelected is shared by the adapter's check marks, the done button's label and the camera result,
 * and is saved across recreation under STATE_SELECTED. Subclasses change what is listed and
 * captured by overriding getMediaUri, getReadPermission, getCaptureAction, getTitleText and
 * getCapturedPath.
 */
package org.ralrefen.liabrary.multiselector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the device's gallery (MediaStore). Extras: "show_camera" puts a camera cell
 * first, "max_select_count" caps the choice, "select_count_mode" 0 returns the first photo tapped
 * and 1 lets several be checked, "default_list" holds paths checked at the start. The chosen file
 * paths come back with RESULT_OK under "select_result".
 */
public class MultiImageSelectorActivity extends FragmentActivity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_PERMISSION = 101;
	private static final String STATE_SELECTED = "state_selected";

	private boolean mShowCamera;
	private int mMaxCount;
	private int mMode;
	/**
	 * Checked paths in tap order; they are only ever added in multi mode, so in single mode this
	 * list stays empty.
	 */
	private final ArrayList<String> mSelected = new ArrayList<String>();
	/**
	 * Paths read from MediaStore; they are replaced only on the main thread by the runnable that
	 * loadMedia posts, so the adapter never reads a list that is half filled.
	 */
	private final List<String> mPaths = new ArrayList<String>();
	/**
	 * Bound to the main looper so the worker thread in loadMedia can hand its result back to the
	 * thread that owns the views.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private MediaAdapter mAdapter;
	private Button mDoneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		// Saved state wins over the intent's defaults, so checks made before a rotation survive
		// it; in single mode both are dropped.
		ArrayList<String> defaults = savedInstanceState != null
				? savedInstanceState.getStringArrayList(STATE_SELECTED)
				: intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (defaults != null && mMode == MODE_MULTI) {
			mSelected.addAll(defaults);
		}
		// buildContent must run before updateDoneButton, which needs mDoneButton to be set.
		setContentView(buildContent());
		updateDoneButton();
		String permission = getReadPermission();
		// Without the permission the grid shows only the camera cell (if enabled) until
		// onRequestPermissionsResult calls loadMedia.
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			loadMedia();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_PERMISSION);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(STATE_SELECTED, mSelected);
	}

	/** The media this picker lists. */
	protected Uri getMediaUri() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	protected String getReadPermission() {
		return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	protected String getCaptureAction() {
		return MediaStore.ACTION_IMAGE_CAPTURE;
	}

	protected String getTitleText() {
		return "选择图片";
	}

	/**
	 * The path of what the camera made, or null. The photo camera hands back a small picture,
	 * which is saved as a JPEG file.
	 */
	protected String getCapturedPath(Intent data) {
		Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
		if (bitmap == null) {
			return null;
		}
		// The file goes in the cache's picture directory and is named by the time to the second,
		// e.g. "20240131_154502.jpg".
		File file = new File(FileUtils.getDir() + FileUtils.timeStampFormat() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getPath();
		} catch (IOException e) {
			Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
			return null;
		} finally {
			// The stream is closed on every path out of the try block, including after a write
			// failure.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private View buildContent() {
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF333333);
		int padding = (int) (8 * density);
		bar.setPadding(padding * 2, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText(getTitleText());
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		// Width 0 with weight 1 lets the title take all the width the done button leaves.
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mDoneButton = new Button(this);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(mSelected);
			}
		});
		// Single mode returns on the first tap, so it shows no done button.
		mDoneButton.setVisibility(mMode == MODE_MULTI ? View.VISIBLE : View.GONE);
		bar.addView(mDoneButton);
		root.addView(bar);

		GridView grid = new GridView(this);
		// Three columns; getView makes each cell a third of the grid width high, so cells come out
		// about square.
		grid.setNumColumns(3);
		int spacing = (int) (2 * density);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		mAdapter = new MediaAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem answers null for the camera cell.
				String path = mAdapter.getItem(position);
				if (path == null) {
					openCamera();
				} else if (mMode == MODE_SINGLE) {
					ArrayList<String> result = new ArrayList<String>();
					result.add(path);
					finishWithResult(result);
				} else {
					toggle(path);
				}
			}
		});
		// Height 0 with weight 1 makes the grid fill the space under the bar.
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/**
	 * An unchecked path is added only while fewer than mMaxCount are checked; with the default of
	 * 9, a tenth tap shows the limit toast and changes nothing, while unchecking always works.
	 * After a change the button label and the check marks are refreshed.
	 */
	private void toggle(String path) {
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMaxCount) {
			Toast.makeText(this, "最多选择" + mMaxCount + "个", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(path);
		}
		updateDoneButton();
		mAdapter.notifyDataSetChanged();
	}

	private void updateDoneButton() {
		// With three checked and the default maximum the label reads "完成(3/9)"; the button stays
		// disabled while nothing is checked.
		mDoneButton.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
		mDoneButton.setEnabled(!mSelected.isEmpty());
	}

	private void openCamera() {
		Intent intent = new Intent(getCaptureAction());
		// resolveActivity finds no handler when no camera app is installed; starting the intent
		// then would throw ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void finishWithResult(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, paths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the picker open with its checks as they were.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
			String path = getCapturedPath(data);
			if (path != null) {
				ArrayList<String> result = new ArrayList<String>();
				// In multi mode the capture is appended to the checked paths, e.g. two checked
				// plus one capture returns three paths.
				if (mMode == MODE_MULTI) {
					result.addAll(mSelected);
				}
				// Keeps the path from appearing twice if it was already checked.
				if (!result.contains(path)) {
					result.add(path);
				}
				finishWithResult(result);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION) {
			// An empty grantResults, as when the request is interrupted, counts as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadMedia();
			} else {
				Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads the paths of the media, newest first, off the main thread.
	 */
	private void loadMedia() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> paths = new ArrayList<String>();
				// Only the file path column is read, newest first by the date the item was added.
				Cursor cursor = getContentResolver().query(getMediaUri(),
						new String[] { MediaStore.MediaColumns.DATA }, null, null,
						MediaStore.MediaColumns.DATE_ADDED + " DESC");
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							String path = cursor.getString(0);
							// Rows without a path, or whose file no longer exists, are skipped so
							// the grid never shows a missing file.
							if (path != null && new File(path).exists()) {
								paths.add(path);
							}
						}
					} finally {
						cursor.close();
					}
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The worker's list replaces the old one here, on the main thread, before
						// the grid is told to redraw.
						mPaths.clear();
						mPaths.addAll(paths);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * With mShowCamera, position 0 is the camera cell and position n shows mPaths[n - 1]; without
	 * it positions map straight onto mPaths.
	 */
	private class MediaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera when it is shown.
			return mPaths.size() + (mShowCamera ? 1 : 0);
		}

		/** null stands for the camera cell. */
		@Override
		public String getItem(int position) {
			if (mShowCamera) {
				return position == 0 ? null : mPaths.get(position - 1);
			}
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A grid 1080 px wide gives cells 360 px high; before the grid has a width the height
			// falls back to 120 dp.
			int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : (int) (120 * getResources().getDisplayMetrics().density);
			// Each call builds a new cell, so its look comes only from mSelected and the path at
			// this position.
			FrameLayout cell = new FrameLayout(MultiImageSelectorActivity.this);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			String path = getItem(position);
			if (path == null) {
				TextView camera = new TextView(MultiImageSelectorActivity.this);
				camera.setText("拍摄");
				camera.setTextColor(Color.WHITE);
				camera.setGravity(Gravity.CENTER);
				camera.setBackgroundColor(0xFF555555);
				cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return cell;
			}
			ImageView image = new ImageView(MultiImageSelectorActivity.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(0xFF222222);
			cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Glide loads and crops the file into the cell off the main thread.
			Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(image);
			// In multi mode a square a fifth of the cell's size sits in the top end corner; a
			// checked cell gets a blue mark with a tick and a darkened picture.
			if (mMode == MODE_MULTI) {
				boolean checked = mSelected.contains(path);
				TextView mark = new TextView(MultiImageSelectorActivity.this);
				mark.setText(checked ? "✓" : "");
				mark.setTextColor(Color.WHITE);
				mark.setGravity(Gravity.CENTER);
				mark.setBackgroundColor(checked ? 0xFF2E9BE6 : 0x88FFFFFF);
				int markSize = size / 5;
				FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END);
				cell.addView(mark, markParams);
				if (checked) {
					image.setColorFilter(0x66000000);
				}
			}
			return cell;
		}
	}
}
