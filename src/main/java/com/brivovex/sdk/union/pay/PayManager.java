/*
 * Runs the web payment flow as a process-wide singleton. startWebPay stores the caller's callback
 * and parameter map and makes sure an access token is present. It then hands the parameters to the
 * JS bridge and, for pay type 0, opens WebViewActivity on the pay URL. invokePay later picks a
 * channel by name and runs it on those stored parameters, so startWebPay must come first. The
 * chosen channel is kept so onActivityResult and onDestroy can forward to it.
 */
package com.brivovex.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.pay.channel.PayChannel;
import com.brivovex.sdk.union.ui.webview.JsBridge;
import com.brivovex.sdk.union.ui.webview.UrlConfig;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.util.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    private static PayManager instance = new PayManager();
    /**
     * Channel chosen by the last invokePay call; each call replaces it, and the activity-result
     * and destroy hooks forward to whichever is current.
     */
    private PayChannel channel;
    private boolean paying = false;

    /**
     * Returns the callback stored by the latest startWebPay call, or null before any call.
     */
    public ICallback getCallback() {
        return callback;
    }

    private ICallback callback;
    /**
     * Parameter map from the latest startWebPay call, access token included; invokePay passes this
     * map, not its own JSON argument, to the channel.
     */
    private HashMap<String, Object> payParams;
    private PayManager() {
    }

    public static PayManager getInstance() {
        return instance;
    }

    public void startWebPay(final Activity activity, HashMap<String, Object> params, ICallback callback, int payType) {

        this.callback = callback;
        this.payParams = params;

        // A missing or empty token is filled from the logged-in user's token when a user exists;
        // with no user it stays empty and the error branch below runs.
        if (TextUtils.isEmpty((String) params.get("access_token"))) {
            if (AccountManager.getInstance().getCurrentUser() != null) {
                params.put("access_token", AccountManager.getInstance().getCurrentUser().getAccessToken());
            }
        }

        if (!TextUtils.isEmpty((String) params.get("access_token"))
                && AccountManager.getInstance().getCurrentUser() != null) {
            // The token from the params, whether supplied or just filled in, is written back to
            // the current user.
            AccountManager.getInstance().getCurrentUser().setAccessToken("" + params.get("access_token"));

            savePayParams(params);

            // url内附帯的参数
            String url;
            // Only pay type 0 opens the web page; other types stop after the parameters are saved.
            if (payType == 0) {

                // Product and user name are URI-encoded, so a product of "Gold 100" appears as
                // Gold%20100; the other values are appended as their raw string form.
                url = UrlConfig.payUrl + "?"
                        + "type=" + params.get("type") + "&"
                        + "exchange_rate=" + params.get("exchange_rate") + "&"
                        + "total_fee=" + params.get("total_fee") + "&"
                        + "product=" + Uri.encode(String.valueOf(params.get("product"))) + "&"
                        + "user_name=" + Uri.encode(AccountManager.getInstance().getCurrentUser().getUserName()) + "&"
                        + "sdk_version=3.2.0";
                Intent webIntent = new Intent(activity, WebViewActivity.class);

                Logger.info("pay call , user info: " + AccountManager.getInstance().getCurrentUser());
                Logger.info("pay url: " + url);

                Logger.info("启动WebViewActivity..................................................");
                webIntent.putExtra("PARAM_URL", url);
                activity.startActivity(webIntent);
            }
        } else {
            // Reached when no token could be found or no user is logged in: the callback gets code
            // 33 with a message, and a toast shows the same text.
            JSONObject object = new JSONObject();
            try {
                object.put("msg", "用户Access Token为空，请重新登陆");
                callback.onFinished(33,object);
                Toast.makeText(activity,"用户Access Token为空，请重新登陆",Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFinished(33,null);
                Toast.makeText(activity,"支付失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void savePayParams(HashMap<String, Object> params) {
        // the access token is kept out of the log
        HashMap<String, Object> loggedParams = new HashMap<String, Object>(params);
        loggedParams.remove("access_token");
        Logger.info("pay params: " + loggedParams);
        // The bridge receives the full map as JSON, access token included; only the log copy drops
        // it.
        JsBridge.setPayParams(JsonUtil.mapToJson(params).toString());
    }

    public void invokePay(Activity activity, int type, String payType, JSONObject params, ICallback callback) {

        if (!paying) {
            Logger.info(getClass().getSimpleName() + ", invokePay(context, payType, prams), payType: " + payType + ", params: " + params);

            // The channel is looked up by the string pay type, while the integer type is set on it
            // before pay runs.
            channel = PayRegistry.getInstance().getChannel(payType);
            if (channel != null) {
                channel.setPayType(type);
                channel.pay(activity, payParams, callback);
            } else {
                Toast.makeText(activity, "不支持的支付类型", Toast.LENGTH_SHORT).show();
                Logger.error("invalid pay type");
            }

        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Does nothing until invokePay has picked a channel.
        if (channel != null) {
            channel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onDestroy(Context context){
        if(channel != null){
            channel.onDestroy(context);
        }
    }
}
