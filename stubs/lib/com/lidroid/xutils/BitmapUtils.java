// Stand-in for xUtils 2's BitmapUtils: display(...) downloads the picture with HttpURLConnection (so
// the JVM's proxy settings apply) on a background thread, decodes it within the config's size and
// sets it on the view on the main looper, as the library's default load callback does. No cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/** The app passes no load callback (null): the picture is set on the view. */
	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config, Object callBack) {
		Thread t = new Thread(() -> {
			try {
				byte[] data;
				try (InputStream in = new URL(HttpUtils.encode(uri)).openConnection().getInputStream()) {
					data = in.readAllBytes();
				}
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, o);
				BitmapSize max = config.getBitmapMaxSize();
				o.inSampleSize = 1;
				while (max != null && (o.outWidth / o.inSampleSize > max.getWidth() || o.outHeight / o.inSampleSize > max.getHeight()))
					o.inSampleSize *= 2;
				o.inJustDecodeBounds = false;
				o.inPreferredConfig = config.getBitmapConfig();
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o);
				if (bitmap != null)
					MAIN.post(() -> {
						if (container instanceof ImageView)
							((ImageView) container).setImageBitmap(bitmap);
						else
							container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
					});
			} catch (Exception e) {
				Log.d("BitmapUtils", uri + ": " + e);
			}
		}, "xutils-bitmap");
		t.setDaemon(true);
		t.start();
	}
}
