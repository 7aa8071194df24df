package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.ui.ActivityPhotograph;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.DraggableGridViewPager;

/**
 * Checks the hub's apps pages and its draggable custom menu through item clicks and synthetic
 * touches, starting the hub directly without a login. The tests check entry order, which entries
 * open a screen and which only show a toast, the date, weekday and page labels, and a long press
 * followed by a drag that moves one entry to another position.
 */
public class AppsTest extends AppTest {

	private static String name(View item) {
		return ((TextView) item.findViewById(R.id.menu_name)).getText().toString();
	}

	/** Sends one touch event to the grid at the centre of that item. */
	private static void touch(View grid, int action, View item) {
		// The grid pages its children sideways, so its horizontal scroll is subtracted to hit the
		// item on screen; each event is dispatched, recycled, and followed by idling so posted
		// handlers run.
		float x = item.getLeft() + item.getWidth() / 2f - grid.getScrollX();
		float y = item.getTop() + item.getHeight() / 2f;
		MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
		grid.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragMenuShowsTheEntriesReportsClicksAndMovesAnEntry() {
		AppsViewPagerActivity hub = start(AppsViewPagerActivity.class);
		// The custom menu entry starts no activity; it replaces the hub's content in place, which
		// is why the grid is then found in the hub.
		assertNull(openFromMore(hub, "自定义菜单"));
		shadowOf(Looper.getMainLooper()).idle();
		DraggableGridViewPager grid = (DraggableGridViewPager) hub.findViewById(R.id.main_business_handling_drag);
		assertEquals(9, grid.getChildCount());
		assertEquals("一键报障", name(grid.getChildAt(0)));
		assertEquals("一键报堵", name(grid.getChildAt(8)));
		// A non-zero width shows the grid has been laid out, so touch coordinates land on items.
		assertTrue(grid.getChildAt(1).getWidth() > 0);

		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
		assertEquals("Current position: 1", ShadowToast.getTextOfLatestToast());

		View first = grid.getChildAt(0), target = grid.getChildAt(3);
		touch(grid, MotionEvent.ACTION_DOWN, first);
		// Idling 50 ms past the long-press timeout fires the long press before any move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		assertEquals("Current position: 0 long clicked!!!", ShadowToast.getTextOfLatestToast());
		touch(grid, MotionEvent.ACTION_MOVE, target);
		touch(grid, MotionEvent.ACTION_UP, target);
		assertSame(first, grid.getChildAt(3));
		// Dropping the first item on the fourth slot shifts the ones in between back by one, so
		// the former second item is now first.
		assertEquals("掌上车管所", name(grid.getChildAt(0)));
		assertTrue(ShadowLog.getLogsForTag("AppsDragFragment").stream()
				.anyMatch(l -> l.msg.equals("OnRearrangeListener.onRearrange from=0, to=3")));

		hub.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back closes the drag menu rather than the hub.
		assertNull(hub.findViewById(R.id.main_business_handling_drag));
		assertFalse(hub.isFinishing());
	}

	/** The apps page's grid of that page (0 or 1). */
	private static GridView appsPage(Activity hub, int page) {
		ViewPager pager = (ViewPager) hub.findViewById(R.id.main_business_handling_viewpager);
		// The pager's children are taken as the page grids in order.
		return (GridView) pager.getChildAt(page);
	}

	private static void clickEntry(GridView page, int position) {
		page.performItemClick(page.getAdapter().getView(position, null, page), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appsPageShowsTheDayAndItsEntriesOpenTheirScreens() {
		AppsViewPagerActivity hub = start(AppsViewPagerActivity.class);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		// The date is taken in GMT+8, with a two-digit month and an unpadded day: 7 May shows as
		// "05/7". The weekday character is indexed by DAY_OF_WEEK minus 1, so Sunday, value 1,
		// picks the first character.
		assertEquals(String.format("%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
				text(hub, R.id.current_date_text));
		assertEquals("周" + "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1), text(hub, R.id.text_week));

		GridView first = appsPage(hub, 0);
		assertEquals(8, first.getAdapter().getCount());
		// Parallel arrays: where no screen is listed, the entry shows the toast at the same index
		// instead.
		Class<?>[] screens = { ActivityPhotograph.class, VichleMgrActivity.class, QueryViolationsActivity.class, null,
				AnnualApptActivity.class, null, null, NoticeActivity.class };
		String[] toasts = { null, null, null, "车辆查询", null, "滨州路况", "信息投诉", null };
		for (int i = 0; i < 8; i++) {
			clickEntry(first, i);
			if (screens[i] != null)
				started(hub, screens[i]);
			else
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}

		GridView second = appsPage(hub, 1);
		assertEquals(1, second.getAdapter().getCount());
		View ninth = second.getAdapter().getView(0, null, second);
		assertEquals("一键报堵", name(ninth));
		// The ninth entry, alone on the second page, keeps its own icon resource.
		assertEquals(R.drawable.wzcx_bg_3, shadowOf(((ImageView) ninth.findViewById(R.id.menu_image)).getDrawable()).getCreatedFromResId());
		clickEntry(second, 0);
		assertEquals("车管新闻", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hub).getNextStartedActivity());

		ViewPager pager = (ViewPager) hub.findViewById(R.id.main_business_handling_viewpager);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", text(hub, R.id.page_num));
		// Moving to the second page updates the "2/2" indicator and shows the page number in a
		// toast.
		assertEquals("第 2 页", ShadowToast.getTextOfLatestToast());
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/2", text(hub, R.id.page_num));
	}

	@Test
	public void vehicleOfficeOpensWithItsTitle() {
		AppsViewPagerActivity hub = start(AppsViewPagerActivity.class);
		clickEntry(appsPage(hub, 0), 1);
		VichleMgrActivity office = next(hub, VichleMgrActivity.class);
		assertEquals("掌上车管所", text(office, R.id.title));
	}
}
