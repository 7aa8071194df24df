// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView.
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/** The zoom level is kept within the SDK's 3..19. */
	public float setZoom(float zoom) {
		mMapView.mZoom = Math.max(3, Math.min(19, zoom));
		mMapView.invalidate();
		return mMapView.mZoom;
	}

	/** Moves at once; the message is sent when the move is done, as after an animation. */
	public void animateTo(GeoPoint point, Message message) {
		setCenter(point);
		if (message != null)
			message.sendToTarget();
	}
}
