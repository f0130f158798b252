/*
 * Collects the SDK's server URLs. Each is built once from UrlConfig's scheme and domain into a
 * per-host base for log, oauth and pay, and request code reads these constants directly.
 */
package com.brivovex.sdk.union.common;

import com.brivovex.sdk.union.ui.webview.UrlConfig;

/**
 * Server addresses, built like UrlConfig from its scheme and domain.
 */
public class Constants {

    public static class URL {
        private static final String LOG_HOST = UrlConfig.scheme + "://log.sdkhost." + UrlConfig.domain;
        private static final String OAUTH_HOST = UrlConfig.scheme + "://oauth.sdkhost." + UrlConfig.domain;

        public static final String STARTUP_LOG = LOG_HOST + "/log/startup";
        public static final String ATTRIBUTE_LOG = LOG_HOST + "/log/attribute";
        public static final String SDKBEGIN_LOG = LOG_HOST + "/log/sdkbegin";
        public static final String PAYMENT_LOG = LOG_HOST + "/log/payment";
        public static final String ROLE_LOG = LOG_HOST + "/log/role";

        public static final String ACCESS_TOKEN_URL = OAUTH_HOST + "/oauth/accessToken";
        public static final String LOGIN = OAUTH_HOST + "/user/login";
        public static final String TOKEN_LOGIN = OAUTH_HOST + "/user/tokenLogin";
        public static final String REGISTER = OAUTH_HOST + "/user/register";
        public static final String SEND_CODE = OAUTH_HOST + "/user/sendCode";
        public static final String REAL_NAME = OAUTH_HOST + "/user/realName";
    }

    public static class Pay {
        private static final String PAY_HOST = UrlConfig.scheme + "://pay.sdkhost." + UrlConfig.domain;

        // the pay type is appended by the caller, e.g. /api/pay/1
        public static final String PAY_URL = PAY_HOST + "/api/pay/";
        public static final String CHECKING_ORDER_URL = PAY_HOST + "/api/checkOrder";
    }
}
