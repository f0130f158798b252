/*
 * Hosts a full-screen web view for the SDK's pay, user-center and similar pages, and starts native
 * payment when page script asks for it. Page events reach it through PageLoader. Script calls
 * arrive through the bridge's QuitListener and PayResultListener callbacks, which post their work
 * to the UI thread. invokePay hands an order to PayManager, then turns each result code into a
 * toast, analytics reports and a call on PayManager's shared callback. The web view, app context,
 * pay-in-progress flag and pay progress dialog are static, so they are shared with any other
 * instance.
 */
package com.brivovex.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.Toast;

import com.reyun.sdk.ReYunTrack;
import com.brivovex.sdk.union.SdkManager;
import com.brivovex.sdk.union.account.AccountApi;
import com.brivovex.sdk.union.common.Constants;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.pay.PayRegistry;
import com.brivovex.sdk.union.ui.ClickListener;
import com.brivovex.sdk.union.ui.listener.PageLoader;
import com.brivovex.sdk.union.ui.floatwidget.FloatWidgetUtil;
import com.brivovex.sdk.union.util.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements PageLoader, JsBridge.QuitListener, JsBridge.PayResultListener {
    /**
     * This is static, so the web view of the most recently created activity replaces any earlier
     * one. The pay callbacks and back2LastPage act on whichever web view is current.
     */
    private static WebViewBase webView;
    /**
     * Set to the activity at the end of onCreate. It owns the pay progress dialog and is returned
     * by getAppContext.
     */
    private static Context appContext;

    /**
     * Blocks a second pay request while one is open. invokePay sets it, and only dismissPayDialog
     * clears it.
     */
    private static boolean payInProgress = false;
    private static ProgressDialog payProgressDialog;
    ProgressDialog loadingDialog;
    private ValueCallback<Uri> singleFileCallback;
    /**
     * The pending multi-file chooser answer. setUploadCallback stores it, and it is consumed once
     * in handleUploadResult.
     */
    private ValueCallback<Uri[]> multiFileCallback;
    private Dialog quitDialog;
    private String url;
    private String transactionId;

    public void setUploadCallback(ValueCallback<Uri[]> multiFileCallback) {
        this.multiFileCallback = multiFileCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        webView = new WebViewBase(this);
        // The listener is registered before loadUrl so that the first page's progress and finish
        // events already have a target. WebViewBaseClient calls it without a null check.
        webView.setPageLoader(this);
        // On API 11 to 16 the system WebView adds these interfaces on its own, and they are
        // removed here. Any failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The starting intent must carry extras; without them this throws. The field keeps the
        // starting URL, which onBackPressed later compares against the pay URL.
        url = getIntent().getExtras().getString("PARAM_URL");
        webView.loadUrl(url);
        Logger.debug("webview:" + url);
        setContentView(webView);
        webView.setQuitInterface(this);
        webView.setWebPayInterface(this);

        // The dialog stays up until load progress passes 60 in onLoadProgress.
        loadingDialog = new ProgressDialog(this, 0);
        loadingDialog.setMessage("努力加载中...");
        loadingDialog.show();
        appContext = this;
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        Logger.debug(getClass().getSimpleName() + ", onBackPressed");
        // History navigation wins unless the current page is the user center, which always exits
        // instead of going back. Otherwise, if the starting URL is the pay URL with something
        // after it, the quit confirmation opens. For example, payUrl + "?sn=1" shows the dialog,
        // while exactly payUrl falls through to normal back handling.
        int len = UrlConfig.payUrl.length();
        if (webView.canGoBack() && !webView.getUrl().startsWith(UrlConfig.userCenterUrl)) {
            webView.goBack();
        } else {
            // This checks the URL the activity was started with, not the page shown now.
            if (url != null && url.length() > len && url.substring(0, len).equals(UrlConfig.payUrl)) {
                // 当前处于支付页面
                Logger.debug(getClass().getSimpleName() + ", on pay webview, back press");
                showPayQuitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    // 显示退出悬浮窗
    @Override
    public void showPayQuitDialog() {
        Logger.debug(getClass().getSimpleName() + ", pay quit dialog call");
        // The work is posted to the UI thread so the bridge can call this method from the script
        // thread as well as from onBackPressed. The Dialog object is kept and reused, but the
        // layout is inflated fresh each time, so the listeners attach to the new views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (quitDialog == null) {
                    // 创建退出提示窗口
                    quitDialog = new Dialog(WebViewActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                }
                // Layout and button ids are looked up by name at run time. If a resource is
                // missing, getIdentifier returns 0 and inflation or the button lookup fails.
                View view = LayoutInflater.from(WebViewActivity.this).inflate(getResources().getIdentifier("iyw_dialog_pay_quit", "layout", getPackageName()), null);
                quitDialog.setContentView(view);
                quitDialog.getWindow().setGravity(Gravity.CENTER);
                quitDialog.setCancelable(true);

                // 继续支付按钮
                Button btnContinue = (Button) view.findViewById(getResources().getIdentifier("jh_dialog_pay_quit_btn_continue", "id", getPackageName()));
                // 取消按钮
                Button btnClose = (Button) view.findViewById(getResources().getIdentifier("jh_dialog_pay_quit_btn_close", "id", getPackageName()));

                // Continue only dismisses the dialog and leaves the pay page in place.
                btnContinue.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        quitDialog.dismiss();
                    }
                });
                // Closing counts as a user cancel. It reports code 34 with no data to PayManager's
                // callback, drops the dialog so the next call builds a new one, and finishes the
                // activity.
                btnClose.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        quitDialog.dismiss();
                        quitDialog = null;
                        PayManager.getInstance().getCallback().onFinished(34, null);
                        finish();
                    }
                });
                quitDialog.show();
            }
        });
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void back2Game() {
        Logger.debug("back2Game");
        finish();
    }

    @Override
    public void back2LastPage() {
        // The bridge may call this off the UI thread, and WebView navigation has to run on the UI
        // thread, so the work is posted. Nothing happens when there is no history.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("back2LastPage");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    public void onLoadProgress(int newProgress) {
        // The loading dialog closes once progress passes 60, not at 100, so the page shows while
        // the rest loads. Later calls dismiss an already closed dialog, which does nothing.
        if (newProgress > 60) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageFinished() {
        Logger.debug("onPageFinished");
    }

    private String getPayTypeName(int payType) {
        return PayRegistry.getInstance().getPayTypeName(payType);
    }

    @Override
    public void invokePay(final int payType, final String data) {
        // The flag is checked and set on the calling thread before posting. A second call that
        // arrives before the first runnable runs is therefore dropped.
        if (payInProgress) {
            return;
        }
        payInProgress = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("WebViewActivity, invokePay");
                try {
                    // The dialog is not cancelable. It stays up until dismissPayDialog, which runs
                    // after every result code and on the error path below.
                    payProgressDialog = ProgressDialog.show(appContext, null, "努力加载中，请稍候……", true, false);
                    String payName = getPayTypeName(payType);
                    // Invalid JSON in data throws here and lands in the catch below, which shows
                    // an error toast and clears the pay guard.
                    JSONObject jsonData = new JSONObject(data);
                    PayManager.getInstance().invokePay(WebViewActivity.this, payType, payName, jsonData, new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            Logger.debug("WebViewActivity, pay finished. retCode: " + retCode + ", data: " + data);
                            // The handled codes are 32 success, 33 failure, 35 pending, 38 load a
                            // page, 36 network error and 37 unknown result. Any other code is
                            // reported to the game as failure.
                            switch (retCode) {
                                case 32:

                                    Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    // The pay way, order id and amount come from the static fields
                                    // JsBridge holds for the current order, not from the result
                                    // data. With them the payment is sent to ReYun and to the two
                                    // reporting endpoints. Only then does success (32) go to the
                                    // game callback and the activity finish.
                                    String payWay = JsBridge.getPayType();
                                    transactionId = JsBridge.getTransactionId();
                                    float totalFee = JsBridge.getTotalFee();
                                    Logger.debug("orderFinish transactionId:" + transactionId + "   payWay:" + payWay + "   totalFee:" + totalFee);
                                    ReYunTrack.setPayment(transactionId, payWay, "RMB", totalFee);
                                    reportPayStart(transactionId, payWay, totalFee, payType);
                                    reportPaySetting(transactionId, payWay, totalFee);

                                    PayManager.getInstance().getCallback().onFinished(32, buildResultJson("支付成功"));
                                    finish();
                                    break;
                                case 33:
                                    // When data is present, its msg field is shown and data is
                                    // forwarded unchanged. If data has no msg, getString throws
                                    // and the toast is skipped, but the same data is still
                                    // forwarded.
                                    if (data != null) {
                                        try {
                                            Toast.makeText(WebViewActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                    PayManager.getInstance().getCallback().onFinished(33, data == null ? buildResultJson("支付失败") : data);
                                    break;
                                case 35:
                                    // A pending result triggers one order check by the current
                                    // JsBridge transaction id. The response re-enters this same
                                    // onFinished: content "1" becomes 32, anything else becomes 33
                                    // with a cancel message, and a request error becomes 37. A
                                    // response that is not JSON, or that lacks ret or content,
                                    // only prints the error and reports nothing.
                                    Toast.makeText(WebViewActivity.this, "支付中..", Toast.LENGTH_SHORT).show();
                                    //check一次
                                    transactionId = JsBridge.getTransactionId();
                                    OkHttpUtils
                                            .get()
                                            .url(Constants.Pay.CHECKING_ORDER_URL)
                                            .addParams("order_sn", transactionId)
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    onFinished(37, null);
                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    try {
                                                        Logger.debug("WXPay jsonData:" + response);
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        jsonObject.get("ret").toString();
                                                        String content = jsonObject.get("content").toString();
                                                        if (content.equals("1")) {
                                                            onFinished(32, null);
                                                        } else {
                                                            onFinished(33, buildResultJson("支付取消"));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    // dismissPayDialog runs right after this break, so the pay
                                    // guard is already cleared while the check is still running.
                                    break;
                                case 38:
                                    // Code 38 loads the URL in the order field into the web view
                                    // and sends nothing to the game callback. data must not be
                                    // null here.
                                    try {
                                        String order = data.getString("order");
                                        webView.loadUrl(order);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 36:
                                    Toast.makeText(WebViewActivity.this, "网络异常~", Toast.LENGTH_LONG).show();
                                    // A network error reaches the game as a failure (33), and the
                                    // activity is not finished.
                                    PayManager.getInstance().getCallback().onFinished(33, buildResultJson("网络异常~"));
                                    break;
                                case 37:
                                    // This finishes the activity and then falls through to
                                    // default, so the game also receives 33.
                                    Toast.makeText(appContext, "网络请求失败 订单结果未知\n" +
                                            "具体结果以游戏币到账为准", Toast.LENGTH_LONG).show();

                                    finish();
                                    // 继续执行 default，回调支付失败
                                default:
                                    PayManager.getInstance().getCallback().onFinished(33, buildResultJson("支付失败"));
                            }
                            // This runs after every case and clears both the progress dialog and
                            // the pay guard.
                            dismissPayDialog();
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Logger.error("WebViewActivity, invokePay error: " + e.getMessage());
                    dismissPayDialog();
                }
            }
        });
    }

    /**
     * Posts a payment event with device, network and account details to the payment log without
     * waiting on the outcome; errors are only printed. currencyamount is totalFee in hundredths,
     * truncated to an int, so 12.5 becomes "1250". resolution is width*height as the screen-size
     * helper reports it, for example "1080*1920".
     */
    private void reportPayStart(String transactionId, String paymentType, float totalFee, int paytype) {
        String appid = SdkInfo.getInstance().getAppKey();
        String channelid = SdkManager.getInstance().getChannelId();
        String currencyamount = String.valueOf((int) (100 * totalFee));
        String device_id = DeviceInfo.getDeviceId(this);
        String inip = NetworkUtil.getLocalIp();
        String istablet = String.valueOf(DeviceInfo.isTablet(this));
        String mac = SdkManager.getInstance().getMac();
        String network = NetworkUtil.getNetworkType(this);
        String op = DeviceInfo.getOperator(this);
        // paytype is the numeric pay type passed to invokePay, while paymenttype is the pay way
        // string read from JsBridge.
        String paytype_ = String.valueOf(paytype);
        Point realScreenSize = FloatWidgetUtil.getScreenSize(this);
        int width = realScreenSize.x;
        int height = realScreenSize.y;
        String resolution = width + "*" + height;
        String bundleid = getPackageName();
        String devicetype = DeviceInfo.getDeviceType();
        String os = "android";
        String osversion = DeviceInfo.getOsVersion();
        String time = String.valueOf(System.currentTimeMillis());
        String what = "payment";
        String uuid = SdkManager.getInstance().getUuid();
        String androidid = DeviceInfo.getAndroidId(this);
        String who = AccountApi.getInstance().getUserId();

        OkHttpUtils
                .post()
                .url(Constants.URL.PAYMENT_LOG)
                .addParams("appid", appid)
                .addParams("channelid", channelid)
                .addParams("currencyamount", currencyamount)
                .addParams("device_id", device_id)
                .addParams("inip", inip)
                .addParams("istablet", istablet)
                .addParams("mac", mac)
                .addParams("network", network)
                .addParams("op", op)
                .addParams("paytype", paytype_)
                .addParams("paymenttype", paymentType)
                .addParams("bundleid", bundleid)
                .addParams("devicetype", devicetype)
                .addParams("os", os)
                .addParams("osversion", osversion)
                .addParams("time", time)
                .addParams("transactionid", transactionId)
                .addParams("what", what)
                .addParams("who", who)
                .addParams("uuid", uuid)
                .addParams("androidid", androidid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.debug("start success");
                    }
                });
    }


    /**
     * Sends the same payment as JSON to the partner log endpoint. currencyAmount is the float's
     * string form, so 12.5 becomes "12.5", not hundredths. Request failures are ignored, and a
     * JSON build error is only printed.
     */
    private void reportPaySetting(String transactionId, String paymentType, float totalFee) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AccountApi.getInstance().getUserId());
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("paymentType", paymentType);
            jsonObject.put("currencyType", "CNY");
            jsonObject.put("currencyAmount", totalFee + "");
            String postContent = jsonObject.toString();
            OkHttpUtils
                    .postString()
                    .url("https://apilog.logpartner.example/api/setpayment")
                    .content(postContent)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //不作处理
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.debug("partner pay response:" + response);

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayResult(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 1) {
                    Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    PayManager.getInstance().getCallback().onFinished(32, null);
                } else {
                    Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    PayManager.getInstance().getCallback().onFinished(33, null);
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        Logger.debug("WebViewActivity onResume......");
        super.onResume();
        PayManager.getInstance().onDestroy(appContext);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("WebViewActivity onDestroy......");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.debug("WebViewActivity onPause......");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.debug("WebViewActivity onStop......");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Logger.debug("WebViewActivity onStart......");
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (singleFileCallback == null && multiFileCallback == null) {
                return;
            }
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }
            // The multi-file callback takes precedence. Otherwise the single callback gets the one
            // data URI, or null when cancelled, and is cleared so it is answered only once.
            if (multiFileCallback != null) {
                handleUploadResult(requestCode, resultCode, data);
            } else if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(uri);
                singleFileCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleUploadResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (requestCode == 10000) {
            if (multiFileCallback == null) {
                return;
            }
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            multiFileCallback.onReceiveValue(results);
            multiFileCallback = null;
        }
    }

    /**
     * This also works when no dialog was ever shown. It always clears the pay guard so that
     * invokePay accepts the next request.
     */
    public void dismissPayDialog() {
        if (payProgressDialog != null && payProgressDialog.isShowing()) {
            payProgressDialog.dismiss();
        }
        payInProgress = false;
    }

    public JSONObject buildResultJson(String errorMsg) {
        // msg is always present: it holds the given text, or an empty string when errorMsg is null
        // or empty. Put failures are swallowed, which leaves whatever was already set.
        JSONObject rsp = new JSONObject();
        try {
            rsp.put("msg", "");
            if (!TextUtils.isEmpty(errorMsg)) {
                rsp.put("msg", errorMsg);
            }
        } catch (Exception e) {
        }
        return rsp;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
