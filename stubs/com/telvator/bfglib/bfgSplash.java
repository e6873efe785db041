/*
 * Stand-in for the publisher's bfglib SDK, which no registry serves: the newsletter sign-up, a
 * dialog whose acceptance is recorded in SharedPreferences.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;

public class bfgSplash
{
	private static final String SENT = "newsletter_sent";

	public static void displayNewsletter(Activity activity)
	{
		new AlertDialog.Builder(activity)
			.setTitle("Newsletter")
			.setMessage("Sign up for news of our games?")
			.setPositiveButton("Sign up", (dialog, which) -> bfgManager.prefs().edit().putBoolean(SENT, true).apply())
			.setNegativeButton("No thanks", null)
			.show();
	}

	public static boolean getNewsletterSent()
	{
		return bfgManager.prefs().getBoolean(SENT, false);
	}
}
