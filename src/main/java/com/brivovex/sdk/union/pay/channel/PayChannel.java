/*
 * Defines the base pay channel and a singleton OrderService that creates orders on the server. The
 * base channel's pay, activity-result and destroy hooks are empty here, so a channel only acts
 * where it overrides them. requestOrder signs the order parameters together with device data and
 * posts them over OkHttp. On success it records the trade number, pay type name and fee on the JS
 * bridge, reports a payment start to a tracking library and a log endpoint, then hands the server
 * JSON to the callback. Log lines that show order parameters use a copy without the access token.
 */
package com.brivovex.sdk.union.pay.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.reyun.sdk.ReYunTrack;
import com.brivovex.sdk.union.SdkManager;
import com.brivovex.sdk.union.account.AccountApi;
import com.brivovex.sdk.union.common.Constants;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.pay.PayRegistry;
import com.brivovex.sdk.union.ui.webview.JsBridge;
import com.brivovex.sdk.union.util.JsonUtil;
import com.brivovex.sdk.union.util.SignUtil;
import com.brivovex.sdk.union.util.Time;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class PayChannel {

    /**
     * Numeric pay type, set through setPayType before pay runs.
     */
    protected int payType;
    protected ICallback callback = null;

    public void setPayType(int type) {
        payType = type;
    }

    public void pay (Activity activity, HashMap<String, Object> params, ICallback callback) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onDestroy(Context context) {

    }

    /**
     * Eagerly created singleton reached through getInstance.
     */
    public static class OrderService {

        private static OrderService instance = new OrderService();

        private OrderService() {

        }

        public static OrderService getInstance() {
            return instance;
        }

        /*
        * 向服务器请求生成订单
        */
        public void requestOrder(final Activity activity, final int payType, final HashMap<String, Object> params, final ICallback callback) {
            // Builds and signs order and device data and posts it to PAY_URL plus the pay type.
            // The callback gets 38 with the server JSON when ret is 1, 39 for any other ret or
            // parse failure, and 36 on a network error.
            // the access token is kept out of the log
            HashMap<String, Object> loggedParams = new HashMap<String, Object>(params);
            loggedParams.remove("access_token");
            final String logged_order_data = JsonUtil.toJsonString(loggedParams);
            Logger.info("IPay, requestOrder, params from web: " + loggedParams);

            // The time is taken once, so the signed message and the posted time parameter carry
            // the same value.
            String time = Time.unixTime();

            final String jh_app_id = SdkInfo.getInstance().getAppKey();
            final HashMap<String, Object> extraParams = buildExtraParams();
            final String extra_data = JsonUtil.toJsonString(extraParams);
            // The full order map, token included, is what gets signed and posted; the token-free
            // copy is used only for logging.
            final String order_data = JsonUtil.toJsonString(params);

            String message;
            try {
                // The signature covers this exact string, so changing the field order, names or
                // separators changes the sign value; the app key and the pay sign from SdkManager
                // are part of it.
                message = "order_data=" + order_data +
                                        "&extra_data=" + extra_data + "&jh_app_id="+jh_app_id+
                                        "&jh_sign=" + SdkManager.getInstance().getPaySign() +
                                        "&time="+time;
            } catch (Exception e) {
                // If building the message throws, the method logs and returns without calling the
                // callback or sending a request.
                e.printStackTrace();
                Logger.error("requestOrder error: " + e.getMessage());
                return;
            }

            final String sign = SignUtil.sign(message);

            Logger.info("requestOrder, sign: " + sign);

            Logger.info("orderParams: " + loggedParams);
            Logger.info("extraParams: " + extraParams);
            Logger.info("sign: " + sign);

            // The pay type is appended to the base URL, so pay type 3 posts to PAY_URL followed by
            // "3".
            String ipayurl = Constants.Pay.PAY_URL + payType;
            // This JSON object and geturl are only logged, with order_data less the access token.
            // The request sends the same six fields as form parameters.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("extra_data",extra_data);
                jsonObject.put("order_data",logged_order_data);
                jsonObject.put("sign",sign);
                jsonObject.put("type",String.valueOf(payType));
                jsonObject.put("jh_app_id",jh_app_id);
                jsonObject.put("time",time);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.info("requestOrder Ipayurl:"+ipayurl);
            Logger.info("requestOrder params:"+jsonObject.toString());

            String geturl =Constants.Pay.PAY_URL + payType + "?extra_data=" + extra_data + "&" +
                    "order_data=" + logged_order_data + "&" +
                    "sign=" + sign + "&" +
                    "type=" + payType + "&" +
                    "jh_app_id=" +jh_app_id + "&" +
                    "time=" + time;

            Logger.info("requestOrder geturl:"+geturl);

            // The posted form carries the signed values plus sign and type; type is not inside the
            // signed message, and jh_sign is signed but not posted itself.
            OkHttpUtils.post()
                .url(ipayurl)
                .addParams("extra_data", extra_data)
                .addParams("order_data", order_data)
                .addParams("sign", sign)
                .addParams("type", payType+"")
                .addParams("jh_app_id", jh_app_id)
                .addParams("time", time)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();

                        // A network failure reports code 36 with no data and shows the exception
                        // message in a long toast.
                        callback.onFinished(36,null);
                        Toast.makeText(activity,"信息:" + e.getMessage(),Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.info("requestOrder, server response: " + response);

                        try {
                            JSONObject json = new JSONObject(response);

                            // A missing or non-numeric ret reads as 0, which takes the failure
                            // branch.
                            int ret = json.optInt("ret",0);
                            if (ret == 1) {

                                String jh_trade_no = json.optString("jh_trade_no");

                                JsBridge.setTransactionId(jh_trade_no);

                                String paytype = getPayTypeName(payType);
                                JsBridge.setPayType(paytype);

                                //转换totalFee
                                String total_fee = params.get("total_fee").toString();
                                // total_fee is taken as hundredths and divided by 100, so "1990"
                                // becomes 19.9; a missing or non-numeric fee throws and ends in
                                // code 39 with no data.
                                float totalFee = Float.parseFloat(total_fee) / 100f;
                                JsBridge.setTotalFee(totalFee);

                                Logger.info("askOrder transactionId:"+jh_trade_no+"   payWay:"+paytype+"   totalFee:"+totalFee);

                                //reyuntrack  start
                                ReYunTrack.setPaymentStart(jh_trade_no, paytype, "CNY", totalFee);

                                reportPaymentStart(jh_trade_no,paytype,totalFee);

                                // Code 38 is sent with the full server JSON, only after the bridge
                                // values are set and both payment-start reports have been started.
                                callback.onFinished(38,json);
                            } else {

                                JSONObject object = new JSONObject();
                                // getString throws when the response has no msg, which the catch
                                // below turns into code 39 with null.
                                object.put("msg", json.getString("msg"));
                                callback.onFinished(39, object);
                            }
                        } catch (Exception e) {
                            // Any parse or conversion error in the response handling ends here.
                            callback.onFinished(39,null);

                        }
                    }
                });
        }

        /**
         * Posts the trade number, pay type name and amount, in CNY, as a JSON body to a fixed log
         * endpoint; errors are ignored and the response is only logged.
         */
        private void reportPaymentStart(String transactionid,String paytype,float totalFee){


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", AccountApi.getInstance().getUserId());
                jsonObject.put("transactionId",transactionid);
                jsonObject.put("paymentType",paytype);
                jsonObject.put("currencyType", "CNY");
                // The amount is sent as a string, for example "19.9".
                jsonObject.put("currencyAmount", ""+totalFee);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String json = jsonObject.toString();


            OkHttpUtils.postString()
                    .url("https://apilog.example/log/setpaymentstart")
                    .content(json)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.info("jsmith paystart response:"+response);
                        }
                    });

        }

        /**
         * Collects channel, SDK version, device and OS details; requestOrder serializes this map
         * as extra_data, so it becomes part of the signed message.
         */
        public HashMap<String, Object> buildExtraParams() {

            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("jh_channel", SdkManager.getInstance().getChannelId());
            params.put("sdk_version", "3.2.0");
            params.put("imei", SdkManager.getInstance().getImei());
            params.put("os", "Android");
            params.put("device_id", SdkManager.getInstance().getUuid());
            params.put("ip_addr", SdkManager.getInstance().getNetworkName());
            params.put("android_sdk_level", SdkManager.getInstance().getSdkLevel());
            params.put("android_version", SdkManager.getInstance().getOsVersion());

            Logger.debug("==== IPay getExtraParam: " + params);

            return params;
        }

        /**
         * Falls back to "UNKNOWN" through the registry when the type has no name.
         */
        private String getPayTypeName(int payType) {
            return PayRegistry.getInstance().getPayTypeName(payType);
        }

    }
}
