/*
 * Main hub: four fragment pages in a ViewPager, each paired with a tab view in a LinearLayout.
 * addPage keeps fragments and tabs at matching indexes, so a tab click selects its page and a page
 * change highlights its tab. MoreFragment builds its menu from the activity's parallel mMoreNames
 * and mMoreIntents lists, which onCreate fills before the pager can create that fragment. The menu
 * entry with a null intent opens a draggable menu fragment over the tab content; it goes on the
 * back stack, so back or a tab click removes it.
 */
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
import org.syvotra.ActivityRadio;
import org.syvotra.AnnualApptActivity;
import org.syvotra.CommonFixedContentActivity;
import org.syvotra.CopySignUpActivity;
import org.syvotra.FillPermitPlateActivity;
import org.syvotra.IllegalParkingQueryActivity;
import org.syvotra.PoliceContentDemoActivity;
import org.syvotra.PoliceInterQuestionActivity;
import org.syvotra.PoliceInteractionActivity;
import org.syvotra.PoliceNewsActivity;
import org.syvotra.PoliceQuestionListActivity;
import org.syvotra.QueryDriverInfoActivity;
import org.syvotra.QueryDriverInfoPoliceActivity;
import org.syvotra.QueryVehicleActivity;
import org.syvotra.QueryVehiclePoliceActivity;
import org.syvotra.QueryViolationsActivity;
import org.syvotra.QueryViolationsPoliceActivity;
import org.syvotra.R;
import org.syvotra.SettingActivity;
import org.syvotra.SignUpActivity;
import org.syvotra.StudyActivity;
import org.syvotra.StudyQueryActivity;
import org.syvotra.WebViewCommonActivity;
import org.syvotra.WebViewRoadActivity;
import org.syvotra.XxxContinueActivity;
import org.syvotra.pulltorefreshtest.publlRoadActivtiy;
import org.syvotra.utils.HttpUrl;

/**
 * 应用主界面：ViewPager加底部标签，各二级界面都回到这里
 */
public class AppsViewPagerActivity extends FragmentActivity {

