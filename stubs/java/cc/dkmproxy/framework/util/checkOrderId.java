// Stand-in for the aggregator host's order checker: a billing stand-in that answers "unpaid" unless a test marked the order paid.
package cc.dkmproxy.framework.util;

import android.app.Activity;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.openapi.AkSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class checkOrderId {

    private static final Map<String, AkPayParam> pending = new LinkedHashMap<String, AkPayParam>();
    private static final Set<String> paid = new HashSet<String>();

    public static synchronized void addOrderId(Activity activity, String orderId, AkPayParam param) {
        pending.put(orderId, param);
    }

    /** For tests: the billing side now answers this order as paid. */
    public static synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** For tests: the order ids still pending, oldest first. */
    public static synchronized List<String> getPendingOrders() {
        return new ArrayList<String>(pending.keySet());
    }

    public static void checkState() {
        checkOderIdStatus();
    }

    /**
     * Each pending order that is paid leaves the list and is reported to the game as 10
     * {order_id}; unpaid orders stay pending and nothing is reported.
     */
    public static void checkOderIdStatus() {
        List<String> done = new ArrayList<String>();
        synchronized (checkOrderId.class) {
            Iterator<String> it = pending.keySet().iterator();
            while (it.hasNext()) {
                String orderId = it.next();
                if (paid.contains(orderId)) {
                    it.remove();
                    paid.remove(orderId);
                    done.add(orderId);
                }
            }
        }
        for (String orderId : done) {
            JSONObject data = new JSONObject();
            try {
                data.put("order_id", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AkSDK.getInstance().getResultCallback().onResult(10, data);
        }
    }
}
