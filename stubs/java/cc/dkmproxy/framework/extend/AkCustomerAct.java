// Stand-in for the aggregator host's customer-service screen: a plain activity.
package cc.dkmproxy.framework.extend;

import android.app.Activity;

public class AkCustomerAct extends Activity {
}
