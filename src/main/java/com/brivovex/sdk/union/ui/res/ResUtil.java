/*
 * Turns resource names into ids at run time through Resources.getIdentifier, and converts dp to
 * pixels.
 */
package com.brivovex.sdk.union.ui.res;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResUtil {

    /**
     * Searches only the context's own package, so resources must live in the app that hosts the
     * SDK; an unknown name gives 0.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int dpToPx(Context context, int dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
