/*
 * Stand-in for the publisher's bfglib SDK, which no registry serves: network reachability, read
 * from ConnectivityManager.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class bfgReachability
{
	public static bfgReachability reachabilityForLocalWiFi()
	{
		return new bfgReachability();
	}

	/** 0 when no network is active and connected, 1 when one is. */
	public int currentReachabilityStatus()
	{
		ConnectivityManager cm = (ConnectivityManager) bfgManager.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? 1 : 0;
	}
}
