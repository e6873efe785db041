/*
 * Robolectric tests that drive BFGHelpers through a BaseActivity built by launch(), which every
 * test except the downloader one calls first. Results are read from what the stubbed libraries
 * log, and from shadowed dialogs, toasts, started services, alarms and content-resolver inserts.
 * The network starts connected, and goOffline removes the active network, which the stubs'
 * connectivity checks read as offline. Robolectric resets logs, shadows and app data between
 * tests, so counts start at zero. Static fields in the stubs are not reset, which is why the
 * billing swap is undone in a finally block.
 */
package com.pelronix.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.rsfsgoogfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BFGHelpersTest
{
	private BaseActivity activity;

	/**
	 * setup() runs create, start, resume and visible, so onCreate has already chosen between the
	 * expansion file and the download, and the helper returned is the one the activity holds.
	 */
	private BFGHelpers launch()
	{
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		return activity.m_bfgHelpers;
	}

	private void goOffline(Context context)
	{
		// A null active network is what bfgReachability and DownloaderService both treat as no
		// connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static List<String> logs(String tag)
	{
		// Only messages are kept, in logging order, so tests can compare exact event lists.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static AlertDialog dialog()
	{
		// Gives the most recent dialog shown in this test, or null when none has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(int button)
	{
		dialog().getButton(button).performClick();
		// AlertDialog delivers the button listener and the dismissal through a posted message, so
		// the main looper is idled before their effects are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File saved(String name)
	{
		// The copy is expected in the public Pictures folder as FatalShot_ plus the asset's last
		// path segment; for shots/obb.png that is FatalShot_obb.png.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FatalShot_" + name);
	}

	@Test
	public void startWithoutObbStartsTheDownload()
	{
		launch();
		// A fresh test environment has no expansion file, so onCreate takes the download branch.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(GoogleDownloaderService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void freemiumIsTheComplementOfPurchased() throws Exception
	{
		BFGHelpers helpers = launch();
		assertTrue(helpers.isFreemiumBuild());
		assertFalse(helpers.isGamePurchased());

		// The billing singleton is replaced by reflection with a subclass that reports a purchase.
		// The finally block puts the unpaid instance back so later tests are not affected.
		Field instance = bfgPurchase.class.getDeclaredField("s_instance");
		instance.setAccessible(true);
		Object unpaid = instance.get(null);
		instance.set(null, new bfgPurchase() {
			@Override
			public boolean isDefaultProductPurchased()
			{
				return true;
			}
		});
		try
		{
			// Unlike BaseActivity's fixed true, the helper's freemium answer turns false once the
			// game counts as purchased.
			assertFalse(helpers.isFreemiumBuild());
			assertTrue(helpers.isGamePurchased());
		}
		finally
		{
			instance.set(null, unpaid);
		}
	}

	@Test
	public void infoPagesOpenOnlineAndExplainOffline()
	{
		BFGHelpers helpers = launch();
		helpers.showMoreGames();
		helpers.showSupport();
		helpers.showPrivacy();
		helpers.showTerms();
		// While online, each page request is forwarded to bfgManager in call order and no dialog
		// appears.
		assertEquals(List.of("page asked for: more games", "page asked for: support", "page asked for: privacy", "page asked for: terms"), logs("bfgManager"));
		assertNull(ShadowAlertDialog.getLatestDialog());

		goOffline(activity);
		helpers.showTerms();
		// Offline, showTerms is not forwarded, so the count stays at four and a dialog that cannot
		// be cancelled explains the missing connection instead.
		assertEquals(4, logs("bfgManager").size());
		assertEquals("No connection", shadowOf(dialog()).getTitle());
		assertEquals(activity.getString(R.string.no_connection), shadowOf(dialog()).getMessage());
		assertFalse(shadowOf(dialog()).isCancelable());
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void adsStartOnceAndStopOnce()
	{
		BFGHelpers helpers = launch();
		helpers.startAds(1);
		helpers.startAds(3);
		helpers.showAds();
		helpers.hideAds();
		helpers.stopAds();
		// The expected log shows that startAds(1) reaches bfgManager as origin 2, the repeated
		// startAds(3) is dropped, showAds and hideAds log nothing under this tag, and stopAds is
		// forwarded once.
		assertEquals(List.of("startAds 2", "stopAds"), logs("bfgManager"));
	}

	@Test
	public void newsletterSignUpIsRecorded()
	{
		BFGHelpers helpers = launch();
		helpers.showNewsLetter();
		// The flag stays false until the positive button is clicked, since only that listener
		// records the sign-up.
		assertFalse(helpers.getNewsLetterSent());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(helpers.getNewsLetterSent());
	}

	@Test
	public void purchaseGoesToTheStoreOnlineAndNamesTheStoreOffline()
	{
		BFGHelpers helpers = launch();
		helpers.beginPurchaseDefaultProduct();
		// Online, the purchase reaches bfgPurchase, which logs once and leaves the game unpaid.
		assertEquals(1, logs("bfgPurchase").size());
		assertFalse(helpers.isGamePurchased());

		goOffline(activity);
		helpers.beginPurchaseDefaultProduct();
		assertEquals(activity.getString(R.string.no_connection_store_google), shadowOf(dialog()).getMessage());
		// Changing the installer package changes what getAppstoreName returns, and that choice
		// selects which offline store message is shown.
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
		helpers.beginPurchaseDefaultProduct();
		assertEquals(activity.getString(R.string.no_connection_store_amazon), shadowOf(dialog()).getMessage());
		// Neither offline attempt reached bfgPurchase; the only entry is still the one from the
		// online attempt.
		assertEquals(1, logs("bfgPurchase").size());
	}

	@Test
	public void reportingForwardsEachEvent()
	{
		BFGHelpers helpers = launch();
		helpers.logMainMenuShown();
		helpers.logRateMainMenuCanceled();
		helpers.logOptionsShown();
		helpers.logPurchaseMainMenuShown();
		helpers.logPurchasePayWallShown();
		helpers.logLevelStart("l1");
		helpers.logLevelFinished("l1");
		helpers.logMiniGameStart("m1");
		helpers.logMiniGameSkipped("m1");
		helpers.logMiniGameFinished("m2");
		helpers.logGameCompleted();
		// The helper's logPurchasePayWallShown takes no argument, yet the event arrives with the
		// name paywall.
		assertEquals(List.of("mainMenuShown", "rateMainMenuCanceled", "optionsShown", "purchaseMainMenuShown",
				"purchasePayWallShown paywall", "levelStart l1", "levelFinished l1", "miniGameStart m1",
				"miniGameSkipped m1", "miniGameFinished m2", "gameCompleted"), logs("bfgGameReporting"));
	}

	@Test
	public void declinedRatePromptCountsAsDeclined()
	{
		BFGHelpers helpers = launch();
		helpers.userDidSignificantEvent();
		assertFalse(helpers.alreadyRatedOrDeclined());
		// The rate dialog appeared because no rating was stored yet. Its negative button stores
		// declined, which is what alreadyRatedOrDeclined then reports.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(helpers.alreadyRatedOrDeclined());
	}

	@Test
	public void internetAvailabilityFollowsTheNetwork()
	{
		BFGHelpers helpers = launch();
		assertTrue(helpers.isInternetAvailible());
		goOffline(activity);
		assertFalse(helpers.isInternetAvailible());
	}

	@Test
	public void savesAnAssetToTheGalleryAndSkipsAMissingOne() throws Exception
	{
		BFGHelpers helpers = launch();
		// A name with no matching asset writes no file and shows no toast.
		helpers.saveImageToGallery("missing.png", "Missing");
		assertFalse(saved("missing.png").exists());
		assertNull(ShadowToast.getLatestToast());

		helpers.saveImageToGallery("shot.png", "Shot");
		// The looper is idled so that anything the save posted to the main thread has run before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		File file = saved("shot.png");
		assertArrayEquals(Files.readAllBytes(new File("src/test/assets/shot.png").toPath()), Files.readAllBytes(file.toPath()));
		// Exactly one media row is expected, pointing at the saved file's path and carrying the
		// given title.
		List<InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(1, rows.size());
		assertEquals(file.getPath(), rows.get(0).getContentValues().getAsString("_data"));
		assertEquals("Shot", rows.get(0).getContentValues().getAsString("title"));
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(R.drawable.checkmark, shadowOf(((ImageView) toast.getView()).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void startWithObbReadsPicturesFromIt() throws Exception
	{
		ShadowEnvironment.addExternalDir("sdcard");
		Context context = RuntimeEnvironment.getApplication();
		// The name uses version code 1, the code this test expects BaseActivity to compute for the
		// test package, so onCreate finds the file and starts no download.
		File obb = new File(context.getObbDir(), "main.1." + context.getPackageName() + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb)))
		{
			// The wanted entry sits between two others under assets/, so the lookup has to match
			// by full path rather than take the first or last entry.
			zip.putNextEntry(new ZipEntry("assets/other.png"));
			zip.write(new byte[] { 9, 9 });
			zip.putNextEntry(new ZipEntry("assets/shots/obb.png"));
			zip.write(new byte[] { 1, 2, 3 });
			zip.putNextEntry(new ZipEntry("assets/last.png"));
			zip.write(new byte[] { 7 });
		}
		BFGHelpers helpers = launch();
		assertNull(shadowOf(activity).getNextStartedService());

		helpers.saveImageToGallery("shot.png", "Not in obb");
		// shot.png exists among the test assets but not in the expansion file, so once the file is
		// set nothing is saved for it.
		assertFalse(saved("shot.png").exists());
		helpers.saveImageToGallery("shots/obb.png", "Obb");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(saved("obb.png").toPath()));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the one successful save showed a toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void downloadRetriesOfflineAndIsRefusedOnline()
	{
		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// On the default connected network the stub's licence check refuses, so the service stops
		// itself and schedules no alarm.
		ServiceController<GoogleDownloaderService> online = Robolectric.buildService(GoogleDownloaderService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(online.get()).isStoppedBySelf());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(logs("DownloaderService").get(0).contains("not licensed"));

		goOffline(context);
		ServiceController<GoogleDownloaderService> offline = Robolectric.buildService(GoogleDownloaderService.class).create().startCommand(0, 1);
		// Offline, the service schedules a broadcast for the receiver class named by
		// GoogleDownloaderService and still stops itself.
		Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(GoogleDownloadAlarmReceiver.class.getName(), retry.getComponent().getClassName());
		assertTrue(shadowOf(offline.get()).isStoppedBySelf());

		// Delivering that intent starts the download service again, which closes the retry loop.
		new GoogleDownloadAlarmReceiver().onReceive(context, retry);
		assertEquals(GoogleDownloaderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
