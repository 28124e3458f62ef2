package com.bradavik.detection;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper class to retrieve device information
 *
 */
class SEDeviceInfo {

    private static final String TAG = "SEDeviceInfo";
	private final String mGuid;
    
	/**
     * Creates the device info and computes the device identifier.
     */
    public SEDeviceInfo(Context context) {
		// Computed once at construction. getGuid() returns this same value for the object's
		// lifetime.
		mGuid = getUniqueIdentifier(context);
    }

    /**
     * Returns the consumer friendly device name
     */
    public String getModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Returns the manufacturer and model joined by a single space.
        return manufacturer + " " + model;
    }

    /**
     * Returns a 32-character hex string fingerprint for the device.
     */
    public String getGuid() {
    	return mGuid;
    }

    /**
     * Generates a 32 digit hex string (Based on MAC address and
     * application package name).
     */
    private String getUniqueIdentifier(Context context) {
        String mac = getMACAddress(context);
        String packageName = context.getPackageName();
        // Joins the package name with the MAC, so two apps on the same device get different
        // identifiers.
        String basis = packageName + mac;
        return md5Hash(basis);
    }

    /**
     * Returns the MAC address of the wireless interface
     */
    private String getMACAddress(Context context) {
        final WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();

        return info.getMacAddress();
    }

    private String md5Hash(String s) {
        MessageDigest digest = null;
        byte[] hash = null;
        String hashString = "";
        try {
            // If MD5 is unavailable, the error is logged and an empty string is returned instead
            // of a hex digest.
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            hash = digest.digest();
            hashString = byteArrayToHexString(hash);

        } catch (NoSuchAlgorithmException e) {
        	SELog.e(TAG, e.getLocalizedMessage());
        }
        return hashString;
    }

    /**
     * First digest the data as byte[], then use this helper to convert into a
     * String.
     */
    private String byteArrayToHexString(byte[] b) {
        StringBuilder hs = new StringBuilder();
        String stmp;
        for (int n = 0; n < b.length; n++) {
            // The & 0xFF removes sign extension. Byte -1 would otherwise give "ffffffff"; masked,
            // it gives "ff".
            stmp = Integer.toHexString(b[n] & 0xFF);
            // Pads single digits so every byte takes two characters, e.g. 0x0A gives "a", which
            // becomes "0a". A 16-byte MD5 digest therefore yields 32 characters.
            while (stmp.length() < 2) {
                stmp = "0" + stmp;
            }
            hs.append(stmp);
        }
        return hs.toString();
    }
    
    /**
     * Gets the string representing the screen size
     *
     * @param context The application context
     * @return Screen size as a string.
     */
    public String getScreenSizeString(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the other layout flags
        // packed into the same int.
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        String screenSizeString;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeString = "SMALL";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeString = "NORMAL";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeString = "LARGE";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSizeString = "XLARGE";
                break;
            default:
                screenSizeString = "Undefined";
                break;
        }

        return screenSizeString;
    }

    /**
     * Gets the string representing the screen density.
     *
     * @param context The application context
     * @return Screen density as a string.
     */
    public String getDeviceDensityString(Context context) {
        // Only exact matches of the listed densities get a name. Any other value, for example 420,
        // yields "Unknown".
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        String deviceDensityString;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                deviceDensityString = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                deviceDensityString = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                deviceDensityString = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                deviceDensityString = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                deviceDensityString = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                deviceDensityString = "XXXHDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                deviceDensityString = "TV";
                break;
            default:
                deviceDensityString = "Unknown";
                break;
        }
        return deviceDensityString;
    }
}
