/*
 * Keeps one instance holding the application context and hands out identifiers. These are a random
 * uuid generated on first request and then persisted, the IMEI when the permission allows, the
 * Android id and operator via DeviceInfo, and a fixed MAC value.
 */
package com.brivovex.sdk.union.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers. The uuid is made once and kept in SharedPreferences.
 */
public class DeviceManager {
    private static DeviceManager instance;
    private Context context;
    private String uuid;

    private DeviceManager(Context context) {
        // The application context is kept, so the singleton holds no activity. Only the first
        // caller's context is used, because later getInstance calls return the existing instance.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager(context);
        }
        return instance;
    }

    public synchronized String getUuid() {
        // Checks memory, then preferences, and generates a uuid only if both are empty. The method
        // is synchronized so that two threads cannot each create a different uuid.
        if (TextUtils.isEmpty(uuid)) {
            SharedPreferences preferences = context.getSharedPreferences("YuewanDevice", Context.MODE_PRIVATE);
            uuid = preferences.getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                // apply writes in the background, but the field already holds the value, so this
                // process sees the same uuid at once.
                preferences.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    /**
     * "" without the READ_PHONE_STATE permission or when the system refuses it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        // Checked first so that getDeviceId is never called without the permission.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getAndroidId() {
        return DeviceInfo.getAndroidId(context);
    }

    public String getNetworkName() {
        return DeviceInfo.getOperator(context);
    }

    /**
     * Android no longer hands the MAC address to apps and answers this fixed value.
     */
    public static String getMac() {
        return "02:00:00:00:00:00";
    }
}
