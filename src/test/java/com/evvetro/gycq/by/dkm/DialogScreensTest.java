/*
 * Robolectric tests of the SDK's dialog screens: quit, float-button account page, bind phone, real
 * name and pay result. Each test starts from a fresh SdkServer and a game from Harness. Screens
 * are reached by game actions, UnionSDK.invokeAction or the float button, and the shared
 * Instrumentation drives pause, resume and destroy by hand. The tests check what each button
 * finishes or opens, what the server received and which result codes reach the game.
 */
package com.evvetro.gycq.by.dkm;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.floatbutton.AccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Map;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.util.checkOrderId;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
    private SdkServer server;
    /**
     * Calls Activity lifecycle methods directly, so the float button's reaction to pause, resume
     * and destroy can be checked between steps.
     */
    private final Instrumentation life = InstrumentationRegistry.getInstrumentation();

    @Before
    public void setUp() throws Exception {
        server = Harness.fresh();
    }

    @Test
    public void backOpensQuitScreenContinueKeepsGameQuitExits() throws Exception {
        DemoActivity game = Harness.initGame();
        SecurityManager old = System.getSecurityManager();
        int[] exit = {-1};
        // A temporary SecurityManager records the System.exit status and throws instead, so the
        // quit button cannot end the test JVM; the empty checkPermission overrides let every other
        // action through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit stopped");
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            game.onBackPressed();
            ActivityContainer quit = Harness.container(game, 35);
            // Continue finishes only the quit screen: the game stays and no exit is requested.
            Harness.click(quit, "jh_quit_btn_continue");
            assertTrue(quit.isFinishing());
            assertFalse(game.isFinishing());
            assertEquals(-1, exit[0]);

            game.onBackPressed();
            ActivityContainer again = Harness.container(game, 35);
            // The exception from checkExit comes back out of the click and is swallowed, leaving
            // status 0 in exit[0].
            try {
                Harness.click(again, "jh_quit_btn_quit");
            } catch (SecurityException expected) {
                // the exit the quit button asked for
            }
            assertEquals(0, exit[0]);
            assertTrue(again.isFinishing() && game.isFinishing());
        } finally {
            // Restored in finally, so later tests run with the previous manager even when an
            // assertion fails.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void floatButtonFollowsGameLifecycleAndSwitchesAccount() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        String firstUid = AkSDKConfig.sUid;
        assertTrue(Harness.view(game, "float_widget").isShown());
        // The float button hides on pause and shows again on resume.
        life.callActivityOnPause(game);
        assertFalse(Harness.view(game, "float_widget").isShown());
        // An order recorded and marked paid while paused is reported on resume as a 10: result
        // carrying its order_id.
        checkOrderId.addOrderId(game, "order_float", new AkPayParam());
        checkOrderId.markPaid("order_float");
        life.callActivityOnResume(game);
        assertTrue(Harness.view(game, "float_widget").isShown());
        assertTrue(Harness.results(game), Harness.results(game).contains("10: {\"order_id\":\"order_float\"}"));

        Harness.click(game, "float_widget");
        AccountActivity account = Harness.next(game, AccountActivity.class);
        TextView name = (TextView) Harness.view(account, "yw_float_btn_account_user_name");
        assertEquals("player1", name.getText().toString());
        // The account page's switch button finishes it and opens the login container in switch
        // mode, where the form shows instead of auto login.
        Harness.click(account, "yw_float_btn_account_sa");
        assertTrue(account.isFinishing());
        ActivityContainer login = Harness.container(game, 33);
        Harness.settle();
        // the stored player1 would auto login (screen 22) outside switch mode
        assertTrue(Harness.view(login, "jh_login_edit_text_user_name").isShown());
        server.addUser("player2", "pass5678", null);
        Harness.type(login, "jh_login_edit_text_user_name", "player2");
        Harness.type(login, "jh_login_edit_text_password", "pass5678");
        Harness.click(login, "jh_login_btn_quick_login");
        Harness.waitFor(() -> Harness.results(game).contains("7: "));
        // Takes everything after the first 7: line, which must begin with the old uid. The new
        // login's 3: line follows, with the new user's authorize code in its uid field.
        String afterLogout = Harness.results(game).split("7: ", 2)[1];
        assertTrue(afterLogout, afterLogout.startsWith("{\"uid\":\"" + firstUid + "\""));
        String code = AccountManager.getInstance().getCurrentUser().getAuthorizeCode();
        assertEquals("player2", AccountManager.getInstance().getCurrentUser().getUserName());
        assertTrue(afterLogout, afterLogout.contains("3: {\"uid\":\"" + code + "\""));

        // Destroying the game removes the float view entirely rather than only hiding it.
        life.callActivityOnDestroy(game);
        assertNull(Harness.view(game, "float_widget"));
        // a later game activity logs player2 in again (auto login) and gets the float button back
        DemoActivity next = Robolectric.buildActivity(DemoActivity.class).setup().get();
        next.findViewById(R.id.login).performClick();
        Harness.container(next, 33);
        // The new game activity's login screen logs player2 in automatically after the 1.5 s
        // delay, and the float button returns for it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Harness.waitFor(() -> Harness.results(next).contains("3: "));
        assertTrue(Harness.view(next, "float_widget").isShown());
    }

    @Test
    public void bindPhoneWithSentCodeWrongCodeShowsServerMsg() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        UnionSDK.getInstance().invokeAction(game, 38, null, null);
        ActivityContainer bind = Harness.container(game, 38);
        Harness.type(bind, "yw_float_btn_account_bind_phone_number", "13800000001");
        Harness.click(bind, "yw_float_btn_account_bind_phone_get_code");
        Harness.waitFor(() -> server.lastCode("13800000001") != null);
        // A wrong code keeps the screen open and shows the server's message.
        Harness.type(bind, "yw_float_btn_account_bind_phone_code", "wrong");
        Harness.click(bind, "yw_bind_phone_btn_ok");
        Harness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        Harness.type(bind, "yw_float_btn_account_bind_phone_code", server.lastCode("13800000001"));
        Harness.click(bind, "yw_bind_phone_btn_ok");
        Harness.waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.requests("/user/bindTel").get(1);
        assertEquals(AccountManager.getInstance().getCurrentUser().getUid(), sent.get("uid"));
        assertEquals("13800000001", sent.get("phone"));
    }

    @Test
    public void bindPhoneCloseButtonOpensRealName() throws Exception {
        // Only initialized, not logged in; closing bind phone opens the type 40 real-name
        // container from the bind screen.
        DemoActivity game = Harness.initGame();
        UnionSDK.getInstance().invokeAction(game, 38, null, null);
        ActivityContainer bind = Harness.container(game, 38);
        Harness.click(bind, "yw_bind_phone_btn_back");
        assertTrue(bind.isFinishing());
        Harness.container(bind, 40);
    }

    @Test
    public void realNameFromInitIsSubmittedAndCloses() throws Exception {
        DemoActivity game = Harness.initGame();
        // Initializing opens the real-name screen by itself. player1 is added and logged in before
        // submitting, so the request carries a uid.
        ActivityContainer realName = Harness.container(game, 40);
        server.addUser("player1", "pass1234", null);
        Harness.login(game, "player1", "pass1234");
        Harness.type(realName, "yw_real_name_edit_name", "张三");
        Harness.type(realName, "yw_real_name_edit_id_number", "11010519491231002X");
        Harness.click(realName, "yw_real_name_btn_submit");
        Harness.waitFor(realName::isFinishing);
        Map<String, String> sent = server.requests("/user/realName").get(0);
        assertEquals(AccountManager.getInstance().getCurrentUser().getUid(), sent.get("uid"));
        assertEquals("张三", sent.get("real_name"));
        assertEquals("11010519491231002X", sent.get("id_number"));
    }

    @Test
    public void realNameWithEmptyIdNumberSendsNothing() throws Exception {
        DemoActivity game = Harness.initGame();
        ActivityContainer realName = Harness.container(game, 40);
        Harness.type(realName, "yw_real_name_edit_name", "张三");
        // With the ID number left empty, submit only shows a toast: no request is sent and the
        // screen stays open.
        Harness.click(realName, "yw_real_name_btn_submit");
        Harness.settle();
        assertEquals("请填写姓名和身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("/user/realName"));
        assertFalse(realName.isFinishing());
    }

    @Test
    public void payResultCloseGivesStartSwitchingCallbackOne() throws Exception {
        DemoActivity game = Harness.initGame();
        int[] got = {-1};
        // The lambda keeps the code the SDK passes when switching starts.
        UnionSDK.getInstance().setStartSwitchingAccountCallback((code, data) -> got[0] = code);
        UnionSDK.getInstance().switchingAccount(game);
        ActivityContainer result = Harness.container(game, 41);
        Harness.click(result, "yw_pay_result_btn_close");
        assertTrue(result.isFinishing());
        // The result activity's destroy is driven by hand before checking that the callback
        // received code 1.
        life.callActivityOnDestroy(result);
        assertEquals(1, got[0]);
    }
}
