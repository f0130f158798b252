/*
 * Lets screens ask their host activity to handle going back.
 */
package com.brivovex.sdk.union.ui.listener;

public interface BackListener {
    void onBackListener();
}
