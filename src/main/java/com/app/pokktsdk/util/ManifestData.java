/*
 * Reads the app's manifest meta-data through PackageManager and returns values as String, Integer
 * or Boolean, and checks whether a permission is declared. All getters go through readKey, which
 * returns the raw Bundle value. A missing permission is reported through the log and a toast, both
 * shown only when logging is on.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.app.pokktsdk.exceptions.PokktRuntimeException;

public class ManifestData {

    /**
     * Returns the raw Bundle value, null when the key is absent; a missing package becomes
     * PokktRuntimeException.
     */
    private static Object readKey(Context context, String key) throws PokktRuntimeException {
    	try {
    		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	return appInfo.metaData.get(key);
    	}
    	catch (PackageManager.NameNotFoundException ex) {
    		Logger.printStackTrace(ex);
    		throw new PokktRuntimeException("Could not find required meta data in manifest");
    	}
    }

    public static boolean checkPermission(Context context, String permission) {
    	boolean isAvailable = true;
        if (!AndroidDeviceInfo.isPermissionAvailable(context, permission)) {
            Logger.e("Undefined permission: " + permission + ", Please make sure you have added this permission in manifest");
            Logger.showToast(context, "Undefined permission: " + permission);
            isAvailable = false;
        }
        return isAvailable;
    }

    public static String getString(Context context, String key) throws PokktRuntimeException {
    	// A non-string value, such as a numeric meta-data entry stored as Integer, makes this cast
    	// throw ClassCastException.
    	return (String)readKey(context, key);
    }

	/**
	 * An Integer is returned as is and a String is parsed, so "12" gives 12 and "x" throws; an
	 * absent key or any other type gives null.
	 */
	public static Integer getInt(Context context, String key) throws PokktRuntimeException {
		Object obj = readKey(context, key);
		Integer value = null;
		if (obj instanceof Integer) {
			value = (Integer) obj;
		}

		if (obj instanceof String) {
			try {
				value = Integer.parseInt((String) obj);
			} catch (NumberFormatException e) {
				Logger.printStackTrace(e);
				throw new PokktRuntimeException("Invalid integer from metadata");
			}
		}
		return value;
    }

    /**
     * parseBoolean returns true only for "true" in any letter case, so "yes" gives false rather
     * than an error; an absent key gives null.
     */
    public static Boolean getBoolean(Context context, String key) throws PokktRuntimeException {
    	Object obj = readKey(context, key);
		Boolean value = null;
		if (obj instanceof Boolean) {
			value = (Boolean) obj;
		}

		if (obj instanceof String) {
			try {
				value = Boolean.parseBoolean((String) obj);
			} catch (Exception e) {
				Logger.printStackTrace(e);
				throw new PokktRuntimeException("Invalid boolean from metadata");
			}
		}
		return value;
    }
}
