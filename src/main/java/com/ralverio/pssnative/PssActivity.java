/*
 * Gates game start behind an entitlement check and a content download, each run as an external
 * activity launched for result. onCreate loads the native libraries and reads the entitlement id
 * and stored license data from native code. If the store package is installed, it then starts the
 * license check; if not, it shows a localized error alert whose button finishes the activity. A
 * successful license result is handed to native code and triggers the download check, and a
 * successful download result sets gameStartAllowed and starts the game. Failures along this chain
 * generally finish the activity. A shutdown receiver, registered in onCreate and unregistered in
 * onDestroy, forwards device shutdown to native code.
 */
package com.ralverio.pssnative;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.zalsario.zsystem.jni.ZActivity;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 *<p> This class manages the execution of your application.
 * 
 *<p> Before the game is allowed to start, the entitlement is checked through
 * PlayStation Store and the content download is checked.
 */
public class PssActivity extends ZActivity {

	/**
	 * Localized error texts, searched by psstoreAlertDialog on the language field. Entry 0 is
	 * English and is used when no field matches, so it must stay first. The array is declared as
	 * Object[], so each element is cast back to AlertText when read. Chinese entries use the
	 * combined codes zhCN and zhTW that psstoreAlertDialog builds, rather than plain language
	 * codes.
	 */
	private static Object[] alertTexts = {
			new AlertText("en", "Error", "An error has occurred.\n(80120001)", "OK"),
			new AlertText("ja", "\u30A8\u30E9\u30FC", "\u30A8\u30E9\u30FC\u304C\u8D77\u304D\u307E\u3057\u305F\u3002\n(80120001)", "OK"),
			new AlertText("fr", "Erreur", "Une erreur est survenue.\n(80120001)", "OK"),
			new AlertText("es", "Error", "Se ha producido un error.\n(80120001)", "OK"),
			new AlertText("de", "Fehler", "Ein Fehler ist aufgetreten.\n(80120001)", "O. K."),
			new AlertText("it", "Errore", "Si \u00E8 verificato un errore.\n(80120001)", "OK"),
			new AlertText("nl", "Fout", "Er is een fout opgetreden.\n(80120001)", "OK"),
			new AlertText("pt", "Erro", "Ocorreu um erro.\n(80120001)", "OK"),
			new AlertText("pt", "Erro", "Ocorreu um erro.\n(80120001)", "OK"),
			new AlertText("ru", "\u041E\u0448\u0438\u0431\u043A\u0430", "\u041F\u0440\u043E\u0438\u0437\u043E\u0448\u043B\u0430 \u043E\u0448\u0438\u0431\u043A\u0430.\n(80120001)", "OK"),
			new AlertText("pl", "B\u0142\u0105d", "Wyst\u0105pi\u0142 b\u0142\u0105d.\n(80120001)", "OK"),
			new AlertText("fi", "Virhe", "Virhe on tapahtunut.\n(80120001)", "OK"),
			new AlertText("da", "Fejl", "Der er opst\u00E5et en fejl.\n(80120001)", "OK"),
			new AlertText("nb", "Feil", "Det har oppst\u00E5tt en feil.\n(80120001)", "OK"),
			new AlertText("no", "Feil", "Det har oppst\u00E5tt en feil.\n(80120001)", "OK"),
			new AlertText("sv", "Fel", "Ett fel har intr\u00E4ffat.\n(80120001)", "OK"),
			new AlertText("ko", "\uC5D0\uB7EC", "\uC5D0\uB7EC\uAC00 \uBC1C\uC0DD\uD588\uC2B5\uB2C8\uB2E4.\n(80120001)", "OK"),
			new AlertText("zhCN", "\u9519\u8BEF", "\u53D1\u751F\u4E86\u9519\u8BEF\u3002\n(80120001)", "OK"),
			new AlertText("zhTW", "\u932F\u8AA4", "\u767C\u751F\u932F\u8AA4\u3002\n(80120001)", "OK")
		};

	/**
	 * Bytes returned by a successful license check; they are passed to JNI_SetLicenseData and also
	 * kept here.
	 */
	private byte[] licenseData = null;
	/**
	 * Read from native code in onCreate and reused when onActivityResult starts the download
	 * check; if it is null while the store is installed, onCreate finishes.
	 */
	private String entitlementId = null;
    /**
     * Reported by AllowGameStart; it is set only when the download result succeeds after
     * licenseGranted is already true.
     */
    private boolean gameStartAllowed = false;
    /**
     * Set on a successful license result; a successful download result starts the game only when
     * this is true.
     */
    private boolean licenseGranted = false;
    private boolean gameStarted = false;
    /**
     * Set when no activity answers the license intent; onActivityResult then skips finishing on a
     * failed license result, leaving the error alert for the user to dismiss.
     */
    private boolean licenseActivityMissing = false;
    /**
     * Created together with this activity; registered in onCreate and unregistered in onDestroy,
     * so the two calls must stay paired.
     */
    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IntentFilter shutdownFilter = new IntentFilter();
		 shutdownFilter.addAction(Intent.ACTION_SHUTDOWN);        
		this.registerReceiver(shutdownReceiver, shutdownFilter);
		
