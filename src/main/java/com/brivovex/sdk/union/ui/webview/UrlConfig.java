/*
 * Holds the fixed endpoint URLs that the web view pages and the payment flow load. Each URL is
 * built from a scheme, a subdomain under sdkhost and a domain. The URL constants are computed
 * once, when the class initializes, from the values that scheme and domain hold at that moment.
 */
package com.brivovex.sdk.union.ui.webview;

public final class UrlConfig {
    /**
     * This must stay declared above the URL constants, because static initializers run in textual
     * order. Assigning scheme or domain later does not change any URL that is already built.
     */
    public static String scheme = "https";
    public static String domain = "example";

    public static final String reyunIdUrl = scheme + "://pay.sdkhost." + domain + "/api/getReyunId";
    public static final String payTypeUrl = scheme + "://pay.sdkhost." +  domain + "/api/getpaytype";
    public static final String payUrl = scheme + "://lianyun.sdkhost." +  domain + "/index/pay";

    public static final String userCenterUrl = scheme + "://lianyun.sdkhost." +  domain + "/web/userCenter";
    public static final String customerServiceUrl = scheme + "://lianyun.sdkhost." + domain + "/index/customerService";
    public static final String payTestUrl = scheme + "://lianyun.sdkhost." +  domain + "/index/payTest";
    public static final String bindTelUrl = scheme + "://oauth.sdkhost." + domain + "/user/bindTel";
    public static final String checkBindTelUrl = scheme + "://oauth.sdkhost." + domain + "/user/checkBindTel";
    public static final String changePwdUrl = scheme + "://oauth.sdkhost." + domain + "/user/userChangePwd";
    public static final String indexUrl = scheme + "://lianyun.sdkhost." + domain + "/index/index";

    public static final String bindTelType1Url = scheme + "://lianyun.sdkhost." +  domain + "/index/bindTel?bind_type=1";

    public static final String bbsUrl = scheme + "://bbs.sdkhost." + domain +"/";
    public static final String bbsHomeUrl = scheme + "://bbs.sdkhost." + domain +"/";
    public static final String bbsRootUrl = scheme + "://bbs.sdkhost." + domain +"/";

}
