/*
 * Keeps http and https links inside the web view, hands any other scheme to an external app, and
 * forwards page-finished events to the PageLoader.
 */
package com.brivovex.sdk.union.ui.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.ui.listener.PageLoader;

public class WebViewBaseClient extends WebViewClient {

    private Context context;
    private PageLoader pageLoader;

    public WebViewBaseClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("webview client:" + url);
        boolean override = false;
        // The "http" prefix also matches "https". Other schemes open as a browsable view intent
        // with component and selector cleared, so only apps that accept browsable links can
        // receive them. Returning true stops the web view from loading the link itself, even when
        // no app was found.
        if (url.startsWith("http") || url.startsWith("https")) {
            // 加载http(s)的页面
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            override = true;
        }
        return override;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // setPageLoader must be called before the first page finishes, because there is no null
        // check here.
        pageLoader.onPageFinished();
    }

    public void setPageLoader(PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

}
