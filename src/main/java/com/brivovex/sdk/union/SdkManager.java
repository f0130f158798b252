/*
 * Singleton entry point that initializes the union SDK once per process from a host Activity and
 * exposes device, channel and app identifiers. init stores the Activity in a static field and
 * prepares SdkInfo, DeviceManager and the local database. It then starts three asynchronous OkHttp
 * posts: a tracking-key lookup that configures ReYunTrack, a pay-type name lookup that fills
 * PayRegistry, and startup plus first-install reports built from device details. The
 * "YuewanConfig" preferences keep the cached tracking key, the last user and the install-reported
 * flag across launches. Getters that read activity or deviceManager only work after init has run.
 */
package com.brivovex.sdk.union;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnora.channel.ChannelReader;
import com.reyun.sdk.ReYunTrack;
import com.brivovex.sdk.union.common.Constants;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.brivovex.sdk.union.common.DeviceManager;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.database.DBOpenHelper;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.pay.PayRegistry;
import com.brivovex.sdk.union.ui.RealNameFragment;
import com.brivovex.sdk.union.ui.floatwidget.FloatWidgetUtil;
import com.brivovex.sdk.union.ui.webview.UrlConfig;
import com.brivovex.sdk.union.util.NetworkUtil;
import com.brivovex.sdk.union.util.Time;
import com.brivovex.sdk.union.util.SignUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk提供管理
 */

public class SdkManager {
    /**
     * Set once by init and never cleared; a non-null value means initialization already happened.
     * getChannelId, getExtraValue and the preference reads all go through it.
     */
    private static Activity activity;
    private static SdkInfo sdkInfo = null;
    /**
     * Assigned by init; getUuid, getImei, getAndroidId and getNetworkName dereference it, so they
     * need init to run first.
     */
    private static DeviceManager deviceManager = null;
    private static SdkManager instance = new SdkManager();

    /**
     * Cached channel id, assigned in initReyun and lazily by getChannelId; the tracking-key
     * callback reads it when the response arrives later.
     */
    private String channelId;

    public static SdkManager getInstance() {
        return instance;
    }

    private SdkManager() {

    }
    /**
     * A repeated call returns at once, even with a different Activity or callback. Order matters:
     * SdkInfo.initSdk runs before the SdkInfo instance is read, and initReyun runs before
     * reportStartup so channelId is already cached. The network steps only start requests, so init
     * returns before any response arrives.
     */
    public void init(Activity activity, ICallback callback) {
        if (SdkManager.activity != null) {
            Logger.warn("SDKManager init 不重复初始化");
            return;
        }

        Logger.debug("union sdk init");
        Logger.debug("version: 3.2.0");
        SdkManager.activity = activity;
        SdkInfo.getInstance().initSdk(activity);
        sdkInfo = SdkInfo.getInstance();
        deviceManager = DeviceManager.getInstance(activity);

        DBOpenHelper dbOpenHelper = new DBOpenHelper(activity);
        dbOpenHelper.getWritableDatabase();
        initReyun();
        loadPayChannels();
        reportStartup();

        // Only when a callback is given is it told 64 with an empty JSON object and the real-name
        // fragment shown; a null callback skips both.
        if (callback != null) {
            callback.onFinished(64, new JSONObject());
            RealNameFragment.show(activity);
            return;
        }
    }

    /**
     * Shared by initReyun, reportStartup and their response callbacks; both methods reassign it to
     * the same "YuewanConfig" file.
     */
    private SharedPreferences preferences;

