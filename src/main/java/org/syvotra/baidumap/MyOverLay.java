/*
 * ItemizedOverlay for OverlayItem markers; it passes the default marker and map view to the
 * superclass and adds no behaviour.
 */
package org.syvotra.baidumap;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 标记图层：通行证申请所标的各点
 */
public class MyOverLay extends ItemizedOverlay<OverlayItem> {

	public MyOverLay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}
}
