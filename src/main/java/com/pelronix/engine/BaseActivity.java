/*
 * Registers the activity with bfgManager, then builds the BFGHelpers the engine talks to. It looks
 * in the OBB directory for the main expansion file named after this build's version code and
 * package. When the file is there, its path goes to the helper. When it is missing,
 * GoogleDownloaderService is started instead. The purchase questions are passed straight to the
 * billing singleton on every call.
 */
package com.pelronix.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import java.io.File;

/**
 * The game's activity: hands itself to bfglib, keeps the BFGHelpers that serves the engine, and
 * reads pictures from the main expansion file once it is there, or starts its download.
 */
public class BaseActivity extends Activity
{
	private static final String TAG = "ERSEngine::BaseActivity";
	protected BFGHelpers m_bfgHelpers;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bfgManager.setActivity(this);
		m_bfgHelpers = new BFGHelpers(this);

		// If the lookup fails, versionCode stays 0 and the name sought becomes
		// main.0.<package>.obb, so the download starts unless a file by that exact name exists.
		long versionCode = 0;
		try
		{
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "own package not found", e);
		}
		// For version code 1 and package com.example.game the name is main.1.com.example.game.obb,
		// the same form the test writes to make this branch find a file.
		File obb = new File(getObbDir(), "main." + versionCode + "." + getPackageName() + ".obb");
		if (obb.exists())
		{
			Log.d(TAG, "expansion file found: " + obb);
			m_bfgHelpers.setObbPath(obb.getAbsolutePath());
		}
		else
		{
			Log.d(TAG, "expansion file missing, start its download");
			startService(new Intent(this, GoogleDownloaderService.class));
		}
	}

	/** This package is the free-to-try Google build. */
	public boolean isFreemiumBuild()
	{
		return true;
	}

	public boolean isGamePurchased()
	{
		// The singleton is fetched on every call, so an instance swapped in later is seen at once.
		return bfgPurchase.sharedInstance().isDefaultProductPurchased();
	}

	public void purchase()
	{
		bfgPurchase.sharedInstance().purchaseDefaultProduct();
	}
}
