package org.syvotra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.syvotra.AccidentQueryTrafficIdActivity;
import org.syvotra.R;
import org.syvotra.SettingActivity;
import org.syvotra.XxxContinueActivity;

/**
 * 应用主界面：ViewPager加底部标签，各二级界面都回到这里
 */
public class AppsViewPagerActivity extends FragmentActivity {

	private ViewPager mViewPager;
	private LinearLayout mTabs;
	private final ArrayList<Fragment> mPages = new ArrayList<Fragment>();
	/** “更多”页的菜单名称和对应界面 */
	final ArrayList<String> mMoreNames = new ArrayList<String>();
	final ArrayList<Intent> mMoreIntents = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs);
		mViewPager = (ViewPager) findViewById(R.id.containertabcontent);
		mTabs = (LinearLayout) findViewById(android.R.id.tabs);

		addPage(new MoreFragment(), R.layout.more_tab_layout);
		addMoreEntries();

		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mPages.get(position);
			}

			@Override
			public int getCount() {
				return mPages.size();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
	}

	private void addPage(Fragment page, int tabLayout) {
		final int index = mPages.size();
		mPages.add(page);
		View tab = getLayoutInflater().inflate(tabLayout, mTabs, false);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(index);
			}
		});
		mTabs.addView(tab);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * “更多”页的菜单：其他入口不能到达的一级界面；警员（auth为3）进入警用界面
	 */
	private void addMoreEntries() {
		addMoreEntry("个人中心", new Intent(this, SettingActivity.class));
		addMoreEntry("轻微事故处理", new Intent(this, AccidentQueryTrafficIdActivity.class));
		addMoreEntry("敬请期待", new Intent(this, XxxContinueActivity.class).putExtra("titleName", "敬请期待"));
	}

	private void addMoreEntry(String name, Intent intent) {
		mMoreNames.add(name);
		mMoreIntents.add(intent);
	}

	public static class MoreFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final AppsViewPagerActivity hub = (AppsViewPagerActivity) getActivity();
			GridView grid = (GridView) inflater.inflate(R.layout.main_tab4, container, false);
			grid.setAdapter(new ArrayAdapter<String>(hub, android.R.layout.simple_list_item_1, hub.mMoreNames));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startActivity(hub.mMoreIntents.get(position));
				}
			});
			return grid;
		}
	}
}
