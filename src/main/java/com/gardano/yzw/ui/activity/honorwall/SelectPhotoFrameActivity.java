/*
 * Lets the user place a photo, passed as the first path in the "SelectPictures" extra, inside one
 * of eight decorative frames and returns the combined image. onCreate wires the views and then
 * loads the photo: it decodes the file (compressing it first when over 1 MB), marks it landscape
 * when wider than tall, sizes both views through applyOrientation and scales the bitmap to fit.
 * Tapping a frame in the horizontal list or the rotate button runs applyOrientation again with the
 * shared landscape flag and selectedFrame. The title-bar confirm action reads both views' drawing
 * caches and layers the photo, centred, under the frame with mergeBitmaps. It saves the result to
 * external storage and returns its path under the same extra key.
 */
package com.gardano.yzw.ui.activity.honorwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.SelectPhotoLine;
import com.gardano.yzw.model.SelectPictureBean;
import com.gardano.yzw.ui.adapter.PhotoLineAdapter;
import com.gardano.yzw.util.BitmapUtil;
import com.gardano.yzw.util.CommonUtils;
import com.telratix.lib.YiziApplication;
import com.telratix.lib.util.FileUtils;
import com.telratix.lib.util.Logger;
import com.telratix.lib.widget.HorizontalListView;
import com.telratix.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 荣誉墙-选择相框图片
 */
