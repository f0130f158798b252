// Stand-in for the aggregator host (AkSDK) that loads this plug-in; not the host itself, just enough to run the plug-in.
package cc.dkmproxy.openapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.callback.IShowLogoCallBack;
import cc.dkmproxy.framework.callback.ResultCallback;
import cc.dkmproxy.framework.plugin.IPayPlugin;
import cc.dkmproxy.framework.plugin.IUserPlugin;
import cc.dkmproxy.framework.util.PlatformConfig;

public class AkSDK {

    private static AkSDK instance;

    private Activity activity;
    private ResultCallback resultCallback;
    private IUserPlugin userPlugin;
    private IPayPlugin payPlugin;
    private String shownLogo;

    private AkSDK() {
    }

    public static synchronized AkSDK getInstance() {
        if (instance == null) {
            instance = new AkSDK();
        }
        return instance;
    }

    /**
     * Keeps the game's activity, its result callback and the plug-ins. The channel SDK is started
     * by the game (userPlugin.initChannelSDK()), not here.
     */
    public void init(Activity activity, ResultCallback resultCallback, IUserPlugin userPlugin, IPayPlugin payPlugin) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.userPlugin = userPlugin;
        this.payPlugin = payPlugin;
        AkSDKConfig.AK_GAMEID = PlatformConfig.getInstance().getData("AK_GAMEID", "");
        AkSDKConfig.AK_PARTNERID = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
        AkSDKConfig.AK_CHANNEL_ID = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "");
    }

    public Activity getActivity() {
        return activity;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public void logout() {
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    /**
     * Remembers the logo name and calls back onFinished(name, 0) on the main thread after the delay.
     */
    public void showLogo(Activity activity, final String name, int delayMs, final IShowLogoCallBack callBack) {
        shownLogo = name;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callBack.onFinished(name, 0);
            }
        }, delayMs);
    }

    public String getShownLogo() {
        return shownLogo;
    }
}
