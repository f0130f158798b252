/*
 * Web chrome client for the SDK's web activity. It forwards load progress to an optional
 * PageLoader and answers file inputs with a system chooser. The context must be the
 * WebViewActivity, because the chooser path casts it to both WebViewActivity and Activity.
 */
package com.brivovex.sdk.union.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivovex.sdk.union.ui.listener.PageLoader;

/**
 * Reports load progress to the page loader and opens a file chooser for upload fields.
 */
public class WebViewChromeClient extends WebChromeClient {
    private Context context;
    /**
     * Optional; without it, progress is handled only by the base class.
     */
    private PageLoader pageLoader;

    public WebViewChromeClient(Context context) {
        this.context = context;
    }

    public void setPageLoader(PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (pageLoader != null) {
            pageLoader.onLoadProgress(newProgress);
        }
    }

    /**
     * WebViewActivity.onActivityResult answers request 10000 through the kept callback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        ((WebViewActivity) context).setUploadCallback(filePathCallback);
        // GET_CONTENT with the OPENABLE category and any type lets the user pick any file that can
        // be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "选择文件"), 10000);
        // Returning true tells WebView the callback will be answered; it must then be called, even
        // with null, before another chooser can open.
        return true;
    }
}
