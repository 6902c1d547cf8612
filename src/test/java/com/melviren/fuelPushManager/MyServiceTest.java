package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The file name and keys must match those MyService reads and writes; with the default of 1, a
	 * missing key shows up as 1.
	 */
	private final SharedPreferences stored = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);
	private final ShadowNotificationManager pushes = shadowOf(manager);

	@Before
	public void installGame() throws Exception {
		// Registers the package before each test so that the icon and launcher component checked
		// in assertPush exist in the package manager.
		GameStandIn.install();
	}

	/** Stores the counters and starts the service as the game does. */
	private MyService start(int timeInMilis, int reminderCallDuration) {
		store(timeInMilis, reminderCallDuration);
		// Flags 0 and start id 1.
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	private void store(int timeInMilis, int reminderCallDuration) {
		stored.edit().putInt("TimeInMilis", timeInMilis)
				.putInt("ReminderCallDuration", reminderCallDuration).commit();
	}

	private void assertStored(int timeInMilis, int reminderCallDuration) {
		assertEquals(timeInMilis, stored.getInt("TimeInMilis", 1));
		assertEquals(reminderCallDuration, stored.getInt("ReminderCallDuration", 1));
	}

	private static void tick() {
		// Runs everything posted to the main looper within the next second, so one call is one
		// service tick.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void assertPush(Notification push, String title, String text) {
		assertEquals(title, push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GameStandIn.ICON, push.icon);
		// Masks the flags so other set bits don't fail the check, while defaults must be exactly
		// sound plus vibrate.
		assertEquals(Notification.FLAG_AUTO_CANCEL, push.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, push.defaults);
		assertTrue(shadowOf(push.contentIntent).isActivityIntent());
		assertEquals(GameStandIn.LAUNCHER, shadowOf(push.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void energyAndReminderPushesPostOnceOnTheirTicks() {
		// With 2500 ms and 3, no push is expected after two ticks, the energy push (id 1) on the
		// third, the reminder (id 2) on the fourth, and nothing on the fifth.
		start(2500, 3);
		tick();
		tick();
		assertEquals(0, pushes.size());
		tick();
		assertPush(pushes.getNotification(1), "Your Energy is Full", "Its time to break some prisons.");
		assertNull(pushes.getNotification(2));
		// Clearing here lets the next check see only what the following tick posts.
		manager.cancelAll();
		tick();
		assertPush(pushes.getNotification(2), "Get back Shooter", "Come Back! Your friends need you \n to escape.");
		assertNull(pushes.getNotification(1));
		manager.cancelAll();
		tick();
		assertEquals(0, pushes.size());
	}

	@Test
	public void newInstanceResumesFromCountersReadOnItsFirstTickOnly() {
		MyService killed = start(10000, 10);
		tick();
		tick();
		killed.stopTimer();
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		tick();
		// Starting from 10000 and 10, three ticks in total give 7000 and 7, so the new instance
		// continues from what the killed one stored.
		assertStored(7000, 7);
		// Seeing 6000 and 6 after zeros are stored shows the counters are not read again after the
		// first tick.
		store(0, 0);
		tick();
		assertStored(6000, 6);
	}

	@Test
	public void stopRequestStoresZerosAndStopsWithoutPosting() {
		MyService service = start(1500, 1);
		tick();
		assertTrue(MyService.isServiceActive);
		// The stop flag is static, so it is set on the class rather than on the instance.
		MyService.StopService = true;
		tick();
		assertStored(0, 0);
		assertFalse(MyService.isServiceActive);
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick();
		assertEquals(0, pushes.size());
		assertStored(0, 0);
	}

	@Test
	public void stopsByItselfOnceBothCountersArePastTheirWindows() {
		MyService service = start(0, 0);
		tick();
		assertEquals(2, pushes.size());
		assertFalse(shadowOf(service).isStoppedBySelf());
		tick();
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick();
		// After three ticks from 0, the stored values are -2000 and -2, so nothing is decremented
		// once the service has stopped.
		assertStored(-2000, -2);

		// Clears the first run's two pushes so the size check below counts only this run.
		manager.cancelAll();
		service = start(-5000, -5);
		tick();
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick();
		assertEquals(0, pushes.size());
		// Starting from -5000, one decrement happens before the stop, and nothing is posted.
		assertStored(-6000, -6);
	}
}
