/*
 * Lets screens ask the host to show another screen type.
 */
package com.brivovex.sdk.union.ui.listener;

import android.os.Bundle;

public interface FragmentSwitcher {
    void switchFragment(int type, Bundle params);
}
