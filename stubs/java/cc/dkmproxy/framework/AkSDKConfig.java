// Stand-in for the aggregator host's shared configuration and session state.
package cc.dkmproxy.framework;

import cc.dkmproxy.framework.bean.AkRoleParam;

public class AkSDKConfig {

    private static AkSDKConfig instance;

    /** Set by AkSDK.init from PlatformConfig (meta-data AK_GAMEID, AK_PARTNERID, AK_CHANNEL_ID). */
    public static String AK_GAMEID = "";
    public static String AK_PARTNERID = "";
    public static String AK_CHANNEL_ID = "";

    /** Session of the host; sUid stays null until a login is verified. */
    public static String sUid;
    public static String sAccount;
    public static String sToken;

    public static AkRoleParam onEnterRoleInfo;

    private boolean isInit;
    private boolean isLogin;

    private AkSDKConfig() {
    }

    public static synchronized AkSDKConfig getInstance() {
        if (instance == null) {
            instance = new AkSDKConfig();
        }
        return instance;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
