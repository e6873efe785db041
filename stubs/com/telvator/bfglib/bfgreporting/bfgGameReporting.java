/*
 * Stand-in for the publisher's bfglib SDK, which no registry serves: the analytics service, which
 * logs each event and its argument.
 */
package com.telvator.bfglib.bfgreporting;

import android.util.Log;

public class bfgGameReporting
{
	private static final String TAG = "bfgGameReporting";
	private static final bfgGameReporting s_instance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance()
	{
		return s_instance;
	}

	private void log(String event, String argument)
	{
		Log.i(TAG, argument == null ? event : event + " " + argument);
	}

	public void logMainMenuShown()
	{
		log("mainMenuShown", null);
	}

	public void logRateMainMenuCanceled()
	{
		log("rateMainMenuCanceled", null);
	}

	public void logOptionsShown()
	{
		log("optionsShown", null);
	}

	public void logPurchaseMainMenuShown()
	{
		log("purchaseMainMenuShown", null);
	}

	public void logPurchasePayWallShown(String paywallName)
	{
		log("purchasePayWallShown", paywallName);
	}

	public void logLevelStart(String levelName)
	{
		log("levelStart", levelName);
	}

	public void logLevelFinished(String levelName)
	{
		log("levelFinished", levelName);
	}

	public void logMiniGameStart(String miniGameName)
	{
		log("miniGameStart", miniGameName);
	}

	public void logMiniGameSkipped(String miniGameName)
	{
		log("miniGameSkipped", miniGameName);
	}

	public void logMiniGameFinished(String miniGameName)
	{
		log("miniGameFinished", miniGameName);
	}

	public void logGameCompleted()
	{
		log("gameCompleted", null);
	}
}
