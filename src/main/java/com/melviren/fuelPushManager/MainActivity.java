/*
 * Unity player activity with static entry points that start and stop the notification countdown
 * service. appExit saves six timer durations in the "TimeToNotify" preferences and then starts
 * MyService, which loads them on its first tick. StopService only raises a shared flag that the
 * running service checks once per second.
 */
package com.melviren.fuelPushManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	static MainActivity currentMainActvity;

	public MainActivity()
	{
		// Each construction overwrites this static reference, so it points to the most recently
		// created activity.
		currentMainActvity=this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	public static void appExit(int timeToPush,int reminderCallDuration, int buyTimer, int upgradeTimer, int weeklyLeaderBoardTimer, int monthlyLeaderBoardTimer)
	{
		Log.e("", " app Exit ______ Time To Push " + timeToPush);
		// Cleared first so the service's next tick counts down instead of zeroing the stored
		// timers and stopping.
		MyService.StopService = false;
		SharedPreferences settings = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("TimeToNotify", 0); 
		Log.e("", " SharedPreferences settings  " );
		SharedPreferences.Editor prefEditor = settings.edit();
		Log.e("", " prefEditor");
		// All values are committed before startService, so they are stored when the service loads
		// them; buyTimer goes under "healthTimer" and upgradeTimer under "dailyLeaderBoardTimer",
		// the keys behind notification ids 3 and 4.
		prefEditor.putInt("TimeInMilis", timeToPush);
		prefEditor.commit();
		prefEditor.putInt("ReminderCallDuration", reminderCallDuration);
		prefEditor.commit();
		//Health Push
		prefEditor.putInt("healthTimer", buyTimer);
		prefEditor.commit();
		//Daily Push
		prefEditor.putInt("dailyLeaderBoardTimer", upgradeTimer);
		prefEditor.commit();
		//Weekly Push
		prefEditor.putInt("weaklyLeaderBoardTimer", weeklyLeaderBoardTimer);
		prefEditor.commit();
		//Monthly Push
		prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyLeaderBoardTimer);
		prefEditor.commit();
		
		Intent i = new Intent(UnityPlayer.currentActivity.getApplicationContext(), MyService.class);
		Log.e("", " starting service " );
		UnityPlayer.currentActivity.getApplicationContext().startService(i);
		
	}
	
	public static void StopService()
	{
		MyService.StopService = true;
	}
	
	
}
