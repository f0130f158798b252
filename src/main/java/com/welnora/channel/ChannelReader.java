/*
 * Reads channel data stored in the installed APK file. It finds the file through the app's
 * ApplicationInfo.sourceDir and parses it with walle's ChannelPayloadReader. getChannel falls back
 * to a default supplied by the caller, while the info and map lookups return null when no path is
 * available. Nothing is cached, so each call reads the APK again.
 */
package com.welnora.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import walle.ChannelInfo;
import walle.ChannelPayloadReader;

public final class ChannelReader {

    /**
     * 获取渠道名：
     * 优先多渠道包渠道信息中的渠道名，如果无渠道信息，则返回传入的默认渠道
     */
    @Nullable
    public static String getChannel(@NonNull Context context, @NonNull String defaultChannel) {
        // When getChannelInfo yields null, either because there is no path or because the reader
        // returns null, defaultChannel is returned.
        ChannelInfo channelInfo = getChannelInfo(context);
        return channelInfo != null ? channelInfo.getChannel() : defaultChannel;
    }

    @Nullable
    public static ChannelInfo getChannelInfo(@NonNull Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ChannelPayloadReader.getChannelInfo(new File(apkPath));
    }

    @Nullable
    public static String getChannelValue(@NonNull Context context, @NonNull String key) {
        Map<String, String> channelMap = getChannelMap(context);
        // Returns null both when no map is available and when the key is absent, so callers cannot
        // tell the two apart.
        return channelMap == null ? null : channelMap.get(key);
    }

    @Nullable
    public static Map<String, String> getChannelMap(@NonNull Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ChannelPayloadReader.getChannelMap(new File(apkPath));
    }

    /**
     * Any Throwable from reading ApplicationInfo is swallowed and gives null, which the public
     * methods treat as no channel data.
     */
    @Nullable
    private static String getApkPath(@NonNull Context context) {
        String apkPath = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                apkPath = applicationInfo.sourceDir;
            }
        } catch (Throwable ignored) {
        }
        return apkPath;
    }
}