    /**
     * Sends a startup report on every init, and an attribute report only until one attribute post
     * has succeeded. All values are gathered on the calling thread before the posts start; "who"
     * is the stored last_user, or an empty string when none was saved.
     */
    private void reportStartup() {
        preferences = activity.getSharedPreferences("YuewanConfig", Activity.MODE_PRIVATE);
        final String app_key = SdkInfo.getInstance().getAppKey();
        final String channel_id = getChannelId();
        final String device_id = DeviceInfo.getDeviceId(activity);
        final String ip = NetworkUtil.getIpAddress();
        final String isTablet = String.valueOf(DeviceInfo.isTablet(activity)); //是否是Pad
        final String mac = getMac();
        final String network = NetworkUtil.getNetworkType(activity);
        final String operator = DeviceInfo.getOperator(activity);
        Point point = FloatWidgetUtil.getScreenSize(activity);
        // point.x and point.y joined by an asterisk, e.g. x=1080 and y=1920 give "1080*1920".
        final String resolution = point.x + "*" + point.y;
        final String app_id = activity.getPackageName();
        final String device_type = DeviceInfo.getDeviceType(); //设备类型
        final String os = "android";
        final String os_version = DeviceInfo.getOsVersion();
        // Milliseconds since the epoch from System.currentTimeMillis.
        final String time = String.valueOf(System.currentTimeMillis());
        final String user = preferences.getString("last_user", "");
        final String uuid = getUuid();
        final String android_id = DeviceInfo.getAndroidId(activity);

        OkHttpUtils.post().url(Constants.URL.STARTUP_LOG)
                .addParams("appid", app_key)
                .addParams("channelid", channel_id)
                .addParams("device_id", device_id)
                .addParams("inip", ip)
                .addParams("istablet", isTablet)
                .addParams("mac", mac)
                .addParams("network", network)
                .addParams("op", operator)
                .addParams("resolution", resolution)
                .addParams("bundleid", app_id)
                .addParams("devicetype", device_type)
                .addParams("os", os)
                .addParams("osversion", os_version)
                .addParams("time", time)
                .addParams("what", "startup")
                .addParams("who", user)
                .addParams("uuid", uuid)
                .addParams("androidid", android_id)
                .build().execute(new StringCallback() {
            // Success is only logged; the startup report is neither recorded nor retried.
            @Override
            public void onResponse(String response, int id) {
                Logger.debug("start success");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }
        });

        // The "entered" flag is written only in the success callback, so an attribute report that
        // fails, or gets no answer before the app exits, is sent again on the next launch.
        if (!preferences.getBoolean("entered", false)) {
            OkHttpUtils.post().url(Constants.URL.ATTRIBUTE_LOG)
                    .addParams("appid", app_key)
                    .addParams("channelid", channel_id)
                    .addParams("device_id", device_id)
                    .addParams("inip", ip)
                    .addParams("istablet", isTablet)
                    .addParams("mac", mac)
                    .addParams("network", network)
                    .addParams("op", operator)
                    .addParams("bundleid", app_id)
                    .addParams("devicetype", device_type)
                    .addParams("os", os)
                    .addParams("osversion", os_version)
                    .addParams("time", time)
                    .addParams("what", "attribute")
                    .addParams("uuid", uuid)
                    .addParams("androidid", android_id)
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    Logger.debug("install success");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("entered", true);
                    // apply writes asynchronously and exists from API level 9 (GINGERBREAD); older
                    // devices fall back to the synchronous commit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Parameter names shared by the signed requests in loadPayChannels and initReyun; the sign
     * input and the posted fields must use the same names.
     */
    private static String timeKey = "time";
    private static String signKey = "sign";
    private static String appTag = "YOUYUN";
    private static String appIdKey = "app_id";
    /**
     * Fetches the pay-type names and hands them to PayRegistry. The sign covers only time: time=T
     * gives the string "time=T&" followed by the hashed salt, and the hash of that string is
     * posted as sign. sdk_version is posted but is not part of the sign input.
     */
    private void loadPayChannels() {
        String timeValue = Time.unixTime();
        String saltHash = SignUtil.hash("YOUR_SIGN_SALT");
        // parameters sorted by key, joined as key=value&, then the hashed salt appended
        TreeMap<String, String> params = new TreeMap<>();
        params.put(timeKey, timeValue);
        String paramText = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramText = paramText + entry.getKey() + "=" + entry.getValue() + "&";
        }
        String messageText = paramText + saltHash;
        String signValue = SignUtil.hash(messageText);
        JSONObject fixMsgJson = new JSONObject();
        try {
            fixMsgJson.put(timeKey, timeValue);
            fixMsgJson.put(signKey, signValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("wxpay message:" + paramText);
        Logger.debug("wxpay url:" + UrlConfig.payTypeUrl);
        Logger.debug("wxpay params:" + fixMsgJson.toString());
        OkHttpUtils.post().url(UrlConfig.payTypeUrl)
                .addParams(timeKey, timeValue)
                .addParams("sdk_version", "3.2.0")
                .addParams(signKey, signValue)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Logger.debug("wxpay invoke:" + response);

                        // Built fresh for each response. pay_type is read with optInt, so an item
                        // without it maps to 0, and a repeated pay_type keeps the last unite_name.
                        HashMap<Integer, String> payTypeNames = new HashMap<>();

                        try {
                            JSONObject originJson = new JSONObject(response);
                            JSONObject contentJson = originJson.getJSONObject("content");
                            JSONArray payInfoJson = contentJson.getJSONArray("pay_info");

                            for (int i = 0; i < payInfoJson.length(); i++) {
                                // The cast requires every pay_info element to be a JSON object.
                                JSONObject item = (JSONObject) payInfoJson.get(i);

                                payTypeNames.put(item.optInt("pay_type"), item.optString("unite_name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after the try, so a JSON error still passes along whatever entries
                        // were parsed before it, possibly none. onError never touches PayRegistry.
                        PayRegistry.getInstance().setTypeNames(payTypeNames);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Logger.error("error");
                    }
                });
    }


    /**
     * Starts ReYunTrack with a tracking key and the channel id. A key cached in preferences is
     * used at once with no request. Otherwise the key is fetched by a signed post and cached only
     * after a non-empty answer. Also fills channelId, which reportStartup later reuses through
     * getChannelId.
     */
    private void initReyun() {
        preferences = activity.getSharedPreferences("YuewanConfig", Activity.MODE_PRIVATE);
        String reyunId = preferences.getString("reyunId", "");
        channelId = getChannelId();
        Logger.debug("get channelID:" + channelId);
        // These extra channel values are read only for the debug log.
        String info1 = getExtraValue("test1");
        String info2 = getExtraValue("test2");
        Logger.debug("get extraInfo Value1=" + info1);
        Logger.debug("get extraInfo Value2=" + info2);
        if (!TextUtils.isEmpty(reyunId)) {
            Logger.debug("get from sharepreference:" + reyunId);
            ReYunTrack.initWithKeyAndChannelId(activity.getApplicationContext(), reyunId, channelId);
            return;
        }
        String timeValue = Time.unixTime();
        String appId = getAppKey();
        String saltHash = SignUtil.hash("YOUR_SIGN_SALT");
        // parameters sorted by key, joined as key=value&, then the hashed salt appended
        TreeMap<String, String> params = new TreeMap<>();
        params.put(timeKey, timeValue);
        // TreeMap orders its keys, so app_id comes before time: app_id=A and time=T give
        // "app_id=A&time=T&" plus the hashed salt as the sign input.
        params.put(appIdKey, appId);
        String paramText = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramText = paramText + entry.getKey() + "=" + entry.getValue() + "&";
        }
        String messageText = paramText + saltHash;
        String signValue = SignUtil.hash(messageText);
        JSONObject fixMsgJson = new JSONObject();
        try {
            fixMsgJson.put(appIdKey, appId);
            fixMsgJson.put(timeKey, timeValue);
            fixMsgJson.put(signKey, signValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug("reyun message:" + paramText);
        Logger.debug("reyun url:" + UrlConfig.reyunIdUrl);
        Logger.debug("reyun params:" + fixMsgJson.toString());
        String getUrl = UrlConfig.reyunIdUrl + "?" + appIdKey + "=" + appId + "&" + timeKey + "=" + timeValue + "&" + signKey + "=" + signValue;
        Logger.debug("reyun getUrl:" + getUrl);
        OkHttpUtils.post().url(UrlConfig.reyunIdUrl)
                .addParams(appIdKey, appId)
                .addParams(timeKey, timeValue)
                .addParams(signKey, signValue)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Logger.debug("reyunsucess,response = " + response);
                        try {
                            JSONObject json_result = new JSONObject(response);
                            // content is read as a string and parsed again as its own JSON object,
                            // which must hold reyun_id. A missing key throws JSONException, which
                            // leaves the tracker uninitialized and nothing cached.
                            String reyunResult = json_result.getString("content");
                            JSONObject reyunContent = new JSONObject(reyunResult);
                            String reyunKeyFromNet = reyunContent.getString("reyun_id");

                            // An empty id or the literal text "null" counts as no key: a toast is
                            // shown and nothing is cached, so the next init asks the server again.
                            if (TextUtils.isEmpty(reyunKeyFromNet)||"null".equals(reyunKeyFromNet)) {
                                Toast.makeText(activity.getApplicationContext(), "热云初始化失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The key is cached after the tracker starts, so later launches take
                            // the early-return path above.
                            ReYunTrack.initWithKeyAndChannelId(activity.getApplicationContext(), reyunKeyFromNet, channelId);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("reyunId", reyunKeyFromNet);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                editor.apply();
                            } else {
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // A network failure is only logged and nothing is cached, so the next
                        // launch requests the key again.
                        Logger.debug("reyunsucess,serverresponse: 热云初始化失败");
                    }
                });
    }

    public String getAppKey(){
        return SdkInfo.getInstance().getAppKey();
    }

    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign();
    }

    /**
     * Reads the channel from ChannelReader with "debug" as the second argument and caches it. An
     * empty result is not cached, so each call reads again until a non-empty value comes back.
     * Needs init to have set activity.
     */
    public String getChannelId() {
        if (TextUtils.isEmpty(channelId)) {
            channelId = ChannelReader.getChannel(activity.getApplicationContext(), "debug");
        }
        return channelId;
    }

    /**
     * Goes through the static activity as well, so it needs init first.
     */
    public String getExtraValue(String key) {
        return ChannelReader.getChannelValue(activity, key);
    }

    public String getUuid() {
        return deviceManager.getUuid();
    }

    public String getImei() {
        return deviceManager.getImei();
    }

    public String getAndroidId() {
        return deviceManager.getAndroidId();
    }

    public String getNetworkName() {
        return deviceManager.getNetworkName();
    }

    /**
     * Static on DeviceManager, unlike the other device getters, so it works without the
     * deviceManager instance.
     */
    public String getMac() {
        return DeviceManager.getMac();
    }

    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    /**
     * SDK level as decimal text, e.g. 29 gives "29".
     */
    public String getSdkLevel() {
        return DeviceInfo.getSdkInt() + "";
    }

    /**
     * Same literal as getVersionName, the init log and the sdk_version field in loadPayChannels;
     * these copies must change together.
     */
    public String getSdkVersion() {
        return "3.2.0";
    }

    /**
     * Static and independent of init; the caller supplies the Context.
     */
    public static boolean isDebug(Context context) {
        return SdkInfo.isDebugEnable(context);
    }

    public String getVersionName() {
        return "3.2.0";
    }

}
