/*
 * Provides a process-wide singleton for login, account switching, payment, a floating widget and
 * role reporting, most of which needs a prior init call. init records the first Activity, picks
 * the screen orientation, switches logging and hands off to SdkManager. invokeAction, onPay and
 * onShowFloatWidget check initActivity to learn whether init has run. A successful login UI result
 * stores an authorize code, and accessUserInfo then exchanges it over HTTP for an access token and
 * copies the user data into AccountManager's current user. Activities, callbacks and the float
 * flag are static fields, while the token and user fields belong to the single instance.
 */
package com.brivovex.sdk.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.common.Constants;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.floatbutton.AccountActivity;
import com.brivovex.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.brivovex.sdk.union.util.SignUtil;
import com.brivovex.sdk.union.util.Time;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionSDK {
    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private final static UnionSDK instance = new UnionSDK();
    /**
     * Stops a second FloatWindowSmallView.show until onCloseFloatWidget, onDestroy or a failed
     * show clears it.
     */
    private static boolean floatWidgetShown = false;
    /**
     * Set only by the first init call and never cleared here, so non-null means initialized for
     * the rest of the process.
     */
    private static Activity initActivity;
    private static Activity loginActivity;
    private static Activity floatActivity;
    /**
     * When both switching callbacks are set, switchingAccount uses the start callback and ignores
     * this one.
     */
    private static ICallback switchingAccountCallback;
    private static ICallback startSwitchingAccountCallback;
    private String accessToken;
    /**
     * Set from the login UI result and read by accessUserInfo, which signs it and posts it; it
     * keeps its default until a login succeeds.
     */
    private long authorizeCode;
    private String userId;
    private String userName;
    private String uid;

    private UnionSDK() {
    }

    public static UnionSDK getInstance() {
        return instance;
    }

    public Activity getInitContext() {
        return initActivity;
    }

    public Activity getLoginContext() {
        return loginActivity;
    }

    /**
     * Only the first call takes effect. Later calls just log, and their callback is never invoked
     * by this method.
     */
    public void init(Activity ctx, int orientation, ICallback callback) {
        if (initActivity == null) {
            Logger.info("UnionSDK init");
            initActivity = ctx;
            // Only the three sensor-driven orientations are kept. For example, passing
            // SCREEN_ORIENTATION_PORTRAIT stores SCREEN_ORIENTATION_SENSOR_LANDSCAPE instead.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                SdkInfo.getInstance().setOrientation(orientation);
            } else {
                SdkInfo.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            // Logging follows SdkManager.isDebug for this context and is decided once, at the
            // first init.
            if (SdkManager.isDebug(ctx)) {
                Logger.enable();
            } else {
                Logger.disable();
            }
            SdkManager.getInstance().init(ctx, callback);
        } else {
            Logger.info("UnionSDK init， 忽略重复初始化");
        }

    }

    public void setSwitchingAccountCallBack(ICallback callback) {
        switchingAccountCallback = callback;
    }

    public void setStartSwitchingAccountCallback(ICallback callback) {
        startSwitchingAccountCallback = callback;
    }

    /**
     * The start callback takes priority. Without it, the switching callback drives a login UI
     * flagged as an account switch, and with neither set only a toast is shown.
     */
    public void switchingAccount(final Activity ctx) {
        if (startSwitchingAccountCallback != null) {
            // The container result is forwarded untouched; no authorize code is read on this path.
            ActivityContainer.start(ctx, 41, null, new ICallback() {
                @Override
                public void onFinished(int resultCode, JSONObject data) {
                    startSwitchingAccountCallback.onFinished(resultCode, data);
                }
            });
        } else if (switchingAccountCallback != null) {
            // Opens no second login UI if one is already marked as showing, and in that case the
            // callback is not called.
            if (!ActivityContainer.isLoginShowing()) {
                //登录窗口没打开就打开登录窗口
                AccountActivity.isSwitchAccount = true;
                ActivityContainer.start(ctx, 33, null, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        //在这里接管一下登录成功回调
                        if (code == 0) {//登录成功
                            // optLong gives a default when authorize_code is missing, but
                            // getString throws when user_name or uid is missing. accessUserInfo is
                            // then skipped, yet switchingAccountCallback below still runs.
                            try {
                                authorizeCode = data.optLong("authorize_code");
                                userName = data.getString("user_name");
                                uid = data.getString("uid");

                                // The request runs through an HTTP callback that is not awaited
                                // here, so switchingAccountCallback can fire before the access
                                // token is stored.
                                accessUserInfo(null);
                                Logger.debug("authorize_code: " + authorizeCode);
                                Logger.debug("user_id:" + uid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        //执行原来的回调
                        switchingAccountCallback.onFinished(code, data);
                    }
                });
                // Marked only after the container is started, so the guards in switchingAccount
                // and invokeAction skip any further login UI.
                ActivityContainer.setLoginShowing(true);
            } else {
                Logger.info("invoke Login, not show ui");
            }
        } else {
            Toast.makeText(ctx, "调用登录失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Exchanges authorizeCode for an access token and user data. The callback may be null and is
     * called only when a response parses. Network errors and parse exceptions reach it never.
     */
    public void accessUserInfo(final ICallback callback) {
        Logger.debug("begin accessUserInfo, authorizeCode: " + authorizeCode);
        String currentTime = Time.unixTime();
        // The signed string covers authorize_code, app_key, jh_sign and time in that order.
        // jh_sign is signed but not posted, so the server must hold it to check the sign.
        String sign = SignUtil.sign("authorize_code=" + authorizeCode + "&app_key=" + SdkInfo.getInstance().getAppKey() + "&jh_sign=" + SdkInfo.getInstance().getJhSign() + "&time=" + currentTime);
        // Repeats the signed string with jh_sign masked so it can be logged.
        Logger.info("sign=authorize_code=" + authorizeCode + "&app_key=" + SdkInfo.getInstance().getAppKey() + "&jh_sign=***" + "&time=" + currentTime);
        Logger.info(sign);
        // This JSONObject serves only the debug log below; the request is built separately from
        // the same four values.
        JSONObject params = new JSONObject();
        try {
            params.put("authorize_code", String.valueOf(authorizeCode));
            params.put("app_key", SdkInfo.getInstance().getAppKey());
            params.put("time", currentTime);
            params.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("token params:" + params.toString());
        OkHttpUtils
                .post()
                .url(Constants.URL.ACCESS_TOKEN_URL)
                .addParams("authorize_code", String.valueOf(authorizeCode))
                .addParams("app_key", SdkInfo.getInstance().getAppKey())
                .addParams("time", currentTime)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only prints the stack trace; the callback is not told about the failure.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.debug("accessUserInfo, server response: " + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // A missing ret counts as 1, the success value. For example, {"ret":0}
                            // goes to the else branch, while a reply without ret and without
                            // content throws on getJSONObject and lands in the catch.
                            int code = jsonObj.optInt("ret", 1);
                            if (code == 1) {
                                JSONObject data = jsonObj.getJSONObject("content");
                                accessToken = data.getString("access_token");
                                userId = data.getString("user_id");
                                userName = data.getString("user_name");
                                //保存用户信息
                                UserInfo user = AccountManager.getInstance().getCurrentUser();
                                user.setUserName(userName);
                                user.setUid(userId);
                                user.setAccessToken(accessToken);

                                Logger.debug("accessUserInfo accessToken:***");
                                if (callback != null) {
                                    // On success the callback gets the content object; on failure
                                    // it gets the whole response.
                                    callback.onFinished(code, data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFinished(code, jsonObj);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("accessUserInfo, exception: " + e.getMessage());
                        }
                    }
                });
    }


    /**
     * 调用SDK功能
     */
    public void invokeAction(Activity ctx, int actionType, Bundle params, final ICallback callback) {
        // Action 35 is the only one allowed before init. Any other action before init shows a
        // toast and returns without calling the callback.
        if (initActivity == null && actionType != 35) {
            Toast.makeText(ctx, "请先初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (actionType) {
            // Login path: it records the calling activity and opens the UI only when none is
            // marked as showing.
            case 33:
                loginActivity = ctx;
                Logger.info("invoke Login");
                if (!ActivityContainer.isLoginShowing()) {
                    Logger.info("invoke Login, show ui");
                    ActivityContainer.start(ctx, actionType, params, new ICallback() {
                        @Override
                        public void onFinished(int code, JSONObject data) {
                            // The login UI reports success with 0, unlike the token reply, which
                            // uses 1.
                            if (code == 0) {//登录成功
                                try {
                                    authorizeCode = data.optLong("authorize_code");
                                    userName = data.getString("user_name");
                                    uid = data.getString("uid");

                                    accessUserInfo(null);
                                    Logger.debug("login sucess:" + data);
                                    Logger.debug("authorize_code: " + authorizeCode + "username:" + userName);
                                    // This logs the userId field as it stands when the login
                                    // result arrives.
                                    Logger.debug("user_id:" + userId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs for every result code and has no null check, so a login call
                            // needs a non-null callback.
                            callback.onFinished(code, data);
                        }
                    });
                    ActivityContainer.setLoginShowing(true);
                } else {
                    Logger.info("invoke Login, not show ui");
                }
                break;
            // Actions 34 and 35 wrap the callback, which is then called with no null check.
            case 34:
                ActivityContainer.start(ctx, actionType, params, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        callback.onFinished(code, data);
                    }
                });
                break;
            case 35:
                ActivityContainer.start(ctx, actionType, params, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        callback.onFinished(code, data);
                    }
                });
                break;
            default:
                // Any other action passes the callback to the container as it is.
                ActivityContainer.start(ctx, actionType, params, callback);
                break;
        }
    }

    /**
     * In debug mode the user picks one of two pay variants. Otherwise the first variant is used
     * directly. Both branches refuse to pay before init.
     */
    public void onPay(final Activity ctx, final HashMap<String, Object> params, final ICallback callback) {
        Logger.info("UnionSDK onPay");
        if (SdkInfo.getDebug()) {
            String[] pickerDataList = new String[]{"WEB版", "Activity版"};
            if (initActivity != null) {
                new AlertDialog.Builder(ctx).setItems(pickerDataList, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the picked item's index, 0 or 1 for the two entries above, and
                        // goes to startWebPay as its last argument.
                        PayManager.getInstance().startWebPay(ctx, params, callback, which);
                        dialog.dismiss();
                    }
                }).show();
            } else {
                Toast.makeText(ctx, "请先初始化", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (initActivity != null) {
                // Passing 0 here matches picking the first debug entry.
                PayManager.getInstance().startWebPay(ctx, params, callback, 0);
            } else {
                Toast.makeText(ctx, "请先初始化", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only logs; results are not forwarded anywhere.
     */
    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        Logger.info("UnionSDK onActivityResult");
    }

    public void onShowFloatWidget(final Activity ctx) {
        Logger.debug("onShowFloatWidget");
        try {
            if (initActivity != null) {
                if (!floatWidgetShown) {
                    floatActivity = ctx;
                    // The flag is set before show is called. If show throws, the catch clears it
                    // again so a later call can retry.
                    floatWidgetShown = true;
                    FloatWindowSmallView.show(ctx);
                }
            } else {
                Toast.makeText(ctx, "请先初始化", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            floatWidgetShown = false;
            Logger.warn("UnionSDK.java, Floatwidget Load Fail\n" + e.getMessage());
        }
    }

    public void onCloseFloatWidget() {
        // The flag is cleared before close, so it stays cleared even when close throws.
        floatWidgetShown = false;
        try {
            FloatWindowSmallView.close();
        } catch (Exception e) {
            Logger.warn("UnionSDK.java, Floatwidget Close Fail\n" + e.getMessage());
        }
    }

    /**
     * Posts the role fields from params. String.valueOf turns a missing key into the text "null",
     * so an absent level is sent as level=null. The response is only logged.
     */
    public void initRoleInfo(final HashMap<String, Object> params) {
        OkHttpUtils.post().url(Constants.URL.ROLE_LOG)
                .addParams("appid", SdkInfo.getInstance().getAppKey())
                .addParams("channelid", SdkManager.getInstance().getChannelId())
                .addParams("time", Time.unixTime())
                .addParams("uid", String.valueOf(params.get("uid")))
                .addParams("roleid", String.valueOf(params.get("roleid")))
                .addParams("rolename", String.valueOf(params.get("rolename")))
                .addParams("serverid", String.valueOf(params.get("serverid")))
                .addParams("level", String.valueOf(params.get("level")))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.debug("initRoleInfo, server response: " + response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }
        });
    }

    public void updateRoleInfo(final HashMap<String, Object> params) {

    }

    /**
     * onPause and onStop do the same: pause, then clean up, the float view.
     */
    public void onPause(final Activity ctx) {
        Logger.info("UnionSDK onPause");
        FloatWindowSmallView.pause();
        FloatWindowSmallView.cleanUp();
    }

    public void onResume(final Activity ctx) {
        Logger.info("UnionSDK onResume");
        FloatWindowSmallView.resume();
    }

    public void onStop(final Activity ctx) {
        Logger.info("UnionSDK onStop");
        FloatWindowSmallView.pause();
        FloatWindowSmallView.cleanUp();
    }

    /**
     * Clears the flag first so that a later onShowFloatWidget can show the widget again. close is
     * not wrapped in a try here.
     */
    public void onDestroy(final Activity ctx) {
        Logger.info("UnionSDK onDestroy");
        floatWidgetShown = false;
        FloatWindowSmallView.close();
        FloatWindowSmallView.cleanUp();
    }

}
