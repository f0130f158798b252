/*
 * Single-method callback: AccountApi passes 0 with a result object on success and 1 with a msg
 * object on failure.
 */
package com.brivovex.sdk.union.iapi;

import org.json.JSONObject;

public interface ICallback {
    void onFinished(int retCode, JSONObject data);
}
