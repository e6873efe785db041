/*
 * Handles the retry alarm broadcast by starting GoogleDownloaderService again. The incoming
 * intent's contents are not read.
 */
package com.pelronix.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Woken by the downloader's retry alarm: starts the expansion download again. */
public class GoogleDownloadAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    context.startService(new Intent(context, GoogleDownloaderService.class));
  }
}