		licenseActivityMissing = false;

		ApplicationInfo pkgInfo = this.getApplicationInfo();
		// A missing ApplicationInfo marks the activity to finish; the later steps can only set
		// this flag, never clear it.
		boolean shouldFinish = null == pkgInfo;

		// Prefers a copy of the platform library inside the app's own data folder and falls back
		// to the system copy. Both library loads come before the JNI_ calls below, which need
		// their native implementations present.
		File test = new File("/data/data/" + this.getPackageName() + "/lib/libzplatform.so");
		if (test.exists()) {
			System.load(test.toString());
		} else {
			// fall back to the system-wide copy of the library
			System.load("/system/lib/libzplatform.so");
		}

		System.load(pkgInfo.dataDir + "/lib/libzcryptoplugin_android.so");
		// Native setup receives the app data directory first; the entitlement id and the stored
		// license data are then read from the native side.
		JNI_InitActivity(pkgInfo.dataDir);
		entitlementId = this.JNI_GetEntitlementID();
		byte[] storedLicenseData = this.JNI_GetLicenseData();

		// If the store is installed and an id exists, the license check starts and the activity
		// stays open for its result; a null id finishes at once. If the store is missing, the
		// alert is shown without finishing, so the alert's button closes the activity. When the
		// check intent has no handler, initiateLicenseCheck sets licenseActivityMissing, and the
		// activity stays open for the alert.
		if (isPackageInstalled("com.ralverio.psstore")) {
			if (null == entitlementId) {
				shouldFinish = true;
			} else if (!initiateLicenseCheck(entitlementId, storedLicenseData)) {
				psstoreAlertDialog();
				if(!licenseActivityMissing) shouldFinish = true;
			}
		} else {
			psstoreAlertDialog();
		}
        
        // The base onCreate runs after the license check has been started, and finish is called
        // only after the base onCreate has run.
        super.onCreate(savedInstanceState);
        
