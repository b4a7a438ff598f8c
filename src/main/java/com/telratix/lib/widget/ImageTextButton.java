/*
 * Builds an icon-and-title button from an inflated layout, styled by custom XML attributes. The
 * three-argument constructor does all the work: it reads each attribute with a fallback, applies
 * it to the inflated child views, and only then attaches the inflated layout as its one child.
 */
package com.telratix.lib.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratix.lib.AppResources;

/**
 * 图标加文字的按钮
 * 
 * 通过自定义属性设置方向、文字、背景(backgroundRes)与图标(imageIcon),
 * backgroundRes与imageIcon为引用类型的属性,设置时需用“＠”引用资源。
 * 
 */
public class ImageTextButton extends LinearLayout {

	/**
	 * The other fields keep the resolved attribute values after construction.
	 */
	private final Context context;	
	private int orientation;
	private int textResId;
	private int textSize;
	private int textColor;
	private int backgroundResId;
	private int imageResId;
	
	public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	/**
	 * 从布局文件实例化控件时会调用此方法
	 * @param context 上下文 
	 * @param attrs AttributeSet,配置属性的集合 <br/>
	 */
    @SuppressLint("InflateParams")
    @TargetApi(23)
    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //把item.xml设置成这个自定义控件。
        View rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.myyizi_item, null);
        //获取view中的控件
        ImageView iView = (ImageView) rootView.findViewById(AppResources.IdRes.mii_iv_icon);
        TextView tView = (TextView) rootView.findViewById(AppResources.IdRes.mii_tv_title);
        LinearLayout iLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.mii_layout);
        //读取属性集 从attrs获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.ImageTextButton, 0, 0);
        if (typedArray != null) {
        	// Any exception here is logged and swallowed. Because addView is the last step, a
        	// failure leaves this layout without its inflated content, while the finally block
        	// still recycles the TypedArray.
        	try {
				//进行图标按钮的设置
				//1	值为1时水平,否则垂直  默认为垂直
	        	orientation = typedArray.getInt(AppResources.Styleable.ImageTextButton_oriental, 0);
	        	// A value of 1 gives horizontal. The default 0, or any other value, gives
	        	// vertical. This orients the outer layout that holds the inflated view.
	        	setOrientation(orientation != 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	        	//2 文字 获取type为id或者string的单个值,
	        	textResId = typedArray.getResourceId(AppResources.Styleable.ImageTextButton_text, AppResources.StringRes.imagetextbutton_text_default);
	        	tView.setText(textResId);
	        	//3 文字尺寸
	        	//第二个参数是Dimension类型
	        	textSize = typedArray.getDimensionPixelSize(AppResources.Styleable.ImageTextButton_textsize, getResources().getDimensionPixelSize(AppResources.DimenRes.font_size_sixteen));
	        	//4 文字颜色 按API版本读取默认颜色
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        		// From API 23 the two-argument getColor with a null theme is used. Older
	        		// versions use the one-argument form.
	        		textColor = typedArray.getColor(AppResources.Styleable.ImageTextButton_textcolor, getResources().getColor(android.R.color.black,null));
	        	} else {
	        		textColor = typedArray.getColor(AppResources.Styleable.ImageTextButton_textcolor, getResources().getColor(android.R.color.black));
	        	}
	        	// The size is in raw pixels because getDimensionPixelSize has already converted
	        	// the dimension, so it is not scaled again.
	        	tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	        	tView.setTextColor(textColor);
	        	
	        	//5 背景
	        	backgroundResId  = typedArray.getResourceId(AppResources.Styleable.ImageTextButton_backgroundRes, 0);
	        	// getResourceId returns the default 0 when backgroundRes is absent, which selects
	        	// the built-in selector background.
	        	iLayout.setBackgroundResource(backgroundResId > 0 ? backgroundResId : AppResources.DrawableRes.selector_bg_itemicon);
	        	//6 获得图片
	        	imageResId = typedArray.getResourceId(AppResources.Styleable.ImageTextButton_imageIcon, 0);
	        	// The same rule applies here: with no imageIcon, the logo drawable is shown.
	        	iView.setImageResource(imageResId > 0 ? imageResId : AppResources.DrawableRes.logo);
	        	addView(rootView);
			} catch (Exception e) {
				Log.e("imagetextbutton", "Error while creating the view ImageTextButton: ", e);
			} finally {
				typedArray.recycle();
			}
        }
    }
    
}
