/*
 * Maps integer pay types to display names and hands out pay channels, as a process-wide singleton.
 */
package com.brivovex.sdk.union.pay;

import com.brivovex.sdk.union.pay.channel.DefaultPayChannel;
import com.brivovex.sdk.union.pay.channel.PayChannel;

import java.util.HashMap;

public class PayRegistry {
    private static PayRegistry instance = new PayRegistry();
    private HashMap<Integer, String> typeNames;

    public void setTypeNames(HashMap<Integer, String> typeNames) {
        this.typeNames = typeNames;
    }

    /**
     * Returns "UNKNOWN" when no map was set or the type has no entry.
     */
    public String getPayTypeName(int payType) {
        if (typeNames != null && typeNames.containsKey(payType)) {
            return typeNames.get(payType);
        } else {
            return "UNKNOWN";
        }
    }

    public static PayRegistry getInstance() {
        return instance;
    }

    /**
     * Returns a new DefaultPayChannel on each call, for any name.
     */
    public PayChannel getChannel(String name) {
        return new DefaultPayChannel();
    }
}
