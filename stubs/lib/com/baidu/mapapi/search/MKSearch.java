// Stand-in for the Baidu search SDK's MKSearch: reverse geocoding answers, on the main looper as the
// SDK does, an address text made from the point.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		final MKSearchListener listener = mListener;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = new MKAddrInfo();
				info.strAddr = String.format(Locale.US, "位置(%.6f,%.6f)",
						point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
