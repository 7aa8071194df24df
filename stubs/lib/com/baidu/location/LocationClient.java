// Stand-in for the Baidu location SDK's LocationClient: no device; it reports a fixed position (a
// test may change it) as a network fix, on the main looper, when started, on each requestLocation()
// and every scan span (1 s or more) while started. The address is a text made from the point.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	/** The position every client reports (Binzhou). */
	public static double latitude = 37.383, longitude = 117.971;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			report();
			if (mOption.scanSpan >= 1000)
				mMain.postDelayed(this, mOption.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted)
			return;
		mStarted = true;
		mMain.post(mScan);
	}

	public void stop() {
		mStarted = false;
		mMain.removeCallbacks(mScan);
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted)
			return 1;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private void report() {
		if (!mStarted)
			return;
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = latitude;
		location.longitude = longitude;
		location.radius = 30;
		if (mOption.needAddress)
			location.addrStr = String.format(Locale.US, "位置(%.6f,%.6f)", latitude, longitude);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
			listener.onReceiveLocation(location);
	}
}
