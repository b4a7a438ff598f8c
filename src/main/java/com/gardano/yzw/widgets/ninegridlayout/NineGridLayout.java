/*
 * Lays out a list of image URLs as a grid of up to three columns and leaves image loading,
 * single-image display and tap handling to a subclass. No child views are built until the first
 * onLayout, because the cell size comes from the laid-out width; after that, setUrlList rebuilds
 * them at once. refreshViews sets this view's own height through its LayoutParams, creates a
 * PhotoView for each URL and places each child directly with layout(). When showAll is off and
 * there are more than nine URLs, the ninth cell gets a translucent "+N" overlay and the remaining
 * URLs are not shown.
 */
package com.gardano.yzw.widgets.ninegridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.Styleable;
import com.gardano.yzw.yzq.bigimage.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public abstract class NineGridLayout extends ViewGroup {


	/**
	 * Gap in pixels between cells, taken from styleable index 0 by the XML constructor, with a
	 * default of 3.
	 */
	private float spacing = 3;
	private int rowCount, columnCount,itemSize;
	private List<String> urlList = new ArrayList<>();
	private int layoutWidth;
	private boolean showAll = false;
	protected Context context;
	/**
	 * Holds back refreshViews until onLayout has given a real width to compute itemSize from.
	 */
	private boolean firstLayout = true;
	public NineGridLayout(Context context) {
		super(context);
		initialize(context);
	}

	public NineGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.Attrs.NineGridLayout);
		spacing = a.getDimension(0, 3);
		a.recycle();
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		// urlList is still empty here, so the view starts out GONE until setUrlList supplies URLs.
		if (getListSize(urlList) == 0) {
			setVisibility(GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are placed by hand with layout() in refreshViews, so no child measuring is
		// done.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutWidth = r - l;
		// Three cells share the width minus two gaps; for a width of 1000 and spacing 3, (1000 -
		// 6) / 3 gives 331.
		itemSize = (int) ((layoutWidth - spacing * 2) / 3);
		if (firstLayout) {
			refreshViews();
			firstLayout = false;
		}
	}

	public void setSpacing(float space) {
		this.spacing = space;
	}

	public void setIsShowAll(boolean isShowAll) {
		this.showAll = isShowAll;
	}

	public void setUrlList(List<String> mUrlList) {
		// A null or empty list only hides the view and leaves the previous urlList contents in
		// place.
		if (getListSize(mUrlList) == 0) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			urlList.clear();
			urlList.addAll(mUrlList);
			// Before the first layout the URLs are only stored, and onLayout builds the views
			// later.
			if (!firstLayout) {
				refreshViews();
			}
		}
	}

	public void refreshViews() {
		removeAllViews();
		int length = getListSize(urlList);
		if(length>0){
			setVisibility(VISIBLE);
		}else {
			setVisibility(GONE);
		}
		// A single image takes itemSize as this view's height, and the subclass's displayImage
		// decides whether it is also placed in cell 0 and loaded through addImageView or added as
		// it is.
		if (length == 1) {
			String url = urlList.get(0);
			RatioImageView imageView = createImageView(0, url);
			ViewGroup.LayoutParams imageParams = getLayoutParams();
			imageParams.height = itemSize;
			setLayoutParams(imageParams);
			imageView.layout(0, 0, itemSize, itemSize);
			if (displayImage(imageView, url, layoutWidth)) {
				addImageView(imageView, 0, urlList.get(0), false);
			} else {
				addView(imageView);
			}
		} else {
			calcGridSize(length);
			updateLayoutHeight();
			for (int i = 0; i < length; i++) {
				String url = urlList.get(i);
				// Collapsed mode: indexes 0 to 7 are shown plainly, and index 8 carries the
				// overlay and ends the loop only when more than nine URLs exist.
				if (!showAll) {
					if (i < 8) {
						addImageView(createImageView(i, url), i, url, false);
					} else {
						if (length > 9) {
							addImageView(createImageView(i, url), i, url, true);
							break;
						} else {
							addImageView(createImageView(i, url), i, url, false);
						}
					}
				} else {
					addImageView(createImageView(i, url), i, url, false);
				}
			}
		}
	}

	private void updateLayoutHeight() {
		// Rows of cells plus the gaps between them; 3 rows of 331 with spacing 3 give 993 + 6 =
		// 999.
		int newHeight = (int) ((itemSize) * (rowCount) + spacing * (rowCount - 1));
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = newHeight;
		setLayoutParams(params);
	}

	private RatioImageView createImageView(final int position, final String url) {
		// Each cell is a PhotoView, which the subclass casts back to reach its info on click.
		RatioImageView imageView = new PhotoView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives this layout's own urlList, not a copy.
				openPhotoViewer(v, position, url, urlList);
			}
		});
		return imageView;
	}

	private void addImageView(RatioImageView imageView, int i, String url, boolean isShowNum) {
		int itemWidth = (int) ((layoutWidth - spacing * 2) / 3);
		int[] position = getPosition(i);
		// Column and row are scaled by cell size plus gap; row 1, column 2 with a 331 cell and
		// spacing 3 starts at left 668, top 334.
		int left = (int) ((itemWidth + spacing) * position[1]);
		int top = (int) ((itemWidth + spacing) * position[0]);
		int right = left + itemWidth;
		int bottom = top + itemWidth;

		imageView.layout(left, top, right, bottom);
		addView(imageView);
		if (isShowNum) {
			// Count of URLs beyond the nine cells; 12 URLs show "+3".
			int num = getListSize(urlList) - 9;
			if (num > 0) {
				TextView textView = new TextView(context);
				textView.setText("+" + String.valueOf(num));
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(30);
				// Top padding is half the cell minus the height of the 30sp text.
				textView.setPadding(0, itemWidth / 2 - measureTextHeight(textView.getTextSize()), 0, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(Color.BLACK);
				// An alpha of 120 out of 255 lets the image show through the dark overlay.
				textView.getBackground().setAlpha(120);
				textView.layout(left, top, right, bottom);
				addView(textView);
			}
		}
		loadImage(imageView, url);
	}

	/**
	 * Finds the row and column of a row-major index, e.g. index 3 in a 2x2 grid gives {1, 1}; an
	 * index outside the grid yields {0, 0}.
	 */
	private int[] getPosition(int index) {
		int[] position = new int[2];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				if ((i * columnCount + j) == index) {
					position[0] = i;
					position[1] = j;
					break;
				}
			}
		}
		return position;
	}

	protected abstract void openPhotoViewer(View v, int position, String url, List<String> urlList);

	protected abstract void loadImage(RatioImageView iv, String url);

	/**
	 * @return true you should additionally use addImageView to display image, otherwise don't add again.
     */
	protected abstract boolean displayImage(RatioImageView iv, String url, int itemSize);

	/**
	 * One to three URLs fill one row; 4 makes a 2x2 grid; 5 or 6 make 2 rows of 3; seven or more
	 * use 3 columns with 3 rows when collapsed, or enough rows for all (10 gives 4) when showAll
	 * is set.
	 */
	private void calcGridSize(int length) {
		if (length <= 3) {
			rowCount = 1;
			columnCount = length;
		} else if (length <= 6) {
			rowCount = 2;
			columnCount = 3;
			if (length == 4) {
				columnCount = 2;
			}
		} else {
			columnCount = 3;
			if (showAll) {
				rowCount = length / 3;
				if (length % 3 > 0) {
					rowCount++;
				}
			} else {
				rowCount = 3;
			}
		}
	}


	/**
	 * Lets a subclass give a single image a fixed size, stretched with FIT_XY, and makes this
	 * layout exactly that tall.
	 */
	protected void setImageSize(RatioImageView imageView, int width, int height) {
		LayoutParams params = new LayoutParams(width, height);
		imageView.setLayoutParams(params);
		imageView.layout(0, 0, width, height);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams imageParams = getLayoutParams();
		imageParams.height = height;
		setLayoutParams(imageParams);
	}

	/**
	 * Treats a null list as empty.
	 */
	private int getListSize(List<String> list) {
		if (list == null || list.size() == 0) {
			return 0;
		}
		return list.size();
	}

	private int measureTextHeight(float fontSize) {
		Paint p = new Paint();
		p.setTextSize(fontSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Full line height from ascent to descent, rounded up to whole pixels.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
