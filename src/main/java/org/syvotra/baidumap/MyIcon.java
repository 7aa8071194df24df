/*
 * Full-size view that draws a marker bitmap at its centre. The bitmap is decoded into a static
 * field each time a view is constructed. Each onDraw leaves the drawn position in the public
 * static w and h.
 */
package org.syvotra.baidumap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import org.syvotra.R;

/**
 * 中心图标：针尖对准窗口中心（即地图中心），MyIcon2按它的高度偏移显示
 */
public class MyIcon extends View {
	static Bitmap mBitmap;
	public static int w, h;

	public MyIcon(Context context) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//水平居中，图标下边缘在中心
		w = getWidth() / 2 - mBitmap.getWidth() / 2;
		// Subtracting the full height puts the bitmap's tip at the centre: a 1080x1920 view and a
		// 60x80 bitmap give w=510 and h=880.
		h = getHeight() / 2 - mBitmap.getHeight();
		canvas.drawBitmap(mBitmap, w, h, null);
	}
}
