/*
 * Window helper for activities.
 */
package org.syvotra.utils;

import android.app.Activity;
import android.view.Window;

public class ActivityUtils {

	/**
	 * 去掉标题栏，须在setContentView之前调用
	 */
	public static void requestNotTitleBar(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
