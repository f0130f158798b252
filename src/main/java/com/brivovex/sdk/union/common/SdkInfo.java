/*
 * Holds the SDK configuration as one eager singleton. initSdk reads the key and signs from the
 * manifest meta-data, setOrientation stores the orientation, and the getters return them. Before
 * initSdk, the getters return null for the key and signs and false for debug.
 */
package com.brivovex.sdk.union.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK settings from the application's meta-data (YW_APP_KEY, YW_JH_SIGN, YW_PAY_SIGN, YW_DEBUG)
 * and the screen orientation given at init.
 */
public class SdkInfo {
    private static SdkInfo instance = new SdkInfo();
    private static boolean debug = false;
    private String appKey;
    private String jhSign;
    private String paySign;
    /**
     * Stays sensor landscape unless setOrientation is called.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        return instance;
    }

    public void initSdk(Activity activity) {
        appKey = readMetaData(activity, "YW_APP_KEY");
        jhSign = readMetaData(activity, "YW_JH_SIGN");
        paySign = readMetaData(activity, "YW_PAY_SIGN");
        // Only a value equal to true, ignoring case, turns debug on; anything else, including a
        // missing key, gives false.
        debug = "true".equalsIgnoreCase(readMetaData(activity, "YW_DEBUG"));
        Logger.debug("SdkInfo init, app key: " + appKey);
    }

    /**
     * Numbers in meta-data come back as Integer, so the value is read with get() and turned into
     * text. A missing key gives "".
     */
    private static String readMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares none, so both it and the key are
            // checked.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, the error is logged and treated like a missing key.
            Logger.error("SdkInfo, read meta-data error: " + e.getMessage());
        }
        return "";
    }

    public String getAppKey() {
        return appKey;
    }

    public String getJhSign() {
        return jhSign;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public static boolean getDebug() {
        return debug;
    }

    /**
     * Reads YW_DEBUG directly, so it works before initSdk.
     */
    public static boolean isDebugEnable(Context context) {
        // Re-reads the manifest on every call instead of using the flag set by initSdk.
        return "true".equalsIgnoreCase(readMetaData(context, "YW_DEBUG"));
    }
}
