// Stand-in for the aggregator host's server calls (login verify, host order): answers locally, no network.
package cc.dkmproxy.framework.util;

import android.app.Activity;
import android.text.TextUtils;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.openapi.AkSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AKHttpUtil {

    public interface SuccessCallback {
        void onSuccess(JSONObject data);

        void onFaile(String msg);
    }

    /**
     * Verifies the channel token: an empty token fails; any other becomes the host session
     * (uid = token, account = "ak_" + token), and the game gets 3 with {uid, account, token}.
     */
    public static void login(Activity activity, String token, SuccessCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onFaile("登录验证失败");
            return;
        }
        AkSDKConfig.sToken = token;
        AkSDKConfig.sUid = token;
        AkSDKConfig.sAccount = "ak_" + token;
        AkSDKConfig.getInstance().setIsLogin(true);
        JSONObject data = new JSONObject();
        try {
            data.put("uid", AkSDKConfig.sUid);
            data.put("account", AkSDKConfig.sAccount);
            data.put("token", AkSDKConfig.sToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AkSDK.getInstance().getResultCallback().onResult(3, data);
        callback.onSuccess(data);
    }

    /**
     * Makes the host order: orderId from uid and time, payType and payChannel from PlatformConfig.
     */
    public static void payOrderId(Activity activity, String uid, AkPayParam param, SuccessCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", uid + "_" + System.currentTimeMillis());
            data.put("payType", Integer.parseInt(PlatformConfig.getInstance().getData("payType", "1")));
            JSONArray channels = new JSONArray();
            for (String channel : PlatformConfig.getInstance().getData("payChannel", "alipay,wxpay").split(",")) {
                channels.put(channel);
            }
            data.put("payChannel", channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onSuccess(data);
    }
}
