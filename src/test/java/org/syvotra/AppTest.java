/*
 * Base class for the UI tests: before each test it starts a CarRunServer from stubs/seed.json on a
 * free port and points the JVM's HTTP proxy at it, so the app's plain HTTP requests reach that
 * server, which is stopped afterwards. start builds a screen through its start-up lifecycle;
 * started and next take the intent a screen queued, check its class and run it; waitFor idles the
 * main looper until replies from other threads have arrived. login and openFromMore build on these
 * to reach the hub and its "more" entries. A content provider registered as "media" and a failing
 * camera shadow support the photo screens, and answerCamera feeds them a JPEG.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import carrun.CarRunServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server for each test, routes the app to it, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new server is made for each test, so tests may seed or read its store without affecting
	 * one another.
	 */
	protected CarRunServer server;

	@Before
	public void startServer() throws Exception {
		server = new CarRunServer(new File("stubs/seed.json"));
		// Port 0 lets the server choose a free port, which is then set as the proxy port.
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// An empty list leaves no host outside the proxy, so requests to any host, localhost
		// included, go to the server.
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Each round first idles the main looper so posted callbacks run, then checks the
		// condition, then sleeps 20 ms so server and client threads can progress. After 10 seconds
		// the test fails, and the message carries the latest toast to show where the flow stopped.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so an identical toast from an earlier step already
		// satisfies it; tests that expect a repeated message call ShadowToast.reset first.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible, so its
		// views and listeners are ready.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(context(), screen));
	}

	/** The screen that `from` started, checked to be `screen`, now running. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = started(from, screen);
		return start(screen, intent);
	}

	/** Waits until `from` has started a screen, then as next(from, screen). */
	protected static <T extends Activity> T after(Activity from, Class<T> screen) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, screen);
	}

	protected static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// checked once, and the next call sees the following one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		// Idling after the click runs whatever the click posted before the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void clickDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the hub's "more" entry of that name and returns the intent it started. */
	protected static Intent openFromMore(Activity hub, String name) {
		android.view.ViewGroup tabs = (android.view.ViewGroup) hub.findViewById(android.R.id.tabs);
		// The last tab is taken to be the "more" tab.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) hub.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(grid.getAdapter().getItem(i))) {
				// The click passes no view, only the position; the intent returned may be null
				// when the entry opens no screen.
				grid.performItemClick(null, i, i);
				return shadowOf(hub).getNextStartedActivity();
			}
		throw new AssertionError("no entry " + name);
	}

	/** Logs in through the login screen and returns the hub it opened. */
	protected static Activity login(String user, String pwd) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_user_edit, user);
		type(login, R.id.login_passwd_edit, pwd);
		click(login, R.id.login_login_btn);
		// The login reply arrives on another thread, so this waits for the login screen to start
		// something before checking that it is the hub.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, org.syvotra.ui.AppsViewPagerActivity.class);
	}

	/** Keeps a camera intent's file:// output as it is: with targetSdk < 30 it passes the media scanner. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// Answers any call with a file Uri made from arg under EXTRA_STREAM; the other methods
			// hold no data.
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void mediaScanner() {
		// Registered before each test under the "media" authority.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/** Answers the camera intent the screen started last with a small JPEG at its output path. */
	protected static void answerCamera(Activity screen) throws Exception {
		// The camera intent is taken from the queue of screens started for a result.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).getNextStartedActivity(); // the same intent, also kept among those started
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The output Uri's path is written to directly, so it must name a file path.
		java.nio.file.Files.write(new File(out.getPath()).toPath(), jpeg());
		// The result carries no data, so the screen has to read the photo from the output path it
		// chose itself.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	protected static byte[] jpeg() {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			// A 64 by 48 black RGB image encoded by ImageIO; the checked IOException cannot come
			// from a byte array stream and is only wrapped.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A camera that another app holds: opening it fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Every Camera.open() under this shadow throws, as it does when the camera is in use
			// elsewhere.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}
}
