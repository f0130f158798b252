// Stand-in for the aggregator host's statistics service: it only logs what it gets.
package cc.dkmproxy.framework.plugin;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.util.AKLogUtil;

public class AKStatistics {

    private static AKStatistics instance;

    private AKStatistics() {
    }

    public static synchronized AKStatistics getInstance() {
        if (instance == null) {
            instance = new AKStatistics();
        }
        return instance;
    }

    public void setPaymentStart(String orderId, String channel, String currency, float price) {
        AKLogUtil.d("setPaymentStart orderId=" + orderId + " channel=" + channel + " currency=" + currency + " price=" + price);
    }

    public void setGamePaymentStart(AkRoleParam role, AkPayParam param, String orderId, String channel, String currency,
            float price, float virtualAmount, String productName, int count) {
        AKLogUtil.d("setGamePaymentStart orderId=" + orderId + " role=" + (role == null ? null : role.getRoleId())
                + " channel=" + channel + " currency=" + currency + " price=" + price + " product=" + productName
                + " count=" + count);
    }
}
