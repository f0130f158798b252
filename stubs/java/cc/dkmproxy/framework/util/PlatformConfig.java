// Stand-in for the aggregator host's platform configuration: values come from the application's meta-data.
package cc.dkmproxy.framework.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cc.dkmproxy.openapi.AkSDK;

import java.util.HashMap;

public class PlatformConfig {

    private static PlatformConfig instance;

    private final HashMap<String, String> overrides = new HashMap<String, String>();
    private Bundle metaData;

    private PlatformConfig() {
    }

    public static synchronized PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    /**
     * A value set with setData wins; otherwise the meta-data value (read once, through AkSDK's
     * activity), or def when the key is absent.
     */
    public String getData(String key, String def) {
        if (overrides.containsKey(key)) {
            return overrides.get(key);
        }
        Bundle data = loadMetaData();
        if (data == null || data.get(key) == null) {
            return def;
        }
        return String.valueOf(data.get(key));
    }

    public void setData(String key, String value) {
        overrides.put(key, value);
    }

    private Bundle loadMetaData() {
        if (metaData == null) {
            Activity activity = AkSDK.getInstance().getActivity();
            if (activity == null) {
                return null;
            }
            try {
                metaData = activity.getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                AKLogUtil.e("PlatformConfig", "meta-data not found: " + e.getMessage());
            }
            if (metaData == null) {
                metaData = new Bundle();
            }
        }
        return metaData;
    }
}
