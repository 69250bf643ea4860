/*
 * Reads the device's ANDROID_ID from secure settings; the Robolectric tests set it beforehand with
 * Settings.Secure.putString.
 */
package com.rz.gms.utils;

import android.content.Context;
import android.provider.Settings;

public class AndroidUniqueIdUtils {
    /**
     * @return ANDROID_ID, or null where the device has none
     */
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
