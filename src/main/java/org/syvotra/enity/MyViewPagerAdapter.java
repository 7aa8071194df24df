/*
 * PagerAdapter over a fixed list of ready-made views. Each view is added to the container when the
 * pager instantiates its page and removed when the pager destroys it. The view object itself
 * serves as the page key.
 */
package org.syvotra.enity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager的适配器：每页是列表中的一个视图（应用页的各个菜单网格）
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private final ArrayList<? extends View> mPages;

	public MyViewPagerAdapter(Context context, ArrayList<? extends View> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same page is
		// instantiated again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the key.
		return view == object;
	}
}
