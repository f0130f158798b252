/*
 * Keeps a single float button as a static view added over an activity's content. show replaces any
 * existing button, wires its tap to open AccountActivity, and starts a main-thread timer that dims
 * it to half alpha. A tap or resume brings back full alpha and restarts the timer. pause hides the
 * view, close removes it from its parent, and cleanUp cancels a pending dim.
 */
package com.brivovex.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.ui.ClickListener;
import com.brivovex.sdk.union.ui.floatbutton.AccountActivity;
import com.brivovex.sdk.union.ui.res.ResUtil;

/**
 * The small float button over the game activity. A tap opens AccountActivity; after
 * DIM_DELAY_MS without a tap it dims.
 */
public class FloatWindowSmallView {

    /**
     * Example: shown at 0 ms and never tapped, the alpha drops from 1 to 0.5 at 3000 ms; a tap at
     * 2000 ms moves the dim to 5000 ms.
     */
    private static final long DIM_DELAY_MS = 3000;
    private static final float DIM_ALPHA = 0.5f;

    /**
     * Only one button exists at a time. The dim task reads this field, so a dim that fires after
     * close finds null and does nothing.
     */
    private static View floatView;
    /**
     * Bound to the main looper, so the dim runs on the UI thread, where views may be changed.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            if (floatView != null) {
                floatView.setAlpha(DIM_ALPHA);
            }
        }
    };

    public static void show(final Activity activity) {
        // Removes any previous button first, so repeated calls to show never stack views.
        close();
        Logger.debug("FloatWindowSmallView show");
        // Inflated with no parent; addContentView below supplies the layout params.
        View view = LayoutInflater.from(activity).inflate(ResUtil.getLayout(activity, "yw_float_window"), null);
        view.findViewById(ResUtil.getId(activity, "float_widget")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Logger.debug("FloatWindowSmallView click");
                if (floatView != null) {
                    floatView.setAlpha(1f);
                }
                armDim();
                activity.startActivity(new Intent(activity, AccountActivity.class));
            }
        });
        // Pinned to the top-start corner of the activity's content, with WRAP_CONTENT keeping it
        // at the layout's own size.
        activity.addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        floatView = view;
        armDim();
    }

    /**
     * Does not cancel the dim task; cleanUp does that.
     */
    public static void close() {
        if (floatView != null) {
            ViewGroup parent = (ViewGroup) floatView.getParent();
            if (parent != null) {
                parent.removeView(floatView);
            }
            floatView = null;
        }
    }

    public static void pause() {
        if (floatView != null) {
            // GONE hides the view without removing it, so resume can show the same view again.
            floatView.setVisibility(View.GONE);
        }
    }

    public static void resume() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
            floatView.setAlpha(1f);
            armDim();
        }
    }

    public static void cleanUp() {
        handler.removeCallbacks(dimRunnable);
    }

    /**
     * Removing before posting keeps at most one dim pending, so every call restarts the full
     * delay.
     */
    private static void armDim() {
        handler.removeCallbacks(dimRunnable);
        handler.postDelayed(dimRunnable, DIM_DELAY_MS);
    }
}
