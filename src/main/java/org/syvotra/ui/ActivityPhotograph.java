/*
 * Sets the title and category extras before the parent's onCreate reads them. It does so only when
 * the launching intent has no iconType, so explicit extras are kept.
 */
package org.syvotra.ui;

import android.os.Bundle;

/**
 * 一键报障：举报页和应用菜单不带参数打开的随手拍，标题“一键报障”，类别"2"（设施报障）
 */
public class ActivityPhotograph extends CopyOfActivityPhotograph {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("iconType") == null) {
			getIntent().putExtra("titleName", "一键报障");
			getIntent().putExtra("iconType", "2");
		}
		super.onCreate(savedInstanceState);
	}
}
