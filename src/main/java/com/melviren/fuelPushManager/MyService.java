/*
 * Background service that counts down six stored timers once per second on a Handler and posts a
 * notification as each runs out. The first tick of a service instance loads the timers from the
 * "TimeToNotify" preferences, and every tick decrements and writes them back, so a recreated
 * sticky service resumes the countdown. The static StopService flag makes the next tick zero the
 * stored timers and stop; otherwise the service stops once every timer is past its firing window.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {

	/**
	 * False means the next tick must load the timers from preferences; onCreate resets it so each
	 * new instance reloads.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
	public final String PackageName = "com.aag.boss.sniper";
	/**
	 * Bound to the looper of the thread that constructs the service, the main thread, so ticks run
	 * there.
	 */
	private final Handler mHandler = new Handler();
	public static String EnergyText, ReminderText;

	/**
	 * The energy value is in milliseconds and drops by 1000 per tick; the other five drop by 1 per
	 * tick.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft;
	int dailyTimeLeft;
	int weeklyTimeLeft;
	int monthlyTimeLeft;

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive = false;
		StopService = false;
		// Any queued tick is removed before the first one is posted, so only one chain of ticks
		// runs.
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	Runnable mUpdateTime = new Runnable() {
		public void run() {
			try {
				updateTime();
			} catch (Exception e) {
				// An exception in a tick stops the service, and no further tick is posted.
				stopSelf();
			}
		}
	};

	void updateTime() {
		Log.e("", " timer started ");
		if (StopService) {

			// Queued ticks are dropped and every stored timer is written as 0 before stopping;
			// this path posts no new tick.
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify",0);
	
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();

			// Boss Health Push
			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			// Daily Push
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();
			// Weekly Push
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();
			// Monthly Push
			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();
		

			isServiceActive = false;
			stopSelf();
		} else {
			if (!isServiceActive) {
				isServiceActive = true;
				SharedPreferences settings = getSharedPreferences("TimeToNotify",MODE_PRIVATE);
				energyPushTimeLeft = settings.getInt("TimeInMilis", 0);
				Log.e("", " energyPushTime = " + energyPushTimeLeft);
				reminderTimeLeft = settings.getInt("ReminderCallDuration", 0);
				Log.e("", " timeReminder = " + reminderTimeLeft);
				healthTimeLeft = settings.getInt("healthTimer", 0);
				dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
				weeklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
				monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
	
			}
			// Switch. Check for all timers eg. reminder timers , Boss Health
			// Timer etc.
			// Show Push accordingly
			energyPushTimeLeft -= 1000;
			Log.e("", "" + energyPushTimeLeft);
			// Each value is committed right after its decrement, so storage is never more than one
			// tick behind memory.
			SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify",MODE_PRIVATE);
			
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.commit();
	
			reminderTimeLeft--;
			Log.e("", "" + reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();
	
			// Boss Health Push
			healthTimeLeft--;
			Log.e("Health Time Left", "" + healthTimeLeft);
			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();
			// Daily Push
			dailyTimeLeft--;
			Log.e("Daily Time Left", "" + dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();
			// Weekly Push
			weeklyTimeLeft--;
			Log.e("Weekly Time Left", "" + weeklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer", weeklyTimeLeft);
			prefEditor.commit();
			// Monthly Push
			monthlyTimeLeft--;
			Log.e("Monthly Time Left", "" + monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();
	
			// Energy Timer
			
				
				
				if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) 
					showPush("Energy is Full","Your Energy is now Full!!\nCome back and take on your former bosses.",1);
				
				// Reminder
				if (reminderTimeLeft < 0 && reminderTimeLeft >= -1)
					showPush("Come Back!","Bosses are roaming around freely. Put fear in their minds.",2);
				
				// Boss Private Health Timer
				if (healthTimeLeft < 0 && healthTimeLeft >= -1) 
					showPush("Your purchase is complete", "Your purchase is complete", 3);
				
				// Daily Leader Board Timer
				if (dailyTimeLeft < 0 && dailyTimeLeft >= -1)
					showPush("Your upgrade is complete", "Your upgrade is complete", 4);
				
				// Weekly Leader Board Timer
				if (weeklyTimeLeft < 0 && weeklyTimeLeft >= -1) 
					showPush("Weekly competition has ended", "Click to Claim Your Rewards", 5);
				
				// Monthly Leader Board Timer
				if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) 
					showPush("Monthly competition has ended", "Click to Claim Your Rewards", 6);
				
			// The checks above fire each notification on exactly one tick, when its timer first
			// goes negative: a reminder stored as 3 goes 2, 1, 0, -1 and fires on the fourth tick;
			// energy 2500 goes 1500, 500, -500 and fires on the third; a timer stored as 0 fires
			// on the first. The service stops once every timer is past that window, otherwise it
			// schedules the next tick.
			if (monthlyTimeLeft < -1 && weeklyTimeLeft < -1 && dailyTimeLeft < -1 && healthTimeLeft < -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000) 
			{
				Log.e("", " Stopping Service ");
				stopSelf();
	
			} else
				mHandler.postDelayed(mUpdateTime, 1000);
		}
	}

	/**
	 * id serves as both the notification id and the PendingIntent request code, so each timer's
	 * notification replaces only its own earlier one and keeps a separate intent that opens
	 * PackageName's launch activity.
	 */
	void showPush(CharSequence tickerText, CharSequence contentText, int id) {
		Log.e("showPush", tickerText.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = 0;
		Resources res = getResources();
		try {
			PackageManager pm = this.getPackageManager();
			// If PackageName is not installed, the fallback looks up a drawable named app_icon in
			// this service's resources under that package name.
			icon = pm.getApplicationInfo(PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e1) {
			icon = res.getIdentifier("app_icon", "drawable", PackageName);
			e1.printStackTrace();
		}

		Notification notification = new Notification(icon, tickerText,System.currentTimeMillis());

		PackageManager manager = this.getPackageManager();
		Intent intent = manager.getLaunchIntentForPackage(PackageName);
		PendingIntent contentIntent = PendingIntent.getActivity(this, id,intent, 0);
		notification.setLatestEventInfo(this, tickerText, contentText, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		if (mNotificationManager != null)
			mNotificationManager.notify(id, notification);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// restarts the ticks, which reload the stored timers.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void stopTimer() {
		try {
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {

		}
	}
}
