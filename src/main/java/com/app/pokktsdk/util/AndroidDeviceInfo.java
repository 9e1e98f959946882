/*
 * Static helpers that read device, network, screen and application facts from Android system
 * services and return most of them as strings ready for request parameters. Most methods use their
 * Context only to reach the package manager, the resources or a system service, often through the
 * three private helpers at the bottom, and no method keeps state. Several lookups that can be
 * refused or find nothing return a fallback instead of throwing: an empty string, null, "unknown"
 * or "Unknown", depending on the method.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Reads device, network, screen and application values from the Android APIs.
 */
public class AndroidDeviceInfo {

	public static String appVersion(Context context) {
		try {
			// versionName of this app's own package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getApiVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getCarrierName(Context context) {
		return telephony(context).getNetworkOperatorName();
	}

	/**
	 * English name of the SIM's (or else the network's) country, "Unknown" when neither is known.
	 */
	public static String getCountryName(Context context) {
		// The SIM's country is tried first, and the network's country only when that is empty. An
		// iso of "fr" becomes "France" because the display name is asked for in English.
		String iso = telephony(context).getSimCountryIso();
		if (!TellalinUtils.hasValue(iso)) {
			iso = telephony(context).getNetworkCountryIso();
		}
		return TellalinUtils.hasValue(iso) ? new Locale("", iso).getDisplayCountry(Locale.ENGLISH) : "Unknown";
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceType(Context context) {
		// The mask keeps only the size bits of screenLayout (small 1, normal 2, large 3, xlarge
		// 4), so large and xlarge screens both count as tablets.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
	}

	/**
	 * Null when the platform refuses the device id to this app.
	 */
	public static String getIMEINo(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (SecurityException e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Empty without ACCESS_WIFI_STATE, which the SDK does not require.
	 */
	public static String getMacAddress(Context context) {
		if (!isPermissionAvailable(context, Manifest.permission.ACCESS_WIFI_STATE)) {
			return "";
		}
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	/**
	 * "wifi", "2g", "3g", "4g", "5g" for a connected network, otherwise "unknown".
	 */
	public static String getNetworkClass(Context context) {
		NetworkInfo info = activeNetwork(context);
		// No active network, or one that is not connected, gives "unknown" before any type is
		// looked at.
		if (info == null || !info.isConnected()) {
			return "unknown";
		}
		// Wi-Fi is checked before the subtype, because the subtype describes mobile networks. Any
		// other network type reaches the switch and gives "unknown" unless its subtype matches a
		// listed mobile type.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		default:
			return "unknown";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getScreenDensityX(Context context) {
		return Float.toString(metrics(context).xdpi);
	}

	public static String getScreenDensityY(Context context) {
		return Float.toString(metrics(context).ydpi);
	}

	public static String getScreenHeight(Context context) {
		return Integer.toString(metrics(context).heightPixels);
	}

	public static String getScreenWidth(Context context) {
		return Integer.toString(metrics(context).widthPixels);
	}

	public static long getTimestamp() {
		// Milliseconds since the epoch from the wall clock, the unit of the SessionData times. It
		// jumps when the device clock is changed.
		return System.currentTimeMillis();
	}

	public static boolean isExternalStorageWritable() {
		// Only the fully mounted read-write state counts, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * True when the permission is declared in this application's manifest (and granted).
	 */
	public static boolean isPermissionAvailable(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static String language() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The device's code page (default character set), sent beside the language.
	 */
	public static String page() {
		return Charset.defaultCharset().name();
	}

	public static String screenDensityCategory(Context context) {
		int dpi = metrics(context).densityDpi;
		// Each bucket includes its upper bound: 120 or less is ldpi, up to 160 mdpi, up to 240
		// hdpi, up to 320 xhdpi, up to 480 xxhdpi, and anything above, such as 640, is xxxhdpi. An
		// in-between value like 213 lands in hdpi.
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "ldpi";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "mdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "hdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "xhdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			return "xxhdpi";
		}
		return "xxxhdpi";
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
