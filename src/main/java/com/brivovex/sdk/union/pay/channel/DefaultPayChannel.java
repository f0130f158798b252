/*
 * Pay channel that keeps the caller's callback in the inherited field. It then hands the activity,
 * the channel's payType and the order parameters to PayChannel.OrderService.
 */
package com.brivovex.sdk.union.pay.channel;

import android.app.Activity;

import com.brivovex.sdk.union.iapi.ICallback;

import java.util.HashMap;

/**
 * The channel every pay type uses: asks the server for the order of the chosen type.
 */
public class DefaultPayChannel extends PayChannel {

    @Override
    public void pay(Activity activity, HashMap<String, Object> params, ICallback callback) {
        this.callback = callback;
        PayChannel.OrderService.getInstance().requestOrder(activity, payType, params, callback);
    }
}
