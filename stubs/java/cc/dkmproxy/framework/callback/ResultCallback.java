// Stand-in for the aggregator host's result callback (host -> game results).
package cc.dkmproxy.framework.callback;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(int code, JSONObject data);
}
