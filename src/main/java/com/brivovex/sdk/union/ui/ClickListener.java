/*
 * Adapter for View.OnClickListener that routes every click to onViewClick, which does nothing
 * unless overridden.
 */
package com.brivovex.sdk.union.ui;

import android.view.View;

/**
 * Click listener whose onClick hands on to onViewClick; override either.
 */
public class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}
