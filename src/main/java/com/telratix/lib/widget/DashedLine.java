/*
 * Draws one horizontal dashed line across the view's measured width, in the color read from the
 * lineColor attribute (opaque black if unset). The constructor builds the paint and dash effect
 * once, and onDraw traces the line and strokes it.
 */
package com.telratix.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.telratix.lib.AppResources;
import com.telratix.lib.util.DensityUtils;

/**
 * 绘制虚线
 * 
 * 使用例子：
 * 
 * 		<com.telratix.lib.widget.DashedLine
 *			android:layout_width="match_parent"
 *			android:layout_height="1dp"
 *			android:layout_marginLeft="16dp"
 *			app:lineColor="@color/divider" />
 * 
 */
public class DashedLine extends View {
	
	//画笔
	private Paint paint = null;
	//空心路径
	private Path path = null;
	//路径效果
	private PathEffect effects = null;
	
	/**
	 * 从布局文件实例化控件时会调用此方法
	 * @param context 上下文 
	 * @param attrs AttributeSet,配置属性的集合,
	 */
	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		//读取属性集
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.dashedline);
		//读取颜色 默认为black
		int lineColor = typedArray.getColor(AppResources.Styleable.dashedline_lineColor, 0xff000000);
		//回收
		typedArray.recycle();
		paint = new Paint();
		path = new Path();			
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(lineColor);
		paint.setAntiAlias(true); // 设置画笔为抗锯齿
		// The 2dp stroke is converted to pixels, so the line keeps the same thickness on screens
		// of any density.
		paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0F));
		// Pairs of on/off lengths: a 10dp dash, then a 2dp gap, given twice.
		float[] array = { 
			DensityUtils.dp2px(getContext(), 10.0F),
			DensityUtils.dp2px(getContext(), 2.0F), 
			DensityUtils.dp2px(getContext(), 10.0F),
			DensityUtils.dp2px(getContext(), 2.0F) };
		// The 10dp phase offsets the start into the pattern by one full dash, so drawing begins at
		// the 2dp gap.
		effects = new DashPathEffect(array, DensityUtils.dp2px(getContext(), 10.0F));		
	}
	
	public DashedLine(Context context) {
		this(context, null);
	}
	
	/**
	 * 在自定义View中实现绘制的过程
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		path.moveTo(0, 0);		
		// The line runs along y = 0 from the left edge to the measured width, whatever the view's
		// height.
		path.lineTo(getMeasuredWidth(), 0);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}
}
