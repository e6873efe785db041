/*
 * Stand-in for the publisher's bfglib SDK, which no registry serves. It holds the activity that
 * BaseActivity hands over; the publisher's pages and its ad service can't be had, so those calls
 * only log what was asked for.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class bfgManager
{
	private static final String TAG = "bfgManager";
	private static final bfgManager s_instance = new bfgManager();
	private static Activity s_activity;

	public static bfgManager sharedInstance()
	{
		return s_instance;
	}

	/** How the host hands its activity to the library. */
	public static void setActivity(Activity activity)
	{
		s_activity = activity;
	}

	public static Activity getActivity()
	{
		return s_activity;
	}

	static SharedPreferences prefs()
	{
		return s_activity.getSharedPreferences("bfglib", Context.MODE_PRIVATE);
	}

	public void showMoreGames()
	{
		Log.i(TAG, "page asked for: more games");
	}

	public void showSupport()
	{
		Log.i(TAG, "page asked for: support");
	}

	public void showPrivacy()
	{
		Log.i(TAG, "page asked for: privacy");
	}

	public void showTerms()
	{
		Log.i(TAG, "page asked for: terms");
	}

	public static void startAds(int origin)
	{
		Log.i(TAG, "startAds " + origin);
	}

	public static void stopAds()
	{
		Log.i(TAG, "stopAds");
	}
}
