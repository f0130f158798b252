/*
 * A WebView with script, window opening, app cache and cookies enabled. It exposes the shared
 * JsBridge to page script as "android" and attaches the SDK's page and chrome clients. The owning
 * activity passes its listeners through here to the bridge and to the two clients.
 */
package com.brivovex.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivovex.sdk.union.ui.listener.PageLoader;

public class WebViewBase extends WebView {
    /**
     * This is static, so every instance exposes the same bridge object. A listener set from a
     * newer activity replaces the one set by an earlier activity.
     */
    private static JsBridge javaInterface = new JsBridge();
    private Context context;
    private WebViewBaseClient client;
    private WebViewChromeClient chromeClient;
    private WebSettings settings;

    public WebViewBase(WebViewActivity context) {
        super(context);
        this.context = context;
        client = new WebViewBaseClient(this.context);
        // Both clients are built before initSettings, which attaches them.
        chromeClient = new WebViewChromeClient(context);
        initSettings();
    }

    @SuppressLint("NewApi")
    private void initSettings() {
        settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 使用新的缓存
        settings.setAppCacheEnabled(true);
        // 不保存密码
        settings.setSavePassword(false);
        CookieManager.getInstance().setAcceptCookie(true);
        addJavascriptInterface(javaInterface, "android");
        setWebViewClient(client);
        setWebChromeClient(chromeClient);

        // Remote content debugging is turned on only on KitKat and later, and only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    public void setQuitInterface(JsBridge.QuitListener listener) {
        javaInterface.setQuitInterface(listener);
    }

    public static JsBridge getJavaInterface() {
        return javaInterface;
    }

    public void setWebPayInterface(JsBridge.PayResultListener listener) {
        javaInterface.setWebPayInterface(listener);
    }

    public void setPageLoader(PageLoader pageLoader) {
        this.client.setPageLoader(pageLoader);
        chromeClient.setPageLoader(pageLoader);
    }

}
