/*
 * Small static helpers: a short toast, {n}-placeholder formatting and a test for CJK ideographs
 * anywhere in a text.
 */
package org.syvotra.utils;

import android.content.Context;
import android.widget.Toast;

public class SyvotraHelp {

	public static void alert(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 以{0}、{1}……占位的格式化，每个参数按String.valueOf原样填入
	 */
	public static String Format(String pattern, Object... args) {
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			// Indexes are replaced one after another, so Format("{0}-{1}", 1, null) gives
			// "1-null", and a placeholder with no argument stays as written.
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean checkIncludeChinese(String text) {
		return text.matches(".*[\\u4e00-\\u9fa5].*");
	}
}