        if (shouldFinish) {
            finish();
        }           		
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(shutdownReceiver);
		super.onDestroy();
	}

	/**
	 * These are native methods, callable only after onCreate has loaded the libraries;
	 * JNI_HandleOnShutdown is package-private so that ShutdownReceiver can reach it.
	 */
	private native void JNI_InitActivity(String commitFileLocation);
	private native String JNI_GetEntitlementID();
	private native byte[] JNI_GetLicenseData();
	private native boolean JNI_SetLicenseData(byte entitlementData[], int numBytes);
	final native void JNI_HandleOnShutdown();
	
	/**
	 * Starts the external download activity for this entitlement, sending the app label plus this
	 * activity's package and class so the result returns here. It returns false if ApplicationInfo
	 * is missing or no activity handles the intent, and the caller then finishes. The outcome
	 * arrives in onActivityResult under the same request code.
	 */
	private boolean initiateDownloadCheck(String entitlementId) {
		// determine application info
		ApplicationInfo pkgInfo = this.getApplicationInfo();
		if (null == pkgInfo) {
			return false;
		}
		
		Intent downloadIntent;
        downloadIntent = new Intent("com.ralverio.android.intent.action.DOWNLOAD_ZPAK");
        downloadIntent.addCategory("android.intent.category.DEFAULT");
        downloadIntent.putExtra("entitlement_id", entitlementId);
        downloadIntent.putExtra("app_name", this.getPackageManager().getApplicationLabel(pkgInfo));
        downloadIntent.putExtra("return_to_package", this.getPackageName());
        downloadIntent.putExtra("return_to_activity", this.getComponentName().getClassName());
        downloadIntent.putExtra("force_download", false);

		try {
			startActivityForResult(downloadIntent, 20000305);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Asks the store package to check the entitlement, passing the stored license bytes as
	 * input_data. It returns true once the activity is launched, and the verdict arrives later in
	 * onActivityResult. On ActivityNotFoundException it records licenseActivityMissing and shows
	 * the alert before returning false.
	 */
	private boolean initiateLicenseCheck(String entitlementId, byte[] data) {
		Intent licenseIntent = new Intent("com.ralverio.android.intent.action.CHECK_ENTITLEMENT");
		licenseIntent.addCategory("android.intent.category.DEFAULT");
		// setPackage limits intent resolution to components inside the store package.
		licenseIntent.setPackage("com.ralverio.psstore");
		licenseIntent.putExtra("entitlement_id", entitlementId);
		licenseIntent.putExtra("input_data", data);

		try {
			startActivityForResult(licenseIntent, 19941203);
		} catch (ActivityNotFoundException e) {
			licenseActivityMissing = true;
			psstoreAlertDialog();
			return false;
		}
		return true;
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
	 * that exception is turned into false.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = this.getPackageManager();
		try {
			pm.getApplicationInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Stays false until both the license result and the download result have succeeded.
	 */
	@Override
	protected boolean AllowGameStart() {
		return gameStartAllowed;
	}

	/**
	 * Broadcasts an application-launched intent whose data is a package: URI built from this app's
	 * package name, such as package:com.example.app, before handing over to the base StartGame.
	 */
	@Override
	protected void StartGame() {
		// create uri
		Uri data = new Uri.Builder().scheme("package").opaquePart(getPackageName()).build();

		// announce the application launch
        Intent gameLaunchIntent = new Intent("com.sonyericsson.android.intent.action.APPLICATION_LAUNCHED");
        gameLaunchIntent.setData(data);

		this.sendBroadcast(gameLaunchIntent);
        
        // perform startGame()
		super.StartGame();
	}
	
	/**
	 * Formats a millisecond timestamp as the date, a space, then the time, using the user's date
	 * and time format settings from the application context.
	 */
	public String formatDateTime(long timeStamp) {
		Date date = new Date(timeStamp);
		java.text.DateFormat dateFormater = android.text.format.DateFormat.getDateFormat(this.getApplicationContext());
		java.text.DateFormat timeFormater = android.text.format.DateFormat.getTimeFormat(this.getApplicationContext());
		String strReturn = "" + dateFormater.format(date) + " " + timeFormater.format(date);
		return strReturn;
	}
	
	/**
	 * Returns the installed versionCode as a decimal string, or an empty string when the package
	 * lookup fails.
	 */
	public String getPackageVersionCode() {
		String strReturn = "";
		try {
			strReturn = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return strReturn;
	}
	
	/**
	 * Drives the second half of start-up. For the license result, RESULT_OK sends the returned
	 * result_data bytes to native code, and the download check starts only if native code accepts
	 * them; a rejection or a failed launch finishes the activity. A non-OK license result finishes
	 * unless licenseActivityMissing is set. For the download result, RESULT_OK starts the game
	 * only when licenseGranted is true, and any other result finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 19941203) {
			// -1 is the value of Activity.RESULT_OK.
			if(resultCode == -1) {
				// Licence check was successfull
				licenseGranted = true;	
				// Hand the returned license data to the native side
				licenseData = data.getByteArrayExtra("result_data");
				// The array length is passed explicitly as the byte count.
				boolean success = JNI_SetLicenseData(licenseData, licenseData.length);
				if (!success) {
					finish();
				} else {
					// Start download check
					boolean isDownloadingOrValid = initiateDownloadCheck(entitlementId);
					if (!isDownloadingOrValid) {
						finish();
					}
				}
			} else {
				
				// License check failed
				if(!licenseActivityMissing) finish();
			}
		}
		// This is a separate if rather than an else-if; the two request codes differ, so at most
		// one block runs per call.
		if (requestCode == 20000305) {			
			if(resultCode == -1) {
				// Download was successfull
				if (licenseGranted) {
					gameStartAllowed = true;
					gameStarted = true;
					this.StartGame();
				}
			} else {
				// Download failed or was interrupted
				finish();
			}
		}
	}

	/**
	 * Shows a non-cancelable error alert in the device language; its only button finishes the
	 * activity, so the alert cannot be dismissed without closing it.
	 */
	protected void psstoreAlertDialog() {
		String language = Locale.getDefault().getLanguage();
		String localeString = Locale.getDefault().toString();
		// Chinese locales are split by the full locale string: zh_TW gives zhTW, and any other zh
		// locale, such as zh_HK or zh_CN, gives zhCN.
		if (language.equals("zh")) {
			if (localeString.equals("zh_TW"))
				language = "zhTW";
			else
				language = "zhCN";
		}
		int i;
		// Linear search for the first entry with a matching language; for the locale fr_CA the
		// language is fr, which matches the French entry.
		for (i = 0; i < alertTexts.length; i++)
			if (language.equals(((AlertText) alertTexts[i]).language))
				break;
		// No match, for example the language el, leaves i at the array length, so entry 0,
		// English, is used.
		if (i == alertTexts.length)
			i = 0;
		AlertText text = (AlertText) alertTexts[i];
		// setCancelable(false) blocks the back key and outside taps, so the FinishOnClickListener
		// button is the only way out.
		new AlertDialog.Builder(this)
			.setTitle(text.title)
			.setMessage(text.message)
			.setCancelable(false)
			.setPositiveButton(text.buttonLabel, new FinishOnClickListener(this))
			.show();
	}
}
