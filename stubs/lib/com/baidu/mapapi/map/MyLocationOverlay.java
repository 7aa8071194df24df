// Stand-in for the Baidu map SDK's MyLocationOverlay: the overlay that keeps the user's position.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	protected final MapView mMapView;
	protected LocationData mData;
	protected boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void enableCompass() {
		mCompass = true;
	}
}
