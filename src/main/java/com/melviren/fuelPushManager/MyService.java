/*
 * Counts down two timers once per second on the main-thread handler, and after each tick saves
 * both remaining values to the "TimeToNotify" preferences. On the first tick after creation both
 * counters are loaded from those preferences, so another component should store them before
 * starting the service. When a counter first drops below zero, a notification is posted that
 * launches a hard-coded package. Once both counters have passed their notify windows, the service
 * stops itself. Setting the static StopService flag ends the loop on the next tick and zeroes both
 * stored values.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
	private final Handler mHandler = new Handler();
	public static String PackageName;
	public static String EnergyText, ReminderText;
	/**
	 * These static flags are shared with other code; while isServiceActive is false, the next tick
	 * reloads the counters from preferences.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
	int energyPushTimeLeft;
	int reminderTimeLeft;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Resetting both flags makes the first tick read fresh stored values and drops a stop
		// request left from an earlier run.
		isServiceActive = false;
		StopService = false;
		stopTimer();
		Log.e("", " Service Start");
		// Starts the loop; each tick reposts itself one second later until a stop condition is
		// met.
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	Runnable mUpdateTime = new Runnable() {
		@Override
		public void run() {
			try {
				updateTime();
			} catch (Exception e) {
				// Any exception in a tick ends the service without posting another tick.
				stopSelf();
			}
		}
	};

	void updateTime() {
		Log.e("", " timer started ");
		if (StopService) {
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			isServiceActive = false;
			this.stopSelf();
			return;
		}
		if (!isServiceActive) {
			isServiceActive = true;
			SharedPreferences settings = this.getSharedPreferences(
					"TimeToNotify", MODE_PRIVATE);
			int energyPushTime = settings.getInt("TimeInMilis", 0);
			Log.e("", " energyPushTime = " + energyPushTime);
			int timeReminder = settings.getInt("ReminderCallDuration", 0);
			Log.e("", " timeReminder = " + timeReminder);
			energyPushTimeLeft = energyPushTime;
			reminderTimeLeft = timeReminder;
		}

		// The energy counter is in milliseconds and drops by 1000 per tick, while the reminder
		// counter drops by one per tick.
		energyPushTimeLeft -= 1000;
		Log.e("", "" + energyPushTimeLeft);
		SharedPreferences settings = this.getApplicationContext()
				.getSharedPreferences("TimeToNotify", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
		prefEditor.commit();

		reminderTimeLeft -= 1;
		Log.e("", "" + reminderTimeLeft);
		prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
		prefEditor.commit();

		// This window covers exactly one tick: a stored 3000 goes 2000, 1000, 0, -1000, so the
		// notification fires only at -1000.
		if ((energyPushTimeLeft < 0) && (energyPushTimeLeft >= -1000)) {
			showPush("Your Energy is Full", "Its time to break some prisons.",1);
		}

		if ((reminderTimeLeft < 0) && (reminderTimeLeft >= -1)) {
			showPush("Get back Shooter", "Come Back! Your friends need you \n to escape.",2);

		}

		// The service stops only after both counters are past their notify windows; a stored
		// reminder of 2 gets there at -2.
		if ((reminderTimeLeft < -1 && energyPushTimeLeft < -1000)) {
			// stop service
			Log.e("", " Stopping Service ");
			stopSelf();
		} else {
			mHandler.postDelayed(mUpdateTime, 1000);
		}

	}

	/**
	 * Ids 1 and 2 keep the two kinds apart, so a newer notification replaces only the older one of
	 * the same kind.
	 */
	void showPush(CharSequence title, CharSequence text, int id) {
		Log.e("showPush", title.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon;

		try {
			icon = getPackageManager().getApplicationInfo("com.tgb.angry.prisoner.shootcop", 0).icon;
		} catch (PackageManager.NameNotFoundException e1) {
			icon = getResources().getIdentifier("app_icon", "drawable", "com.tgb.angry.prisoner.shootcop");
			e1.printStackTrace();
		}

		Notification notification = new Notification(icon, title,
				System.currentTimeMillis());
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				"com.tgb.angry.prisoner.shootcop");

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, title, text, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		if (null != mNotificationManager)
			mNotificationManager.notify(id, notification);
	}

	/**
	 * Removes any pending tick; it is called before the first post and in onDestroy, so no tick is
	 * left queued after the service ends.
	 */
	public void stopTimer() {
		try {
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception ex) {
		}
	}

}
