package com.evvetro.gycq.by.dkm;

import android.webkit.WebView;
import android.widget.CompoundButton;

import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.ui.webview.WebViewBase;

import cc.dkmproxy.framework.util.checkOrderId;
import cc.dkmproxy.openapi.AkSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.SdkServer;

/**
 * The demo run (not a test): starts the server stand-in and plays the game's start (init, sign up,
 * which logs in, pay through the web pay page, which the host then checks, logout), then prints each host result line.
 * Run with: mvn -q test -Dtest=DemoRun
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

    @Test
    public void run() throws Exception {
        // The server is taken first so that later steps can read its request counts for this run.
        SdkServer server = Harness.fresh();
        DemoActivity game = Harness.initGame();
        System.out.println("logo: " + AkSDK.getInstance().getShownLogo());

        game.findViewById(R.id.login).performClick();
        // The login click opens an SDK container, and Harness.container fetches it so its views
        // can be reached by resource name.
        ActivityContainer screen = Harness.container(game, 33);
        Harness.click(screen, "jh_login_btn_quick_sign_up");
        Harness.type(screen, "jh_sign_up_edit_text_user_name", "demo2468");
        Harness.type(screen, "jh_sign_up_edit_text_password", "pass1234");
        ((CompoundButton) Harness.view(screen, "jh_sign_up_checkbox_game_protocol")).setChecked(true);
        Harness.click(screen, "jh_sign_up_btn_ok");
        // Sign-up also logs in, so the wait needs both the host's result line and the server's
        // token count before the pay step starts.
        Harness.waitFor(() -> Harness.results(game).contains("3: ") && server.count("/oauth/accessToken") == 2);

        game.findViewById(R.id.pay).performClick();
        WebViewActivity page = Harness.next(game, WebViewActivity.class);
        // The pay page's WebView is read as the first child of the activity's content view.
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String payPage = Shadows.shadowOf(web).getLastLoadedUrl();
        System.out.println("pay page: " + payPage);
        WebViewBase.getJavaInterface().invokePay(1, "{}");
        // The bridge call answers asynchronously, so the order page counts as loaded only once the
        // last URL differs from the pay page's.
        Harness.waitFor(() -> !payPage.equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        System.out.println("order page: " + Shadows.shadowOf(web).getLastLoadedUrl());
        WebViewBase.getJavaInterface().onPayResult(1);
        // Waiting for the page to finish keeps the pending-order line after the pay result has
        // been handled.
        Harness.waitFor(page::isFinishing);
        // the host checks its order; the billing stand-in answers unpaid, so the order stays pending
        System.out.println("host orders pending: " + checkOrderId.getPendingOrders());

        game.findViewById(R.id.logout).performClick();
        System.out.print("host results:\n" + Harness.results(game));
    }
}
