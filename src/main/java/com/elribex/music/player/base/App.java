/*
 * Sets up the application object. Multidex support is installed when the base context is attached.
 * onCreate then finds the current process name by matching this pid against the running processes,
 * and publishes this object as the static instance unless the name equals the player process
 * string. getInstance therefore returns null in that process and before onCreate runs.
 */
package com.elribex.music.player.base;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import java.util.List;

public class App extends MultiDexApplication
{

	private static App instance;

	public static App getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Starts empty so that when the process list is null or has no match, the name check below
		// fails and the instance is still set.
		String currentProcName = "";
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppInfo = activityManager.getRunningAppProcesses();
		if ( runningAppInfo != null )
		{
			for (ActivityManager.RunningAppProcessInfo processInfo : runningAppInfo)
			{
				if ( processInfo.pid == android.os.Process.myPid() && !TextUtils.isEmpty(processInfo.processName) )
				{
					currentProcName = processInfo.processName;
					break;
				}
			}
		}

		// the player service process does not set the instance
		if ( currentProcName.equals("com.neuntech.music.player:player") )
		{
			return;
		}

		instance = this;
	}

	@Override
	public void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);

		// Must run here, before onCreate, so classes in secondary dex files can be loaded later.
		MultiDex.install(this);
	}

}
