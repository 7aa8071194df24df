/*
 * SurfaceView that starts the camera preview when its surface is created and restarts it when the
 * surface changes. The owning screen supplies the camera, typically from getCameraInstance. Each
 * callback does nothing when that camera is null.
 */
package org.syvotra.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：在SurfaceView上显示相机画面；相机为null（未能打开）时只显示一块空白
 * 相机由使用它的界面打开和释放
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = CameraPreview.class.getCanonicalName();
	private final Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		// The preview starts from the callback, once the surface exists, because setPreviewDisplay
		// needs a ready surface.
		getHolder().addCallback(this);
	}

	/**
	 * 打开相机，被占用或没有相机时返回null
	 */
	public static Camera getCameraInstance() {
		try {
			// Camera.open throws when the camera is in use; the catch turns that into null.
			return Camera.open();
		} catch (Exception e) {
			Log.d(TAG, "Open Camera failed!");
			return null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null && holder.getSurface() != null) {
			// The preview is stopped before the display is set again for the changed surface.
			mCamera.stopPreview();
			startPreview(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			// 竖屏使用，画面转90度（拍得的照片也由各界面转90度显示）
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "Camera preview failed: " + e.getMessage());
		}
	}
}