	private ViewPager mViewPager;
	private LinearLayout mTabs;
	/**
	 * The index in this list equals the tab's child index in mTabs; addPage keeps the two in step.
	 */
	private final ArrayList<Fragment> mPages = new ArrayList<Fragment>();
	/** “更多”页的菜单名称和对应界面 */
	final ArrayList<String> mMoreNames = new ArrayList<String>();
	/**
	 * Parallel to mMoreNames: the name at an index is shown and the intent at the same index is
	 * launched.
	 */
	final ArrayList<Intent> mMoreIntents = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs);
		mViewPager = (ViewPager) findViewById(R.id.containertabcontent);
		mTabs = (LinearLayout) findViewById(android.R.id.tabs);

		addPage(new AppsFragment(), R.layout.app_tab_layout);
		addPage(new ContactsFragment(), R.layout.contacts_tab_layout);
		addPage(new MessageFragment(), R.layout.message_tab_layout);
		addPage(new MoreFragment(), R.layout.more_tab_layout);
		// Filled before the adapter is set so MoreFragment finds both lists complete.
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
		// The page listener does not fire for the first page, so its tab is highlighted here.
		selectTab(0);
	}

	private void addPage(Fragment page, int tabLayout) {
		// Read before the add, so it equals the new page's position for the tab's click handler.
		final int index = mPages.size();
		mPages.add(page);
		// mTabs is passed only for layout parameters; addView below attaches the tab.
		View tab = getLayoutInflater().inflate(tabLayout, mTabs, false);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the drag menu if it is showing, so the chosen page is visible again; an
				// empty back stack makes this do nothing.
				getSupportFragmentManager().popBackStack();
				mViewPager.setCurrentItem(index);
			}
		});
		mTabs.addView(tab);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			// Every other tab is cleared, so only the tab at the given position stays selected.
			mTabs.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * “更多”页的菜单：其他入口不能到达的一级界面；警员（auth为3）进入警用界面
	 */
	private void addMoreEntries() {
		addMoreEntry("个人中心", new Intent(this, SettingActivity.class));
		// isPolice is read while the menu is built, so a change of auth shows only after this
		// activity is created again.
		addMoreEntry("交通违法查询", new Intent(this, isPolice() ? QueryViolationsPoliceActivity.class : QueryViolationsActivity.class));
		addMoreEntry("机动车查询", new Intent(this, isPolice() ? QueryVehiclePoliceActivity.class : QueryVehicleActivity.class));
		addMoreEntry("驾驶证查询", new Intent(this, isPolice() ? QueryDriverInfoPoliceActivity.class : QueryDriverInfoActivity.class));
		addMoreEntry("我要提问", new Intent(this, PoliceInterQuestionActivity.class));
		addMoreEntry("警民互动", new Intent(this, PoliceInteractionActivity.class));
		if (isPolice())
			addMoreEntry("群众提问", new Intent(this, PoliceQuestionListActivity.class));
		addMoreEntry("交警动态", new Intent(this, PoliceNewsActivity.class));
		addMoreEntry("最新动态", new Intent(this, PoliceContentDemoActivity.class).putExtra("typeid", "2"));
		addMoreEntry("轻微事故处理", new Intent(this, AccidentQueryTrafficIdActivity.class));
		addMoreEntry("敬请期待", new Intent(this, XxxContinueActivity.class).putExtra("titleName", "敬请期待"));
		// Takes titles 0 to 2 of MsgTitleList and passes the same index as commonType to the
		// fixed-content screen.
		for (int i = 0; i < 3; i++) {
			addMoreEntry(CommonFixedContentActivity.MsgTitleList[i],
					new Intent(this, CommonFixedContentActivity.class).putExtra("commonType", i));
		}
		addMoreEntry("模拟考试", new Intent(this, WebViewCommonActivity.class).putExtra("msgType", 3)
				.putExtra("webUrl", "moniks/index.aspx"));
		addMoreEntry("滨州路况", new Intent(this, WebViewRoadActivity.class).putExtra("titleName", "滨州路况")
				.putExtra("webUrl", HttpUrl.MAPADDRESS));
		addMoreEntry("交通电台", new Intent(this, ActivityRadio.class).putExtra("titleName", "交通电台")
				.putExtra("webUrl", HttpUrl.WEBVIEWROOT + "radio/index.aspx"));
		addMoreEntry("路口图片", new Intent(this, publlRoadActivtiy.class));
		addMoreEntry("车检预约", new Intent(this, AnnualApptActivity.class));
		addMoreEntry("满分学习", new Intent(this, StudyActivity.class));
		addMoreEntry("学习预约", new Intent(this, StudyQueryActivity.class));
		addMoreEntry("考试预约", new Intent(this, SignUpActivity.class));
		addMoreEntry("学车报名", new Intent(this, CopySignUpActivity.class));
		addMoreEntry("补牌补证", new Intent(this, FillPermitPlateActivity.class));
		addMoreEntry("违法停车", new Intent(this, IllegalParkingQueryActivity.class));
		addMoreEntry("一键报堵", new Intent(this, CopyOfActivityPhotograph.class).putExtra("titleName", "一键报堵")
				.putExtra("iconType", "3"));
		addMoreEntry("通行证申请", new Intent(this, ActivityCommand.class).putExtra("titleName", "通行证申请"));
		// A null intent marks the drag-menu entry for MoreFragment.
		addMoreEntry("自定义菜单", null);
	}

	/** 可拖动排列的菜单盖在页面上方；返回键或点标签收起 */
	void showDragMenu() {
		// replace puts the fragment into the tab content container, and addToBackStack lets back
		// or a tab click pop it.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new AppsDragFragment())
				.addToBackStack(null).commit();
	}

	/** 警员（prefs user_info的auth为"3"） */
	private boolean isPolice() {
		// Falls back to "0" when no auth is stored; only "3" counts as police here.
		return "3".equals(getSharedPreferences("user_info", MODE_PRIVATE).getString("auth", "0"));
	}

	/** intent为null的一项显示可拖动的菜单 */
	private void addMoreEntry(String name, Intent intent) {
		mMoreNames.add(name);
		mMoreIntents.add(intent);
	}

	public static class MoreFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The cast ties this fragment to AppsViewPagerActivity as its host.
			final AppsViewPagerActivity hub = (AppsViewPagerActivity) getActivity();
			GridView grid = (GridView) inflater.inflate(R.layout.main_tab4, container, false);
			// Each name is shown with simple_list_item_1; the positions match mMoreIntents.
			grid.setAdapter(new ArrayAdapter<String>(hub, android.R.layout.simple_list_item_1, hub.mMoreNames));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = hub.mMoreIntents.get(position);
					if (intent == null)
						hub.showDragMenu();
					else
						startActivity(intent);
				}
			});
			return grid;
		}
	}
}
