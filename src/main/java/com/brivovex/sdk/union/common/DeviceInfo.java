/*
 * Static helpers that read device facts from Android's configuration, telephony service, Build
 * fields and secure settings. getDeviceId goes through DeviceManager so the stored uuid is shared.
 */
package com.brivovex.sdk.union.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with the log reports.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return DeviceManager.getInstance(context).getUuid();
    }

    public static boolean isTablet(Context context) {
        // The size bits are compared by order, not matched, so both large and xlarge screens count
        // as tablets while normal and small do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service or no operator name, the result is empty text instead of null.
        if (tm == null || tm.getNetworkOperatorName() == null) {
            return "";
        }
        return tm.getNetworkOperatorName();
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id becomes empty text.
        return androidId == null ? "" : androidId;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
