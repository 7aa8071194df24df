/*
 * Tests push handling. A notification-click broadcast opens CustomActivity, which shows the title
 * and splits the content at @# into body and date; with no content it shows today's date. A bind
 * response stores the user and channel ids that UtilBaiduPushHelp reads back.
 */
package org.syvotra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.syvotra.push.CustomActivity;
import org.syvotra.push.PushMessageReceiver;
import org.syvotra.push.UtilBaiduPushHelp;

public class PushTest extends AppTest {

	@Test
	public void notificationClickOpensTheMessageWithTitleDateAndText() {
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("notification_title", "临时交通管制")
				.putExtra("notification_content", "黄河五路今晚封闭施工@#2026-12-16");
		context().sendBroadcast(click);
		// Idling the main looper delivers the broadcast, after which the application's next
		// started activity is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomActivity.class.getName(), open.getComponent().getClassName());
		CustomActivity screen = start(CustomActivity.class, open);
		assertEquals("临时交通管制", text(screen, R.id.push_msg_title));
		assertEquals("2026-12-16", text(screen, R.id.push_msg_date));
		assertEquals("黄河五路今晚封闭施工", text(screen, R.id.detail_notice_content));
	}

	@Test
	public void aNotificationWithoutTextShowsItsTitleAndToday() {
		CustomActivity screen = start(CustomActivity.class,
				new Intent(context(), CustomActivity.class).putExtra("notification_title", "临时交通管制"));
		assertEquals("临时交通管制", text(screen, R.id.push_msg_title));
		// With no content, the date is today in yyyy-MM-dd form.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
				text(screen, R.id.push_msg_date));
	}

	@Test
	public void bindResponseSavesThePushIdsThatTheHelperReadsBack() {
		String content = "{\"request_id\":\"1234567890123456789\",\"response_params\":{\"appid\":\"1234567\","
				+ "\"channel_id\":\"4455667788990011223\",\"user_id\":\"998877665544332211\"}}";
		// The bind content arrives as bytes; the ids come from user_id and channel_id in
		// response_params.
		new PushMessageReceiver().onReceive(context(),
				new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
						.putExtra("content", content.getBytes()));
		UtilBaiduPushHelp help = new UtilBaiduPushHelp(context());
		assertEquals("998877665544332211", help.getUid());
		assertEquals("4455667788990011223", help.getCid());
	}
}
