/*
 * Stand-in for the publisher's bfglib SDK, which no registry serves: rating opens the app's store
 * page and keeps "rated" or "declined" in SharedPreferences; the feedback service only logs.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class bfgRating
{
	private static final String TAG = "bfgRating";
	private static final String RATING = "rating";
	private static final bfgRating s_instance = new bfgRating();

	public static bfgRating sharedInstance()
	{
		return s_instance;
	}

	public void mainMenuRateApp()
	{
		Activity activity = bfgManager.getActivity();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		bfgManager.prefs().edit().putString(RATING, "rated").apply();
	}

	public void mainMenuGiveFeedback(Activity activity)
	{
		Log.i(TAG, "feedback asked for");
	}

	public void userDidSignificantEvent(Activity activity)
	{
		if (!canShowMainMenuRateButton())
			return;
		new AlertDialog.Builder(activity)
			.setTitle("Enjoying the game?")
			.setMessage("Please rate it in the store.")
			.setPositiveButton("Rate", (dialog, which) -> mainMenuRateApp())
			.setNegativeButton("No thanks", (dialog, which) -> bfgManager.prefs().edit().putString(RATING, "declined").apply())
			.show();
	}

	public boolean canShowMainMenuRateButton()
	{
		return !bfgManager.prefs().contains(RATING);
	}
}
