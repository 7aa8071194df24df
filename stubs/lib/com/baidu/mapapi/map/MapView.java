// Stand-in for the Baidu map SDK's MapView: no tiles; it keeps its centre, zoom and overlays, maps
// pixels to points around its centre (Web Mercator's 256-pixel world at the zoom, without the
// latitude stretch), and a one-finger drag moves the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	/** The SDK's starting view: Beijing at zoom 12. */
	GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	float mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private MKMapViewListener mListener;
	private float mLastX, mLastY;
	private boolean mMoved;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	/** Millionths of a degree per pixel at the current zoom. */
	private double e6PerPixel() {
		return 360e6 / (256 * Math.pow(2, mZoom));
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				double scale = e6PerPixel();
				return new GeoPoint((int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2) * scale),
						(int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2) * scale));
			}
		};
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** No zoom buttons are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mListener = listener;
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("map_lat", mCenter.getLatitudeE6());
		state.putInt("map_lon", mCenter.getLongitudeE6());
		state.putFloat("map_zoom", mZoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey("map_lat"))
			mCenter = new GeoPoint(state.getInt("map_lat"), state.getInt("map_lon"));
		mZoom = state.getFloat("map_zoom", mZoom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// the map follows the finger: the centre moves the other way
			double scale = e6PerPixel();
			mCenter = new GeoPoint((int) Math.round(mCenter.getLatitudeE6() + (event.getY() - mLastY) * scale),
					(int) Math.round(mCenter.getLongitudeE6() - (event.getX() - mLastX) * scale));
			mMoved = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (mMoved && mListener != null)
				mListener.onMapMoveFinish();
			break;
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
