/*
 * The object the pay web pages talk to. Static fields hold the current order's pay parameters,
 * transaction id, pay type and total fee; they are shared by all instances and stay until
 * replaced. Instance fields hold the listeners that one web activity registers. Each page-facing
 * method logs the call and forwards it to the matching listener, and does nothing when no listener
 * is set.
 */
package com.brivovex.sdk.union.ui.webview;

import android.webkit.JavascriptInterface;

import com.brivovex.sdk.union.common.Logger;

/**
 * The "android" object the pay pages call. Holds the current order's values for the pages and
 * the SDK, and forwards the page's calls to the web activity's listeners.
 */
public class JsBridge {
    /**
     * Static, so setting the parameters for one order replaces them for every bridge and every
     * page.
     */
    private static String payParams;
    private static String transactionId;
    private static String payType;
    /**
     * Stays 0 until it is set.
     */
    private static float totalFee;

    /**
     * Set per instance; a page call that arrives before setQuitInterface is logged and dropped.
     */
    private QuitListener quitListener;
    private PayResultListener payResultListener;

    /**
     * The navigation requests a page can make; the web activity decides what each one does.
     */
    public interface QuitListener {
        void showPayQuitDialog();

        void closeActivity();

        void back2Game();

        void back2LastPage();
    }

    /**
     * invokePay carries the page's chosen pay type as an int, separate from the static String
     * payType.
     */
    public interface PayResultListener {
        void invokePay(int payType, String data);

        void onPayResult(int result);
    }

    public void setQuitInterface(QuitListener listener) {
        quitListener = listener;
    }

    public void setWebPayInterface(PayResultListener listener) {
        payResultListener = listener;
    }

    public static void setPayParams(String params) {
        payParams = params;
    }

    /**
     * Also read by the pay page (static, so the same value for the SDK and the page).
     */
    @JavascriptInterface
    public static String getPayParams() {
        return payParams;
    }

    public static void setTransactionId(String id) {
        transactionId = id;
    }

    public static String getTransactionId() {
        return transactionId;
    }

    public static void setPayType(String type) {
        payType = type;
    }

    public static String getPayType() {
        return payType;
    }

    public static void setTotalFee(float fee) {
        totalFee = fee;
    }

    public static float getTotalFee() {
        return totalFee;
    }

    @JavascriptInterface
    public void showPayQuitDialog() {
        Logger.debug("JsBridge showPayQuitDialog");
        if (quitListener != null) {
            quitListener.showPayQuitDialog();
        }
    }

    @JavascriptInterface
    public void closeActivity() {
        Logger.debug("JsBridge closeActivity");
        if (quitListener != null) {
            quitListener.closeActivity();
        }
    }

    @JavascriptInterface
    public void back2Game() {
        Logger.debug("JsBridge back2Game");
        if (quitListener != null) {
            quitListener.back2Game();
        }
    }

    @JavascriptInterface
    public void back2LastPage() {
        Logger.debug("JsBridge back2LastPage");
        if (quitListener != null) {
            quitListener.back2LastPage();
        }
    }

    /**
     * Forwards data unchanged; it is whatever string the page sends, and it may be null.
     */
    @JavascriptInterface
    public void invokePay(int payType, String data) {
        Logger.debug("JsBridge invokePay, payType: " + payType);
        if (payResultListener != null) {
            payResultListener.invokePay(payType, data);
        }
    }

    @JavascriptInterface
    public void onPayResult(int result) {
        Logger.debug("JsBridge onPayResult: " + result);
        if (payResultListener != null) {
            payResultListener.onPayResult(result);
        }
    }
}
