/*
 * Robolectric tests for the guide, tip and law lists, the fixed web pages, the junction list with
 * its picture screen, and the zoomable picture view. Lists are read by building each row with the
 * adapter's getView. Web pages are read as the URL the shadowed WebView last loaded, and the
 * picture as its bounds mapped through the image matrix. Some tests first change the test server's
 * data (an empty guide array, handlers answering with an HTML error page) or set http.proxyPort to
 * 1 so requests fail; they then check the toast and that the latest dialog is no longer showing.
 * The touch helpers build raw multi-pointer MotionEvents and dispatch them straight to
 * DragImageView to check pinch zoom limits and drag bounds.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.vg.list.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.syvotra.pulltorefreshtest.publlRoadActivtiy;
import org.syvotra.ui.AppsViewPagerActivity;
import org.syvotra.utils.DragImageView;
import org.syvotra.utils.HttpUrl;

public class GuidesTest extends AppTest {

	private static Activity hub() {
		return start(AppsViewPagerActivity.class);
	}

	/** The titles a guide list shows once they have come. */
	private static List<String> titles(Activity list) {
		// Only a non-null adapter is awaited, so the result is whatever rows the first adapter
		// holds. Each row is built with getView and no convert view, which does not need the list
		// to be laid out.
		ListView view = (ListView) list.findViewById(R.id.police_news_list);
		waitFor(() -> view.getAdapter() != null);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			titles.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.police_item_text)).getText().toString());
		return titles;
	}

	private static String page(Activity web) {
		// Robolectric's WebView shadow records the URL passed to it, so pages are compared as
		// addresses.
		return shadowOf((WebView) web.findViewById(R.id.driving_webview)).getLastLoadedUrl();
	}

	@Test
	public void guidesTipsAndLawsListTheirTitlesAndAnItemOpensItsPage() {
		Activity hub = hub();
		String[] names = { "办事指南", "驾驶技巧", "交通法规" };
		// Each entry is the List.toString form of the titles expected for the label at the same
		// index of names; two titles give "[a, b]".
		String[] expected = { "[机动车注册登记办理须知, 驾驶证补证换证办理须知]", "[雨雪天气安全行车要点]", "[中华人民共和国道路交通安全法]" };
		for (int i = 0; i < 3; i++) {
			Activity list = start(CommonFixedContentActivity.class, openFromMore(hub, names[i]));
			assertEquals(names[i], text(list, R.id.title));
			assertEquals(expected[i], titles(list).toString());
			// By the time the rows exist, the most recent dialog must already be dismissed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}

		Activity list = start(CommonFixedContentActivity.class, openFromMore(hub, "办事指南"));
		// Called only to wait until the adapter is set, so the item click below reaches a filled
		// list.
		titles(list);
		ListView view = (ListView) list.findViewById(R.id.police_news_list);
		// Position 1 is the second guide, whose page is expected to carry id=302 in its query.
		view.performItemClick(null, 1, 0);
		WebViewCommonActivity web = next(list, WebViewCommonActivity.class);
		assertEquals("办事指南", text(web, R.id.title));
		assertEquals(HttpUrl.WEBVIEWROOT + "banshizhinan/list.aspx?id=302", page(web));

		// The left button is expected to start CommonFixedContentActivity again, and that new
		// instance reloads the same two guide titles.
		click(web, R.id.left_button);
		list = next(web, CommonFixedContentActivity.class);
		assertEquals("办事指南", text(list, R.id.title));
		assertEquals(2, titles(list).size());
	}

	@Test
	public void examRoadConditionsAndRadioOpenTheirTitledPages() {
		Activity hub = hub();
		// Each row holds a hub label, the activity the hub's intent must target, and the URL that
		// activity must load; the road page uses HttpUrl.MAPADDRESS rather than a path under
		// WEBVIEWROOT.
		Object[][] pages = { { "模拟考试", WebViewCommonActivity.class, HttpUrl.WEBVIEWROOT + "moniks/index.aspx" },
				{ "滨州路况", WebViewRoadActivity.class, HttpUrl.MAPADDRESS },
				{ "交通电台", ActivityRadio.class, HttpUrl.WEBVIEWROOT + "radio/index.aspx" } };
		for (Object[] p : pages) {
			Intent intent = openFromMore(hub, (String) p[0]);
			// Checked before starting because the activity is started from the class in the array,
			// which alone would not catch a wrong target in the intent.
			assertEquals(((Class<?>) p[1]).getName(), intent.getComponent().getClassName());
			Activity web = start((Class<? extends Activity>) p[1], intent);
			assertEquals(p[0], text(web, R.id.title));
			assertEquals(p[2], page(web));
			click(web, R.id.left_button);
			// On every one of the three pages the left button leads back to the hub.
			started(web, AppsViewPagerActivity.class);
		}
	}

	/**
	 * Opens the junction screen from a new hub and returns once CustomListView holds three
	 * children, the junctions the tests index as 0 to 2.
	 */
	private static publlRoadActivtiy junctions() {
		publlRoadActivtiy roads = start(publlRoadActivtiy.class, openFromMore(hub(), "路口图片"));
		CustomListView list = (CustomListView) roads.findViewById(R.id.sexangleView);
		waitFor(() -> list.getChildCount() == 3);
		return roads;
	}

	/**
	 * Returns once the view has any drawable; callers then read its bitmap or its drawn bounds.
	 */
	private static DragImageView picture(Activity pic) {
		DragImageView view = (DragImageView) pic.findViewById(R.id.div_main);
		waitFor(() -> view.getDrawable() != null);
		return view;
	}

	@Test
	public void junctionsAreListedAndFilteredAndOneShowsItsPicture() {
		publlRoadActivtiy roads = junctions();
		CustomListView list = (CustomListView) roads.findViewById(R.id.sexangleView);
		assertEquals("渤海五路长江一路口", ((TextView) list.getChildAt(2)).getText().toString());
		// Clicking the first junction starts ActivityRoadPic with roadCode BZ001 in the intent.
		list.getChildAt(0).performClick();
		assertEquals("BZ001", started(roads, ActivityRoadPic.class).getStringExtra("roadCode"));

		// A fresh junction screen is opened, since the previous one has already launched a picture
		// screen.
		roads = junctions();
		AutoCompleteTextView key = (AutoCompleteTextView) roads.findViewById(R.id.auto_select_key);
		key.setText("黄河");
		// Typing 黄河 narrows the suggestions to two; the filter works after setText returns, so the
		// count is polled.
		waitFor(() -> key.getAdapter().getCount() == 2);
		assertEquals("黄河八路渤海十路口", key.getAdapter().getItem(1));
		// The drop-down must be shown and the main looper idled before setListSelection can pick
		// row 1. performCompletion then takes that second suggestion, which opens the picture for
		// BZ002.
		key.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		key.setListSelection(1);
		key.performCompletion();
		ActivityRoadPic pic = next(roads, ActivityRoadPic.class);
		assertEquals("BZ002", pic.getIntent().getStringExtra("roadCode"));

		Bitmap shown = ((BitmapDrawable) picture(pic).getDrawable()).getBitmap();
		// The bitmap must be 64 by 48 and match one sampled pixel colour exactly.
		assertEquals(64, shown.getWidth());
		assertEquals(48, shown.getHeight());
		assertEquals(0xFF8C6D1F, shown.getPixel(10, 10));
		// The back click waits until the loading dialog is gone.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(pic, R.id.left_button);
		started(pic, publlRoadActivtiy.class);
	}

	@Test
	public void guideListReportsAnEmptyTypeAndAnUnreachableServer() throws Exception {
		// With an empty guides array the list gets no rows and the screen shows the
		// nothing-to-show toast instead.
		server.store.data.put("guides", new JSONArray());
		Activity hub = hub();
		start(CommonFixedContentActivity.class, openFromMore(hub, "交通法规"));
		waitForToast("暂无相关显示内容");

		// The test expects requests made after this property is set to fail, giving the network
		// error toast with the dialog closed; the same hub is reused.
		System.setProperty("http.proxyPort", "1");
		start(CommonFixedContentActivity.class, openFromMore(hub, "驾驶技巧"));
		waitForToast("网络异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void junctionWithoutPictureIsToldAndAFailedRequestReported() {
		publlRoadActivtiy roads = junctions();
		((CustomListView) roads.findViewById(R.id.sexangleView)).getChildAt(2).performClick();
		// Junction 2 has no live picture, so the screen says so by toast and leaves the image view
		// without a drawable.
		ActivityRoadPic pic = next(roads, ActivityRoadPic.class);
		waitForToast("该路口无实时图片返回");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(((DragImageView) pic.findViewById(R.id.div_main)).getDrawable());

		// With requests failing, starting the picture screen directly for BZ001 gives the
		// lookup-failed toast.
		System.setProperty("http.proxyPort", "1");
		start(ActivityRoadPic.class, new Intent(context(), ActivityRoadPic.class).putExtra("roadCode", "BZ001"));
		waitForToast("查找失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anErrorPageForTheJunctionsOrAPictureClosesTheLoadingDialog() {
		// Both endpoints answer with an HTML error page instead of data. The junction screen must
		// still close its dialog, and the picture screen must report failure.
		server.on("GetRoad", r -> "<html><body>Service Unavailable</body></html>");
		server.on("GetRoadPic", r -> "<html><body>Service Unavailable</body></html>");
		start(publlRoadActivtiy.class, openFromMore(hub(), "路口图片"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		start(ActivityRoadPic.class, new Intent(context(), ActivityRoadPic.class).putExtra("roadCode", "BZ001"));
		waitForToast("查找失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** One event with a pointer at each (x, y) pair given. */
	private static void touch(DragImageView v, int action, float... xy) {
		// n is the pointer count: xy holds x,y pairs, and an odd trailing value is ignored.
		// Pointer ids run from 0 to n-1 in argument order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are the same instant. Meta state, buttons, device, edge flags,
		// source and flags are 0, and precision is 1. The event goes straight to the view, not
		// through the activity's window.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Where the picture is drawn in the view. */
	private static RectF drawn(DragImageView v) {
		// Maps the drawable's intrinsic bounds through the image matrix, giving its rectangle in
		// view coordinates; a width equal to the view's means the picture fits it exactly.
		RectF r = new RectF(0, 0, v.getDrawable().getIntrinsicWidth(), v.getDrawable().getIntrinsicHeight());
		v.getImageMatrix().mapRect(r);
		return r;
	}

	/**
	 * The first finger stays at (100, 200). The second starts from pixels to its right and moves
	 * to the to distance, so the finger spacing, and the scale asked for, changes by to / from;
	 * pinch(v, 40, 120) asks for three times.
	 */
	private static void pinch(DragImageView v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, 100, 200);
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the action marks the second finger
		// going down.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 100 + from, 200);
		touch(v, MotionEvent.ACTION_MOVE, 100, 200, 100 + to, 200);
		// The up event carries only one pointer, ending the gesture.
		touch(v, MotionEvent.ACTION_UP, 100, 200);
	}

	@Test
	public void pictureFitsZoomsUpToFourTimesAndIsDraggedOnlyWithinTheView() {
		ActivityRoadPic pic = start(ActivityRoadPic.class, new Intent(context(), ActivityRoadPic.class).putExtra("roadCode", "BZ001"));
		DragImageView v = picture(pic);
		int w = v.getWidth();
		// At first the picture fills the view's width exactly, with space above it.
		assertEquals(w, drawn(v).width(), 0.5);
		assertTrue(drawn(v).top > 0);

		pinch(v, 40, 120);
		// 120 / 40 = 3, so the width triples from w to 3w.
		assertEquals(3 * w, drawn(v).width(), 0.5);
		pinch(v, 10, 200);
		// 200 / 10 asks for twenty times more, but the width stops at 4w, four times the fitted
		// width.
		assertEquals(4 * w, drawn(v).width(), 0.5);

		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging far right and down stops with the picture's left and top edges on the view's
		// edges.
		touch(v, MotionEvent.ACTION_MOVE, 3000, 3000);
		assertEquals(0, drawn(v).left, 0.5);
		assertEquals(0, drawn(v).top, 0.5);
		// Dragging far the other way stops with its right and bottom edges on the view's right and
		// bottom.
		touch(v, MotionEvent.ACTION_MOVE, -3000, -3000);
		assertEquals(w, drawn(v).right, 0.5);
		assertEquals(v.getHeight(), drawn(v).bottom, 0.5);
		touch(v, MotionEvent.ACTION_UP, -3000, -3000);

		// 1 / 200 asks to shrink far below the fit, but the width stops at w.
		pinch(v, 200, 1);
		assertEquals(w, drawn(v).width(), 0.5);
		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		// At the fitted size, a downward drag is expected to stop with the picture's bottom on the
		// view's bottom.
		touch(v, MotionEvent.ACTION_MOVE, 100, 3000);
		assertEquals(v.getHeight(), drawn(v).bottom, 0.5);
	}
}
