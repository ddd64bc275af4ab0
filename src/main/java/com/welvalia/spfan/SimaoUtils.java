package com.welvalia.spfan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and app facts that the config requests carry, and the app's ZYKey.
 */
public class SimaoUtils {
    /**
     * Static: one key for the whole process, shared by encryption and decryption.
     */
    private static String _zyKey;

    public static void setZyKey(String zyKey) {
        _zyKey = zyKey;
    }

    public static String getZyKey() {
        return _zyKey;
    }

    /**
     * The device id, or null where the device refuses it (no READ_PHONE_STATE, or a newer Android).
     */
    public static String getIMEI(Activity activity) {
        try {
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without permission; that is caught below.
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getLanguage() {
        // Language code only, such as "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    public static String getVersion(Activity activity) {
        try {
            // versionName can be null when the manifest sets none.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot happen for the app's own package name.
            return null;
        }
    }
}
