/*
 * Baidu MapView subclass that reports the map centre to ActivityCommand.getPosition each time a
 * gesture ends.
 */
package org.syvotra.baidumap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;

import org.syvotra.ui.ActivityCommand;

/**
 * 通行证申请的地图：拖动结束后取中心图标（MyIcon）下的点，交给ActivityCommand反查地址
 * 地图铺满窗口内容，MyIcon画在窗口中心，所以该点就是地图中心
 */
public class MyMap extends MapView {

	public MyMap(Context context) {
		super(context);
	}

	public MyMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The map handles the gesture first, so the centre read on ACTION_UP already reflects the
		// drag.
		boolean handled = super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Fires on every final finger lift, including taps that did not move the map.
			ActivityCommand.getPosition(getMapCenter());
		}
		return handled;
	}
}
