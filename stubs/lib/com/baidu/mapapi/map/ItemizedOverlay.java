// Stand-in for the Baidu map SDK's ItemizedOverlay: an overlay that keeps its items and default marker.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected final Drawable mDefaultMarker;
	protected final MapView mMapView;
	protected final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(List<Item> items) {
		mItems.addAll(items);
	}
}
