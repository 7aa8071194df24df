/*
 * An ImageView that measures itself as a square and center-crops its picture.
 */
package org.syvotra.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片控件：高度等于宽度，图片居中裁剪显示（事故照片网格使用）
 */
public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context) {
		this(context, null);
	}

	public SquareCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width chosen by the parent's spec is reused as the height, so any height the layout
		// asks for is overridden.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
