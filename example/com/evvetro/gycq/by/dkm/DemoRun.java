package com.evvetro.gycq.by.dkm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cc.dkmproxy.framework.util.checkOrderId;
import cc.dkmproxy.openapi.AkSDK;

import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.ui.webview.WebViewBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The demo run (not a test): starts the server stand-in and plays the game's start — init, sign up
 * (which logs in), pay through the web pay page, logout — printing each host result line.
 * Run with: mvn -q test -Dtest=DemoRun
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

    private DemoActivity demo;
    private int printed;

    @Test
    public void run() throws Exception {
        server.SdkServer.install();

        demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        System.out.println("logo: " + AkSDK.getInstance().getShownLogo());

        // init
        demo.findViewById(R.id.intiBtn).performClick();
        waitFor("init result 1", () -> hasResult(1));

        // login: the login screen, then its sign-up form
        demo.findViewById(R.id.login).performClick();
        Intent loginIntent = nextStarted(ActivityContainer.class, 33);
        ActivityController<ActivityContainer> login = Robolectric.buildActivity(ActivityContainer.class, loginIntent).setup();
        ActivityContainer container = login.get();
        waitFor("login screen", () -> view(container, "jh_login_btn_quick_sign_up") != null);
        view(container, "jh_login_btn_quick_sign_up").performClick();
        waitFor("sign-up screen", () -> view(container, "jh_sign_up_btn_ok") != null);
        ((EditText) view(container, "jh_sign_up_edit_text_user_name")).setText("demo2468");
        ((EditText) view(container, "jh_sign_up_edit_text_password")).setText("pass1234");
        ((CompoundButton) view(container, "jh_sign_up_checkbox_game_protocol")).setChecked(true);
        view(container, "jh_sign_up_btn_ok").performClick();
        waitFor("login result 3", () -> hasResult(3));
        settle(1500); // the access token arrives after the host login
        login.pause().stop().destroy();

        // pay: host order, then the web pay page
        demo.findViewById(R.id.pay).performClick();
        Intent payIntent = nextStarted(WebViewActivity.class, -1);
        ActivityController<WebViewActivity> pay = Robolectric.buildActivity(WebViewActivity.class, payIntent).setup();
        WebView webView = (WebView) ((ViewGroup) pay.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("pay page: " + shadowOf(webView).getLastLoadedUrl());
        for (String orderId : checkOrderId.getPendingOrders()) {
            checkOrderId.markPaid(orderId); // the billing stand-in answers paid for this order
        }
        final String pageUrl = shadowOf(webView).getLastLoadedUrl();
        WebViewBase.getJavaInterface().invokePay(1, "{}");
        waitFor("channel order page", () -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url != null && !url.equals(pageUrl);
        });
        System.out.println("order page: " + shadowOf(webView).getLastLoadedUrl());
        WebViewBase.getJavaInterface().onPayResult(1);
        waitFor("pay result 10", () -> hasResult(10));

        // logout
        demo.findViewById(R.id.logout).performClick();
        waitFor("logout result 7", () -> hasResult(7));
        flush();
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** The next activity started for cls (and, when type >= 0, with that container TYPE); others are skipped. */
    private Intent nextStarted(Class<?> cls, int type) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(demo).getNextStartedActivity()) != null) {
                boolean sameClass = intent.getComponent() != null
                        && cls.getName().equals(intent.getComponent().getClassName());
                if (sameClass && (type < 0 || intent.getIntExtra("TYPE", -1) == type)) {
                    found[0] = intent;
                    return true;
                }
                System.out.println("started: " + intent.getComponent() + " TYPE=" + intent.getIntExtra("TYPE", -1));
            }
            return false;
        });
        return found[0];
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            flush();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            flush();
            Thread.sleep(20);
        }
    }

    private boolean hasResult(int code) {
        for (String line : lines()) {
            if (line.startsWith(code + ": ")) {
                return true;
            }
        }
        return false;
    }

    /** Prints the host result lines shown since the last call. */
    private void flush() {
        List<String> lines = lines();
        for (int i = printed; i < lines.size(); i++) {
            System.out.println("host " + lines.get(i));
        }
        printed = lines.size();
    }

    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (String line : ((TextView) demo.findViewById(R.id.textView1)).getText().toString().split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }
}
