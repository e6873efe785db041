/*
 * Stand-in for Google's APK-expansion downloader library, which no registry serves and which talks
 * to Google Play's licence and download servers. Offline it sets an alarm to try again; online its
 * licence check always refuses, so nothing is ever downloaded.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service
{
	private static final String TAG = "DownloaderService";
	private static final long RETRY_MILLIS = 60 * 1000;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName());
			PendingIntent operation = PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_MILLIS, operation);
			Log.i(TAG, "no connection: trying again later");
		}
		else
		{
			// Online, this stub only logs a refusal and stops. Google's downloader library instead
			// checks the licence with Google Play and then downloads the expansion files.
			Log.w(TAG, "licence server refused key " + getPublicKey() + ": the expansion file is not licensed");
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
