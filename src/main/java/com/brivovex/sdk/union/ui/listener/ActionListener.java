package com.brivovex.sdk.union.ui.listener;

/**
 * Marks the host of the SDK screens; it has no methods of its own.
 */
public interface ActionListener {
}
