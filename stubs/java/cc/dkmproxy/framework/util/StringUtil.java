// Stand-in for the aggregator host's string helper.
package cc.dkmproxy.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * Parses lenient JSON such as "{msg:'登录失败'}" (org.json accepts unquoted names and single
     * quotes); null when the text does not parse.
     */
    public static JSONObject toJSON(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
