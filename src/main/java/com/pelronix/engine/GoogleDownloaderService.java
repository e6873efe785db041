/*
 * Supplies the expansion-file downloader with its license public key, salt bytes and alarm
 * receiver class name, which the DownloaderService base class requests through these overrides.
 */
package com.pelronix.engine;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GoogleDownloaderService extends DownloaderService {
  public static String BASE64_PUBLIC_KEY = null;
  // You should also modify this salt
  public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5,
      6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
      20 };

  @Override
  public String getPublicKey() {
    return "YOUR_BASE64_PUBLIC_KEY";
  }

  @Override
  public byte[] getSALT() {
    return SALT;
  }

  @Override
  public String getAlarmReceiverClassName() {
    // Given as a fully qualified class name, so the base service can refer to the receiver by
    // name.
    return GoogleDownloadAlarmReceiver.class.getName();
  }

}
