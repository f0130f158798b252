/*
 * Pay flows run from a logged-in game against SdkServer. They cover the pay page URL, the signed
 * order request, the hand-over to a pay app, the host order check, and the result codes reported.
 * Some tests press DemoActivity's pay button. Others call ProxyPayPlugin, UnionSDK.onPay or a
 * PayChannel directly, with recorder collecting the "code: data" callbacks.
 */
package com.evvetro.gycq.by.dkm;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.recharge.AkPayChannelList;
import cc.dkmproxy.framework.recharge.AkRechargeSelectActivity;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.dkmproxy.framework.util.checkOrderId;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.pay.PayRegistry;
import com.brivovex.sdk.union.pay.channel.PayChannel;
import com.brivovex.sdk.union.ui.webview.JsBridge;
import com.brivovex.sdk.union.ui.webview.UrlConfig;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.ui.webview.WebViewBase;
import com.brivovex.sdk.union.util.SignUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cc.raltato.yuewan.plugin.ProxyPayPlugin;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private SdkServer server;
    /**
     * JUnit makes a new test instance per test, so this list starts empty in every test.
     */
    private final List<String> reported = new ArrayList<>();
    private final ICallback recorder = (code, data) -> reported.add(code + ": " + data);

    @Before
    public void setUp() throws Exception {
        server = Harness.fresh();
    }

    /**
     * The page's WebView is taken as the first child of the content view, and Robolectric's shadow
     * remembers the last URL loaded into it.
     */
    private static String loadedUrl(WebViewActivity page) {
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void payOpensPageOrdersAndReportsResultToHost() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        // Logging is turned on so the check below can scan the UnionSDK log for the access token.
        Logger.enable();
        game.findViewById(R.id.pay).performClick();
        WebViewActivity page = Harness.next(game, WebViewActivity.class);
        String url = loadedUrl(page);
        // The fee is sent in fen: 6.0 becomes total_fee=600. The product name is URL-encoded and
        // the user name is the logged-in player.
        assertTrue(url, url.startsWith(UrlConfig.payUrl + "?") && url.contains("total_fee=600&")
                && url.contains("product=" + Uri.encode("60元宝") + "&") && url.contains("user_name=player1&"));

        // invokePay places the order. The page then navigates away from the first URL, so a URL
        // change means the order answer has arrived.
        WebViewBase.getJavaInterface().invokePay(1, "{}");
        Harness.waitFor(() -> !url.equals(loadedUrl(page)));
        Map<String, String> order = server.requests("/api/pay/1").get(0);
        assertEquals("1", order.get("type"));
        assertTrue(order.get("order_data"), order.get("order_data").contains("\"total_fee\":600"));
        // The sign must be SignUtil.hash over order_data, extra_data, jh_app_id, the pay sign and
        // time, joined in this order as key=value pairs with &.
        assertEquals(SignUtil.hash("order_data=" + order.get("order_data") + "&extra_data=" + order.get("extra_data")
                + "&jh_app_id=" + order.get("jh_app_id") + "&jh_sign=" + SdkInfo.getInstance().getPaySign()
                + "&time=" + order.get("time")), order.get("sign"));
        assertEquals("https://pay.sdkhost.example/api/orderPage?jh_trade_no=" + JsBridge.getTransactionId(),
                loadedUrl(page));
        assertEquals("alipay", JsBridge.getPayType());
        // The fee kept by JsBridge is in yuan: 600 fen gives 6.0.
        assertEquals(6.0f, JsBridge.getTotalFee(), 0f);
        String token = AccountManager.getInstance().getCurrentUser().getAccessToken();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnionSDK")) {
            assertFalse(item.msg, item.msg.contains(token));
        }

        // the order page hands over to a pay app; with none installed the page stays
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an activity that nothing resolves fails. The
        // pay-app URL is still claimed as handled, and the page must stay open.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp"));
        assertFalse(page.isFinishing());

        // 32: the host checks its order; the billing side still answers unpaid
        WebViewBase.getJavaInterface().onPayResult(1);
        // The first pay result comes while the host order is still unpaid, so no result 10 may
        // appear, although the page closes.
        Harness.settle();
        assertTrue(page.isFinishing());
        assertFalse(Harness.results(game), Harness.results(game).contains("10: "));
        List<String> pending = checkOrderId.getPendingOrders();
        String hostOrder = pending.get(pending.size() - 1);
        // The newest pending host order is marked paid, so the second pay result must report
        // result 10 with that order id.
        checkOrderId.markPaid(hostOrder);
        WebViewBase.getJavaInterface().onPayResult(1);
        Harness.waitFor(() -> Harness.results(game).contains("10: {\"order_id\":\"" + hostOrder + "\"}"));
    }

    @Test
    public void priceWithCentsIsSentAsExactFen() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        AkPayParam param = new AkPayParam();
        // In float, 2.1f times 100 is just under 210 (about 209.99998), so truncating would send
        // 209; the URL must show exactly 210.
        param.setPrice(2.1f);
        new ProxyPayPlugin(game).pay(param);
        String url = loadedUrl(Harness.next(game, WebViewActivity.class));
        assertTrue(url, url.contains("total_fee=210&"));
    }

    @Test
    public void failedPayOnPageReachesHostAsEleven() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        game.findViewById(R.id.pay).performClick();
        WebViewActivity page = Harness.next(game, WebViewActivity.class);
        WebViewBase.getJavaInterface().onPayResult(0);
        Harness.waitFor(() -> Harness.results(game).contains("11: "));
        assertTrue(page.isFinishing());
    }

    @Test
    public void hostPayTypeTwoOpensChannelSelectAndThreeOpensNothing() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        // Host pay type "2" sends payment to the channel-select screen with the server's channel
        // list and the price. Type "3" must start nothing.
        PlatformConfig.getInstance().setData("payType", "2");
        game.findViewById(R.id.pay).performClick();
        Harness.next(game, AkRechargeSelectActivity.class);
        assertEquals(Arrays.asList("alipay", "wxpay"), AkPayChannelList.getServerPayList());
        assertEquals(6.0f, AkRechargeSelectActivity.getAkPayParam().getPrice(), 0f);

        PlatformConfig.getInstance().setData("payType", "3");
        // Clears the intent left by the first press, so the null check below sees only what the
        // second press started.
        Shadows.shadowOf(game).clearNextStartedActivities();
        game.findViewById(R.id.pay).performClick();
        Harness.settle();
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payWithoutLoginStartsLoginAndWithoutTokenFails() throws Exception {
        DemoActivity game = Harness.initGame();
        game.findViewById(R.id.pay).performClick();
        // Without a logged-in user, pay opens the login container, type 33.
        Harness.container(game, 33);

        // Host session values alone are not enough. With no SDK user or access token, pay must
        // fail with result 11, a toast, and no page.
        AkSDKConfig.sUid = "u1";
        AkSDKConfig.sToken = "t1";
        Shadows.shadowOf(game).clearNextStartedActivities();
        game.findViewById(R.id.pay).performClick();
        Harness.waitFor(() -> Harness.results(game).contains("11: "));
        assertEquals("用户Access Token为空，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void backOnPayPageAsksBeforeClosing() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        HashMap<String, Object> params = new HashMap<>();
        // The fee here is given directly in fen, 600, the same value the pay button produces.
        params.put("total_fee", 600);
        params.put("product", "60元宝");
        UnionSDK.getInstance().onPay(game, params, recorder);
        WebViewActivity page = Harness.next(game, WebViewActivity.class);

        // Back does not close the page at once; it shows a confirm dialog first.
        page.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Continue dismisses the dialog, keeps the page open and reports nothing.
        click(dialog, page, "jh_dialog_pay_quit_btn_continue");
        assertFalse(dialog.isShowing() || page.isFinishing());
        assertTrue(reported.isEmpty());

        page.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Close reports code 34 with null data and finishes the page.
        click(ShadowDialog.getLatestDialog(), page, "jh_dialog_pay_quit_btn_close");
        assertEquals(Arrays.asList("34: null"), reported);
        assertTrue(page.isFinishing());
    }

    private static void click(Dialog dialog, WebViewActivity page, String id) {
        // The dialog's buttons are looked up by resource name in the page's package, and the
        // looper is idled so the click's posted work runs.
        dialog.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName())).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedOrderReportsThirtyNineWithServerMsg() throws Exception {
        DemoActivity game = Harness.initGame();
        HashMap<String, Object> params = new HashMap<>();
        // The order is sent with a token the server does not know, so the server refuses it. Its
        // msg must be passed on under code 39.
        params.put("access_token", "unknown");
        params.put("total_fee", 600);
        PayChannel channel = PayRegistry.getInstance().getChannel("alipay");
        channel.setPayType(1);
        channel.pay(game, params, recorder);
        Harness.waitFor(() -> !reported.isEmpty());
        assertEquals(Arrays.asList("39: {\"msg\":\"用户Access Token无效，请重新登陆\"}"), reported);
    }
}
