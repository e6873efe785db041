/*
 * Stand-in for the publisher's bfglib SDK, which no registry serves: billing. It answers unpaid,
 * and a purchase never goes through.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.util.Log;

import com.telvator.bfglib.bfgManager;

public class bfgPurchase
{
	private static final String TAG = "bfgPurchase";
	private static bfgPurchase s_instance = new bfgPurchase();

	public static bfgPurchase sharedInstance()
	{
		return s_instance;
	}

	/** "Amazon" when Amazon's app store installed the app, "Google" otherwise. */
	public String getAppstoreName()
	{
		Activity activity = bfgManager.getActivity();
		String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
		return "com.amazon.venezia".equals(installer) ? "Amazon" : "Google";
	}

	public boolean isDefaultProductPurchased()
	{
		return false;
	}

	public void purchaseDefaultProduct()
	{
		Log.i(TAG, "purchase did not go through: no store is reached");
	}
}
