/*
 * Forwards the game engine's requests to the bfglib SDK: the more-games, support, privacy and
 * terms pages, ads, the newsletter, rating prompts, the purchase flow, analytics events, and
 * saving a bundled image to the device gallery. Most calls that show UI are posted to the
 * activity's UI thread with runOnUiThread. The support, privacy, terms and purchase paths first
 * check reachability and show an offline dialog when it reports status 0. m_adsRunning keeps ads
 * from being started or stopped twice. m_obbPath, set through setObbPath, decides whether
 * saveImageToGallery reads images from the apk assets or from an expansion zip file.
 */
package com.pelronix.engine;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgSplash;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.rsfsgoogfree.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BFGHelpers
{
	
	private static final String TAG = "ERSEngine::BFGHelpers";
	/**
	 * Read and written only inside runnables posted to the UI thread, so calls to startAds and
	 * stopAds from any thread are applied one at a time in posting order.
	 */
	private boolean m_adsRunning;
	private BaseActivity m_activity;
	/**
	 * Path of a zip file that holds images under an "assets/" prefix, used by saveImageToGallery
	 * once setObbPath has set it.
	 */
	private String m_obbPath;

	public BFGHelpers(BaseActivity activity)
	{
		m_activity = activity;
		m_obbPath = null; // while null, images are read from the apk's assets
	}
	public void setObbPath(String obbPath) {
		m_obbPath = obbPath;
	}
	/**
	 * True only for a freemium build that has not been purchased; a freemium build that was bought
	 * gives false.
	 */
	public boolean isFreemiumBuild() {
		return m_activity.isFreemiumBuild() && !m_activity.isGamePurchased();
	}

	/**
	 * This is the exact negation of isFreemiumBuild, so a build that is not freemium always counts
	 * as purchased.
	 */
	public boolean isGamePurchased() {
		return (!m_activity.isFreemiumBuild() || m_activity.isGamePurchased());
	}
	
	void showMoreGames()
	{
		Log.d(TAG, "showMoreGames");		
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{					
					bfgManager.sharedInstance().showMoreGames();
				}
			});
		}
		
	}

	void hideMoreGames()
	{
		Log.d(TAG, "hideMoreGames");	
	}

	void showSupport()
	{
		Log.d(TAG, "showSupport");
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{					
					// A status of 0 counts as offline and any other value as online; showPrivacy,
					// showTerms, beginPurchaseDefaultProduct and isInternetAvailible use the same
					// rule.
					int statusCode = bfgReachability.reachabilityForLocalWiFi().currentReachabilityStatus();
					if(statusCode != 0)
            		{
            			Log.d(TAG, "device is online, show support page");
            			bfgManager.sharedInstance().showSupport();
            		}
            		else
            		{
            			Log.d(TAG, "device is offline");
            			showGenericOfflineMessage();
            		}
				}
			});
		}
		
	}

	void showPrivacy()
	{
		Log.d(TAG, "showPrivacy");
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{					
					int statusCode = bfgReachability.reachabilityForLocalWiFi().currentReachabilityStatus();
					if(statusCode != 0)
            		{
            			Log.d(TAG, "device is online, show privacy page");
            			bfgManager.sharedInstance().showPrivacy();
            		}
            		else
            		{
            			Log.d(TAG, "device is offline");
            			showGenericOfflineMessage();
            		}
				}
			});
		}
	}

	void showTerms()
	{
		Log.d(TAG, "showTerms");
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{					
					int statusCode = bfgReachability.reachabilityForLocalWiFi().currentReachabilityStatus();
					if(statusCode != 0)
            		{
            			Log.d(TAG, "device is online, show terms page");
            			bfgManager.sharedInstance().showTerms();
            		}
            		else
            		{
            			Log.d(TAG, "device is offline");
            			showGenericOfflineMessage();
            		}
				}
			});
		}
	}

	/**
	 * Builds a dialog that cannot be cancelled, using text from the library's string resources, so
	 * only the OK button closes it. It creates views, so callers here invoke it from runnables
	 * already on the UI thread.
	 */
	void showGenericOfflineMessage() {	
		String strMessage = bfgUtils.getStringFromRes("no_connection");
		String strTitle = bfgUtils.getStringFromRes("no_connection_title");
		String strAccept = bfgUtils.getStringFromRes("ok");
						
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setCancelable(false);
		builder.setTitle(strTitle);
		builder.setMessage(strMessage);
		builder.setPositiveButton(strAccept, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{				
				dialog.dismiss();				
			}
		});
		AlertDialog alertView = builder.create();
		alertView.setOwnerActivity(m_activity);
		alertView.show();
	}

	void showStoreOfflineMessage()
	{
		String strTitle	 = bfgUtils.getStringFromRes("no_connection_title");
		String strAccept = bfgUtils.getStringFromRes("ok");
		String strMessage;
		
		// The comparison is exact and case-sensitive: any store name other than "Amazon" gets the
		// Google message.
		if ( bfgPurchase.sharedInstance().getAppstoreName().equals("Amazon") )
			strMessage = bfgUtils.getStringFromRes("no_connection_store_amazon");
		else
			strMessage = bfgUtils.getStringFromRes("no_connection_store_google");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setCancelable(false);
		builder.setTitle(strTitle);
		builder.setMessage(strMessage);
		builder.setPositiveButton(strAccept, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{				
				dialog.dismiss();
			}
		});
		AlertDialog alertView = builder.create();
		alertView.setOwnerActivity(m_activity);
		alertView.show();
	}
	
	void startAds(int adsOrigin) 
	{
		Log.d(TAG, "startAds " + adsOrigin);
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Repeated starts do nothing until stopAds clears the flag, and the library
					// always receives 2 as its argument.
					if (!m_adsRunning)
					{
						m_adsRunning = true;
						Log.d(TAG, "do start ads now");
						bfgManager.startAds(2);
					}
				}
			});
		}
		
	}

	void stopAds()
	{
		Log.d(TAG, "stopAds");	
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{	
					if (m_adsRunning)
					{
						m_adsRunning = false;
						Log.d(TAG, "do stop ads now");
						bfgManager.stopAds(); 
					}
				}
			});
		}
		
	}
	
	void showAds()
	{
		Log.d(TAG, "showAds");
	}

	void hideAds()
	{
		Log.d(TAG, "hideAds");
		// Hiding goes through stopAds, so the flag is cleared and a later startAds can start ads
		// again.
		stopAds();
		
	}

	void beginLogSession()
	{
		Log.d(TAG, "beginLogSession");	
	}

	void endLogSession()
	{
		Log.d(TAG, "endLogSession");	
	}

	void showTellAFriend()
	{
		Log.d(TAG, "showTellAFriend");		
	}

	void showNewsLetter()
	{
		Log.d(TAG, "showNewsLetter");

		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{					
				bfgSplash.displayNewsletter(m_activity);
			}
		});		
	}

	boolean getNewsLetterSent()
	{
		return bfgSplash.getNewsletterSent();		
	}

	void beginPurchaseDefaultProduct()
	{
		Log.d(TAG, "beginPurchaseDefaultProduct");
		
		// The reachability check and the purchase call run on the caller's thread; only the
		// offline dialog is posted to the UI thread, because it creates views.
		int statusCode = bfgReachability.reachabilityForLocalWiFi().currentReachabilityStatus();

		if(statusCode != 0)
		{
			Log.d(TAG, "device is online, request purchase");
			
			m_activity.purchase();
		}
		else
		{
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d(TAG, "device is offline");
					showStoreOfflineMessage();
				}
			});
		}
	}

	void restorePurchaseDefaultProduct()
	{
		Log.d(TAG, "restorePurchaseDefaultProduct");
	}

	void cancelPurchaseDefaultProduct()
	{
		Log.d(TAG, "cancelPurchaseDefaultProduct");		
	}

	void logMainMenuShown()
	{
		Log.d(TAG, "logMainMenuShown");		

		bfgGameReporting.sharedInstance().logMainMenuShown();
	}

	void logRateMainMenuCanceled()
	{
		Log.d(TAG, "logRateMainMenuCanceled");		

		bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
	}

	void logOptionsShown()
	{
		Log.d(TAG, "logOptionsShown");		

		bfgGameReporting.sharedInstance().logOptionsShown();
	}

	void logPurchaseSuccessful()
	{
		Log.d(TAG, "logPurchaseSuccessful");
	}
	
	void logPurchaseMainMenuShown()
	{
		Log.d(TAG, "logPurchaseMainMenuShown");
		
		bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
	}

	void logPurchasePayWallShown()
	{
		Log.d(TAG, "logPurchasePayWallShown");
		
		bfgGameReporting.sharedInstance().logPurchasePayWallShown("paywall");
	}

	void logLevelStart(String levelName)
	{
		Log.d(TAG, "logLevelStart " + levelName);

		bfgGameReporting.sharedInstance().logLevelStart(levelName);
	}

	void logLevelFinished(String levelName)
	{
		Log.d(TAG, "logLevelFinished " + levelName);

		bfgGameReporting.sharedInstance().logLevelFinished(levelName);
	}

	void logMiniGameStart(String minigameName)
	{
		Log.d(TAG, "logMiniGameStart " + minigameName);

		bfgGameReporting.sharedInstance().logMiniGameStart(minigameName);
	}

	void logMiniGameSkipped(String minigameName)
	{
		Log.d(TAG, "logMiniGameSkipped " + minigameName);

		bfgGameReporting.sharedInstance().logMiniGameSkipped(minigameName);
	}

	void logMiniGameFinished(String minigameName)
	{
		Log.d(TAG, "logMiniGameFinished " + minigameName);

		bfgGameReporting.sharedInstance().logMiniGameFinished(minigameName);
	}

	void logTellAFriendTapped()
	{
		Log.d(TAG, "logTellAFriendTapped");		
	}

	void logIAPButtonTapped(int buttonId)
	{
		Log.d(TAG, "logIAPButtonTapped " + buttonId);
	}

	void logGameCompleted()
	{
		Log.d(TAG, "logGameCompleted");
		
		bfgGameReporting.sharedInstance().logGameCompleted();
	}

	void mainMenuRate()
	{
		Log.d(TAG, "mainMenuRate");
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{	
					bfgRating.sharedInstance().mainMenuRateApp();
				}
			});
		}
	}

	void mainMenuFeedback()
	{
		Log.d(TAG, "mainMenuFeedback");
				
		m_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{					
				bfgRating.sharedInstance().mainMenuGiveFeedback(m_activity);
			}
		});
		
	}

	void showRating()
	{
		Log.d(TAG, "showRating");
	}

	void userDidSignificantEvent()
	{
		Log.d(TAG, "userDidSignificantEvent");
		{
			m_activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{	
					bfgRating.sharedInstance().userDidSignificantEvent(m_activity);
				}
			});
		}
	}

	boolean alreadyRatedOrDeclined()
	{
		// True once the library reports that the main-menu rate button can no longer be shown.
		return !bfgRating.sharedInstance().canShowMainMenuRateButton();
	}
	
	boolean isInternetAvailible()
	{
		Log.d(TAG, "isInternetAvailible");
		int statusCode = bfgReachability.reachabilityForLocalWiFi().currentReachabilityStatus();		

		return statusCode != 0;
	}

	void clickGooglePlusOne()
	{
		Log.d(TAG, "clickGooglePlusOne");
	}

	boolean isPlusOneButtonClicked()
	{
		Log.d(TAG, "isPlusOneButtonClicked");
		return false;
	}
	
	/**
	 * Opens the image as a stream, copies it into the public Pictures folder, adds a MediaStore
	 * row for it, and then shows a checkmark toast. Any exception is logged and swallowed, and no
	 * toast appears. When the image is not found in the zip, nothing is written and only the log
	 * records it.
	 */
	void saveImageToGallery(String imgName, String title) {
		Log.d(TAG, "saveImageToGallery, imgName: " + imgName + ", title: " + title);
		try {
			if(m_activity != null ) {
				InputStream sourceStream = null;
				if (m_obbPath == null) {
					Log.d(TAG, "saveImageToGallery: read image from apk's assets");
					sourceStream = m_activity.getAssets().open(imgName);
				} else {
					Log.d(TAG, "saveImageToGallery: read image from obb: " + m_obbPath);

					// Compared exactly with the entry names, so imgName "shots/a.jpg" matches only
					// the entry "assets/shots/a.jpg".
					String obbImgName = "assets/" + imgName;
					ZipEntry ze = null;
					ZipInputStream zis = null;
					try {
						FileInputStream fis = new FileInputStream(m_obbPath);
						zis = new ZipInputStream(new BufferedInputStream(fis));
						// getNextEntry moves the stream to the start of each entry's data. On a
						// match, zis itself becomes the source, so later reads return only that
						// entry's bytes and then -1 at its end.
						while((ze = zis.getNextEntry()) != null)
						{
							if (ze.getName().equals(obbImgName)) {
								Log.d(TAG, " found");
								sourceStream = zis;
								break;
							}
							zis.closeEntry();
						}
					} catch (Exception e) {
						Log.e(TAG ,"exception reading from obb: " + e.getMessage(), e);
					} finally {
						// Unless it became the source, the obb stream is closed here.
						if (sourceStream == null && zis != null) {
							try { zis.close(); } catch (IOException e) { }
						}
					}
				}
				if (sourceStream != null) {
					String imageFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
					// Keeps only the base name, checking "/" first and then "\": "shots/a.jpg"
					// gives "a.jpg", "dir\b.jpg" gives "b.jpg", and "c.jpg" stays "c.jpg".
					int idx = imgName.lastIndexOf("/");
					String srcImageName;
					if (idx >= 0) {
						srcImageName = imgName.substring(idx + 1);
					} else {
						idx = imgName.lastIndexOf("\\");
						if (idx >= 0) {
							srcImageName = imgName.substring(idx + 1);
						} else {
							srcImageName = imgName;
						}
					}
					// The folder comes from Environment.DIRECTORY_PICTURES; an existing file with
					// the same name is overwritten by the FileOutputStream below.
					String dstPath = imageFolder + "/" + "FatalShot_" + srcImageName;
					
					Log.v(TAG, "save extracted image to photo roll: " + dstPath);
					try {
						BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dstPath));
						try {
							byte[] bytes = new byte[1024];
							int read = -1; 
							while((read = sourceStream.read(bytes)) != -1) {
								outputStream.write(bytes, 0, read);
							} 
						} finally {
							// The output is closed before f.length() is read below, so SIZE includes the
							// buffered bytes. Both streams are closed even when the copy fails.
							outputStream.close();
						}
					} finally {
						sourceStream.close(); 
					}
					
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, title);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
					// Every image is recorded as JPEG, whatever the extension of the source file.
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.Images.Media.ORIENTATION, 0);
					File f = new File(dstPath);
					File parent = f.getParentFile();
					String path = parent.toString().toLowerCase();
					String name = parent.getName().toLowerCase();
					// The bucket id is the String hashCode of the lowercased parent path, and the
					// bucket name is the lowercased folder name, so all saved images group under
					// one gallery folder.
					values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
					values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
					values.put(MediaStore.Images.Media.SIZE, f.length());
					values.put(MediaStore.Images.Media.DATA, dstPath);
					
					m_activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					
					// Reached only after the copy and the MediaStore insert succeeded; the toast
					// is posted to the UI thread because the copy may run on another thread.
					m_activity.runOnUiThread(new Runnable() {
						public void run()
						{
							Toast toast = new Toast(m_activity);
							ImageView checkmarkView = new ImageView(m_activity);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.setDuration(Toast.LENGTH_LONG);
							checkmarkView.setImageResource(R.drawable.checkmark);
							toast.setView(checkmarkView);
							toast.show();
						}
					});
				}
			}
		} catch (Exception e) {
			Log.e(TAG ,"exception while saving the image: " + e.getMessage(), e);
		}
	}
}
