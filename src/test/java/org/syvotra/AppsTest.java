package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.DraggableGridViewPager;

public class AppsTest extends AppTest {

	private static String name(View item) {
		return ((TextView) item.findViewById(R.id.menu_name)).getText().toString();
	}

	/** Sends one touch event to the grid at the centre of that item. */
	private static void touch(View grid, int action, View item) {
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
		assertNull(openFromMore(hub, "自定义菜单"));
		shadowOf(Looper.getMainLooper()).idle();
		DraggableGridViewPager grid = (DraggableGridViewPager) hub.findViewById(R.id.main_business_handling_drag);
		assertEquals(9, grid.getChildCount());
		assertEquals("一键报障", name(grid.getChildAt(0)));
		assertEquals("一键报堵", name(grid.getChildAt(8)));
		assertTrue(grid.getChildAt(1).getWidth() > 0);

		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
		assertEquals("Current position: 1", ShadowToast.getTextOfLatestToast());

		View first = grid.getChildAt(0), target = grid.getChildAt(3);
		touch(grid, MotionEvent.ACTION_DOWN, first);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		assertEquals("Current position: 0 long clicked!!!", ShadowToast.getTextOfLatestToast());
		touch(grid, MotionEvent.ACTION_MOVE, target);
		touch(grid, MotionEvent.ACTION_UP, target);
		assertSame(first, grid.getChildAt(3));
		assertEquals("掌上车管所", name(grid.getChildAt(0)));
		assertTrue(ShadowLog.getLogsForTag("AppsDragFragment").stream()
				.anyMatch(l -> l.msg.equals("OnRearrangeListener.onRearrange from=0, to=3")));

		hub.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(hub.findViewById(R.id.main_business_handling_drag));
		assertFalse(hub.isFinishing());
	}

	@Test
	public void vehicleOfficeOpensWithItsTitle() {
		VichleMgrActivity office = start(VichleMgrActivity.class);
		assertEquals("掌上车管所", text(office, R.id.title));
	}
}
