/*
 * Image view that shows the whole image fitted to the display area and lets one finger drag it and
 * two fingers zoom it up to four times the fitted size. Every change of bitmap, view size or
 * screen limit calls fit(), which rebuilds mMatrix from scratch and records minScale. Touch events
 * switch mode between NONE, DRAG and ZOOM, and apply post-translations or post-scales to mMatrix.
 * After every move keepInside() corrects the position.
 */
package org.syvotra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、可缩放的图片：单指拖动，双指缩放；图片先整张适应显示区域，
 * 最多放大4倍，移动范围限于视图与给定屏幕大小（setScreen_W/H）之内
 */
public class DragImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	/**
	 * Gesture state: a first finger starts DRAG, a second finger switches to ZOOM, and any other
	 * action resets to NONE.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Activity mActivity;	//所在的界面
	private int screen_W, screen_H;	//可用的屏幕宽高（去掉状态栏）
	private final Matrix mMatrix = new Matrix();
	/**
	 * The fitted scale; zooming is held between minScale and MAX_ZOOM times minScale.
	 */
	private float minScale = 1f;	//适应显示区域时的比例
	private int mode = NONE;
	private float lastX, lastY, lastDist;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fit();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	//显示区域：视图大小，但不超出屏幕
	private float areaW() {
		// A screen size of 0 means no limit. For example, a view 1080 wide with screen_W 720 gives
		// an area 720 wide.
		return screen_W > 0 ? Math.min(getWidth(), screen_W) : getWidth();
	}

	private float areaH() {
		return screen_H > 0 ? Math.min(getHeight(), screen_H) : getHeight();
	}

	//整张图片居中适应显示区域
	private void fit() {
		Drawable d = getDrawable();
		// Does nothing until there is a drawable and both sizes are positive; the setters and
		// onSizeChanged call it again later.
		if (d == null || areaW() <= 0 || areaH() <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		// Example: an area of 720×1200 and an image of 1440×1200 give min(0.5, 1.0) = 0.5, so the
		// image is shown at 720×600 and shifted down by (1200-600)/2 = 300.
		minScale = Math.min(areaW() / d.getIntrinsicWidth(), areaH() / d.getIntrinsicHeight());
		mMatrix.setScale(minScale, minScale);
		mMatrix.postTranslate((areaW() - d.getIntrinsicWidth() * minScale) / 2,
				(areaH() - d.getIntrinsicHeight() * minScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable d = getDrawable();
		if (d == null)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a zoom; more fingers do not reset the baseline
			// distance.
			if (event.getPointerCount() == 2) {
				mode = ZOOM;
				lastDist = distance(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() >= 2) {
				float dist = distance(event);
				if (lastDist > 0 && dist > 0) {
					float[] v = new float[9];
					mMatrix.getValues(v);
					// The new scale is the current scale times the finger-distance ratio, clamped.
					// Example: minScale 0.5, current 1.8, ratio 1.25 gives 2.25, clamped to 2.0,
					// so f = 2/1.8 ≈ 1.11.
					float scale = Math.max(minScale, Math.min(v[Matrix.MSCALE_X] * dist / lastDist, minScale * MAX_ZOOM));
					float f = scale / v[Matrix.MSCALE_X];
					// Scaling around the midpoint of the two fingers keeps that point fixed on
					// screen.
					mMatrix.postScale(f, f, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				// Stored even when no scale was applied, so the next ratio is measured from this
				// move.
				lastDist = dist;
			} else if (mode == DRAG) {
				mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			// Applied after every move, whether it was a drag or a zoom.
			keepInside(d);
			break;
		default:	//抬起手指后需重新按下才继续拖动
			mode = NONE;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	//小于显示区域的一边留在区域内，大于的一边不露出空白
	private void keepInside(Drawable d) {
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		mMatrix.postTranslate(shift(r.left, r.right, areaW()), shift(r.top, r.bottom, areaH()));
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, float area) {
		// Along a side that fits the area, the image must stay inside it; along a larger side, its
		// edges must cover the area. Example with area 720: a wide image with start 20 moves by
		// -20, and one with end 700 moves by +20.
		boolean small = end - start <= area;
		if (small ? start < 0 : start > 0)
			return -start;
		if (small ? end > area : end < area)
			return area - end;
		return 0;
	}
}
