// Stand-in for the aggregator host's pay-channel selection screen: a plain activity holding the pay param.
package cc.dkmproxy.framework.recharge;

import android.app.Activity;

import cc.dkmproxy.framework.bean.AkPayParam;

public class AkRechargeSelectActivity extends Activity {

    private static AkPayParam akPayParam;

    public static void setAkPayParam(AkPayParam param) {
        akPayParam = param;
    }

    public static AkPayParam getAkPayParam() {
        return akPayParam;
    }
}
