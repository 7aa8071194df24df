/*
 * DisplayImage first checks an in-memory cache keyed by URL. On a miss it clears the view and
 * queues a download on a pool shared by all instances. The download is decoded with power-of-two
 * sampling against the configured width, cached, and posted to the main thread. mViewUrls records
 * the last URL asked for each view, and the posted task checks it so a recycled view shows only
 * its latest image. Failed downloads are not cached, so the next call retries.
 */
package org.syvotra.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台下载，按给定宽度缩小，存入内存缓存，在主线程显示
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	/**
	 * A value of 0 or less turns downsampling off.
	 */
	private final int mDisplayWidth;
	/**
	 * Entries stay until clearCache is called.
	 */
	private final Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/** 每个ImageView最后要显示的地址，复用的列表项不会显示旧图片 */
	private final Map<ImageView, String> mViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Static, so every ImageLoader instance shares these three worker threads.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, int displayWidth) {
		mDisplayWidth = displayWidth;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check so a still-pending download for an older URL cannot
		// overwrite this view.
		mViewUrls.put(imageView, url);
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Blanking avoids showing a recycled row's old picture while the new one loads.
		imageView.setImageDrawable(null);
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				// Cached even if the view has moved on, so the URL is ready the next time it is
				// asked for.
				mMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view is updated only if it still wants this URL when the task runs
						// on the main thread.
						if (url.equals(mViewUrls.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Status codes from 300 up return null, and so nothing is cached.
			if (conn.getResponseCode() >= 300)
				return null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					bytes.write(buf, 0, n);
			}
			byte[] data = bytes.toByteArray();
			// 先读尺寸，按显示宽度取2的幂次抽样
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the size fields are filled and no pixels are
			// allocated.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles while half the sampled width still covers the target: for a 2000-pixel image
			// and width 480, 1000 and 500 pass, 250 fails, so the sample is 4 and the decoded
			// width is 500.
			while (mDisplayWidth > 0 && options.outWidth / (sample * 2) >= mDisplayWidth)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			// Exceptions become null, the same result as an image that decodeByteArray cannot
			// decode.
			Log.d(TAG, "load " + url + ": " + e);
			return null;
		}
	}

	public void clearCache() {
		mMemoryCache.clear();
	}
}
