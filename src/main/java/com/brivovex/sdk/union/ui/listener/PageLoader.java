/*
 * Receives a web page's load progress and its finish from clients.
 */
package com.brivovex.sdk.union.ui.listener;

public interface PageLoader {
    void onPageFinished();

    void onLoadProgress(int newProgress);
}