public class SelectPhotoFrameActivity extends BaseTitleActivity implements View.OnClickListener {
	private RelativeLayout okButtonLayout;
	private TextView okLabel;
	private ImageView frameView;
	private TouchImageView photoView;
	private ImageView rotateButton;
	private HorizontalListView frameList;
	private PhotoLineAdapter frameAdapter;
	private int screenWidth;
	private List<SelectPhotoLine> photoLines = new ArrayList<SelectPhotoLine>();
	private boolean landscape = false;
	/**
	 * Mode values passed to applyOrientation, which treats 1 as landscape and any other value as
	 * portrait.
	 */
	private int orientationLandscape = 1;
	private int orientationPortrait = 2;
	/**
	 * Drawable resource id of the frame currently shown; it starts at ic_frame_1, matching the
	 * entry flagged selected in initViews and the background set in loadPhoto.
	 */
	private int selectedFrame = R.drawable.ic_frame_1;
	/**
	 * Pixel edge lengths taken from the screen size when the activity is constructed: long edges
	 * come from screen width and short edges from screen height, and applyOrientation swaps them
	 * between width and height. On a 1080x1920 screen the frame is 928x672 and the photo area
	 * 712x518 (1080*0.66=712.8 and 1920*0.27=518.4, truncated later by the int casts).
	 */
	double frameLongEdge = YZApplication.getInstance().getScreenSize().x * 0.86;
	double frameShortEdge = YZApplication.getInstance().getScreenSize().y * 0.35;
	double photoLongEdge = YZApplication.getInstance().getScreenSize().x * 0.66;
	double photoShortEdge = YZApplication.getInstance().getScreenSize().y * 0.27;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photoframe);
		screenWidth = YZApplication.getInstance().getScreenSize().x;
		initViews();
		loadPhoto();
	}

	public void initViews() {
		okButtonLayout = (RelativeLayout) findViewById(R.id.rl_buttom_ok);
		okLabel = (TextView) findViewById(R.id.tv_ok);
		frameView = (ImageView) findViewById(R.id.img_frame);
		photoView = (TouchImageView) findViewById(R.id.img_photo_frame);
		rotateButton = (ImageView) findViewById(R.id.img_rotate);
		rotateButton.setOnClickListener(this);
		okButtonLayout.setOnClickListener(this);
		frameList = (HorizontalListView) findViewById(R.id.lv_houlv_view);
		// Eight entries in ic_frame_0..ic_frame_7 order, so a list position indexes photoLines
		// directly; ic_frame_0 acts as "no frame" in applyOrientation.
		SelectPhotoLine line1 = new SelectPhotoLine();
		line1.setPhoto(R.drawable.ic_frame_0);
		photoLines.add(line1);
		SelectPhotoLine _line1 = new SelectPhotoLine();
		_line1.setPhoto(R.drawable.ic_frame_1);
		_line1.setSelect(true);
		photoLines.add(_line1);

		SelectPhotoLine line2 = new SelectPhotoLine();
		line2.setPhoto(R.drawable.ic_frame_2);
		photoLines.add(line2);

		SelectPhotoLine line3 = new SelectPhotoLine();
		line3.setPhoto(R.drawable.ic_frame_3);
		photoLines.add(line3);

		SelectPhotoLine line4 = new SelectPhotoLine();
		line4.setPhoto(R.drawable.ic_frame_4);
		photoLines.add(line4);

		SelectPhotoLine line5 = new SelectPhotoLine();
		line5.setPhoto(R.drawable.ic_frame_5);
		photoLines.add(line5);

		SelectPhotoLine line6 = new SelectPhotoLine();
		line6.setPhoto(R.drawable.ic_frame_6);
		photoLines.add(line6);

		SelectPhotoLine line7 = new SelectPhotoLine();
		line7.setPhoto(R.drawable.ic_frame_7);
		photoLines.add(line7);
		frameAdapter = new PhotoLineAdapter(this, photoLines);
		frameList.setAdapter(frameAdapter);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The frame strip is 14% of the display height tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (wm.getDefaultDisplay().getHeight() * 0.14));
		frameList.setLayoutParams(params);
		frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the tapped frame id, clears the highlight on every holder the adapter
				// tracks, marks the matching line selected and highlights the tapped row, then
				// re-applies the current orientation so the new frame is drawn rotated to fit.
				SelectPhotoLine line = photoLines.get(position);
				selectedFrame = line.getPhoto();
				PhotoLineAdapter.PhotoLineViewHolder selectedHolder = (PhotoLineAdapter.PhotoLineViewHolder) view.getTag();
				// update ui
				for (PhotoLineAdapter.PhotoLineViewHolder holder : frameAdapter.getHolders()) {
					holder.selectIcon.setBackgroundResource(R.color.transparent);
				}
				for (SelectPhotoLine selectLine : frameAdapter.getLines()) {
					// Lines are matched by drawable id, which is distinct for each of the eight
					// entries.
					if (selectLine.getPhoto() == photoLines.get(position).getPhoto()) {
						selectLine.setSelect(true);
						selectedHolder.selectIcon.setBackgroundResource(R.color.green_f1663b);
					} else {
						selectLine.setSelect(false);
					}
				}
				// update selected frame
				if (landscape) {
					applyOrientation(orientationLandscape);
				} else {
					applyOrientation(orientationPortrait);
				}
			}
		});
		// this makes the frameView and its bitmap cached for merge with the touched photo
		frameView.setDrawingCacheEnabled(true);
		photoView.setDrawingCacheEnabled(true);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleRes(R.string.selectphotoframe);
		setTitleBarBackground(R.color.title_honorwall);
		setTitleBarBackground(R.color.title_honorwall);
		setRightTextRes(R.string.str_comfirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns without a result when either view has no cached bitmap, for example
				// before it has been drawn.
				if (frameView.getDrawingCache() == null || photoView.getDrawingCache() == null) {
					return;
				}
				Bitmap bitmap1 = Bitmap.createBitmap(frameView.getDrawingCache());
				Bitmap bitmap2 = Bitmap.createBitmap(photoView.getDrawingCache());
				ViewGroup.LayoutParams params1 = frameView.getLayoutParams();
				ViewGroup.LayoutParams params2 = photoView.getLayoutParams();
				// Offsets that centre the photo inside the frame, from the layout sizes
				// applyOrientation set: frame 928x672 and photo 712x518 give (108, 77); with
				// ic_frame_0 both views are the same size, so both offsets are 0.
				int xDeviation = (params1.width - params2.width) / 2;
				int yDeviation = (params1.height - params2.height) / 2;
				bitmap1 = mergeBitmaps(bitmap1, bitmap2, xDeviation, yDeviation);
				frameView.setDrawingCacheEnabled(false);
				photoView.setDrawingCacheEnabled(false);
				ArrayList<String> mSelectPics = new ArrayList<String>();
				// The file name is fixed, so each confirm overwrites the previous image; the
				// launching intent is reused so the caller reads the same "SelectPictures" key it
				// sent.
				String filePath = CommonUtils.getExternalStoragePath() + "/Kestrel/myPhoto/prizetemp.jpg";
				CommonUtils.saveBitmap(filePath, bitmap1);
				mSelectPics.add(filePath);
				Intent intent = getIntent();
				intent.putStringArrayListExtra("SelectPictures", mSelectPics);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				File imageSource = FileUtils.getFile(YiziApplication.getInstance().getCacheDirPath() + "/myPhoto/temp.jpg", -1);
				SelectPictureBean sBean = new SelectPictureBean();
				sBean.setUrl(imageSource.getPath());
				sBean.setSelect(true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The bottom button returns RESULT_OK with the unchanged launching intent, so the caller
		// gets back its original path rather than a merged image.
		case R.id.rl_buttom_ok:
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			break;
		case R.id.img_rotate:
			// Flips between landscape and portrait and redraws the current frame in the new
			// layout.
			landscape = !landscape;
			if (landscape) {
				applyOrientation(orientationLandscape);
			} else {
				applyOrientation(orientationPortrait);
			}
			break;
		}
	}

	/**
	 * Resizes the frame and photo views for the given orientation and redraws the rotated frame.
	 * 
	 * @param orientation
	 */
	public void applyOrientation(int orientation) {
		// The layout params are changed in place and then set back on the views so they are laid
		// out again. In landscape the frame is long edge by short edge, and in portrait the two
		// are swapped. The photo gets the smaller photo edges except with ic_frame_0, where it
		// fills the whole frame area.
		ViewGroup.LayoutParams layoutParams1 = frameView.getLayoutParams();
		ViewGroup.LayoutParams layoutParams2 = photoView.getLayoutParams();
		int rotateDegree = 180;
		if (orientation == orientationLandscape) {
			layoutParams1.width = (int) frameLongEdge;
			layoutParams1.height = (int) frameShortEdge;
			if(selectedFrame == R.drawable.ic_frame_0){
				layoutParams2.width = (int) frameLongEdge;
				layoutParams2.height = (int) frameShortEdge;
			}else{
				layoutParams2.width = (int) photoLongEdge;
				layoutParams2.height = (int) photoShortEdge;
			}
			rotateDegree = 180;
		} else {
			layoutParams1.width = (int) frameShortEdge;
			layoutParams1.height = (int) frameLongEdge;
			if(selectedFrame == R.drawable.ic_frame_0){
				layoutParams2.width = (int) frameShortEdge;
				layoutParams2.height = (int) frameLongEdge;
			}else{
				layoutParams2.width = (int) photoShortEdge;
				layoutParams2.height = (int) photoLongEdge;
			}
			rotateDegree = 90;
		}
		frameView.setLayoutParams(layoutParams1);
		photoView.setLayoutParams(layoutParams2);
		// The frame is decoded from resources on every call and then rotated: 180 degrees in
		// landscape, 90 in portrait.
		Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), selectedFrame);
		Bitmap rotatedBitmap = rotateBitmap(rotateDegree, originBitmap);
		Drawable bitmap = new BitmapDrawable(getResources(), rotatedBitmap);
		// setBackground needs API 16; older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16){
			frameView.setBackground(bitmap);
		}else{
			frameView.setBackgroundDrawable(bitmap);
		}
		// With ic_frame_0 the rotated frame is replaced by a transparent background, so only the
		// photo shows.
		if(selectedFrame == R.drawable.ic_frame_0){
			frameView.setBackgroundResource(R.color.transparent);
		}
	}

	public void loadPhoto() {
		// get photo from input, scale it if necessary
		ArrayList<String> mphotos = getIntent().getStringArrayListExtra("SelectPictures");
		if (mphotos != null && mphotos.size() > 0) {
			Uri photos = Uri.parse(mphotos.get(0));
			File file = new File(photos.toString());
			String filePath = file.getPath();
			Logger.d("-=============filepath = " + filePath);
			Bitmap bitmap = null;
			// Files over 1048576 bytes (1 MB) go through BitmapUtil.compressImage and are decoded
			// from the path it returns.
			if (file.length() > 1048576) {
				String newFile = BitmapUtil.compressImage(this, file.getPath());
				bitmap = BitmapFactory.decodeFile(newFile);
			} else {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
			// An undecodable file leaves the views at their layout defaults, with no orientation
			// applied.
			if (bitmap == null) {
				return;
			}
			// get the dimension of input bitmap
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// A square image counts as portrait; this flag also sets the starting state the rotate
			// button toggles from.
			if (width > height) {
				landscape = true;
			}
			photoView.setImageBitmap(bitmap);
			photoView.setScaleType(ImageView.ScaleType.MATRIX);
			// set frame to default value 1
			frameView.setBackgroundResource(R.drawable.ic_frame_1);
			if (landscape) {
				// Both axes use the same factor, so the longer side of the image becomes
				// frameLongEdge while keeping its aspect: a 4000x3000 photo with frameLongEdge
				// 928.8 gets 0.2322 and becomes about 928x696.
				float scaleX = (float) (frameLongEdge / width);
				float scaleY = (float) (frameLongEdge / width);
				applyOrientation(orientationLandscape);
				scalePhoto(scaleX, scaleY, bitmap);
			} else {
				float scaleX = (float) (frameLongEdge / height);
				float scaleY = (float) (frameLongEdge / height);
				applyOrientation(orientationPortrait);
				scalePhoto(scaleX, scaleY, bitmap);
			}
		}
	}

	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The matrix rotates about the origin, and createBitmap sizes the result to the rotated
		// bounds, so a 90-degree turn swaps width and height; filtering smooths the resampling.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * scale photo
	 * 
	 * @param scalerX
	 * @param scalerY
	 * @param bitmap
	 */
	public void scalePhoto(float scalerX, float scalerY, Bitmap bitmap) {
		// Replaces the photo view's image with a scaled copy; loadPhoto set the MATRIX scale type
		// before this call.
		Matrix matrix = new Matrix();
		matrix.setScale(scalerX, scalerY);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		photoView.setImageBitmap(resizedBitmap);
	}

	/**
	 * merge two bitmaps, and deviate the bottom layer
	 * 
	 * @param bitmap1
	 *            top/over layer
	 * @param bitmap2
	 *            bottom layer
	 * @param xDeviation
	 *            bottom layer deviation from top layer
	 * @param yDeviation
	 *            bottom layer deviation from top layer
	 * @return merged bitmap
	 */
	public Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, int xDeviation, int yDeviation) {
		// The output takes the frame bitmap's size. The photo is drawn first at the offset, so the
		// frame drawn over it covers it wherever the frame is opaque, and any part of the photo
		// outside the frame bounds is clipped.
		Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bitmap2, xDeviation, yDeviation, null);
		canvas.drawBitmap(bitmap1, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list shared with frameAdapter.
		if (photoLines != null) {
			photoLines.clear();
		}
	}

}
