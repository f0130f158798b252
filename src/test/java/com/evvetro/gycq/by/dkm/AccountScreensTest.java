/*
 * Robolectric tests of the SDK login screens, driven through DemoActivity against the local
 * SdkServer from Harness. Each test starts from Harness.fresh and an initialized game with player1
 * registered. Screens are opened by clicking game buttons or view ids. Each test then checks the
 * toasts shown, the code-prefixed result lines collected in the game's text view and how many
 * requests each server path received. Background work is awaited with waitFor or settle, and the
 * main looper clock is advanced by hand where a screen acts after a delay.
 */
package com.evvetro.gycq.by.dkm;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.AutoLoginFragment;

import cc.dkmproxy.framework.AkSDKConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.SdkServer;

import static com.evvetro.gycq.by.dkm.Harness.click;
import static com.evvetro.gycq.by.dkm.Harness.results;
import static com.evvetro.gycq.by.dkm.Harness.type;
import static com.evvetro.gycq.by.dkm.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountScreensTest.FragmentBack.class)
public class AccountScreensTest {
    /** Robolectric's Activity.onBackPressed only finishes; the framework's pops the fragment back stack first. */
    @Implements(Activity.class)
    public static class FragmentBack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            // So back inside an ActivityContainer first leaves an inner screen such as the
            // agreement page, and finishes the activity only when nothing is left to pop.
            if (!realActivity.getFragmentManager().popBackStackImmediate()) {
                realActivity.finish();
            }
        }
    }

    private SdkServer server;
    private DemoActivity game;

    @Before
    public void setUp() throws Exception {
        server = Harness.fresh();
        game = Harness.initGame();
        // player1 has phone 13800000001 so the forgotten-password flow can send it a code.
        server.addUser("player1", "pass1234", "13800000001");
    }

    /**
     * Clicks the game's login button and returns the container of type 33, the one holding the
     * login form.
     */
    private ActivityContainer openLogin() {
        game.findViewById(R.id.login).performClick();
        return Harness.container(game, 33);
    }

    /**
     * A missing view counts as not shown, so a screen that was swapped out reads false instead of
     * throwing.
     */
    private static boolean shown(ActivityContainer screen, String id) {
        View v = Harness.view(screen, id);
        return v != null && v.isShown();
    }

    /**
     * Counts lines starting with prefix. The leading newline lets the first line match, and limit
     * -1 keeps trailing empty pieces. So "3: a" newline "4: b" newline "3: c" splits into three
     * pieces and gives 2, and a lone "3: " gives 1 instead of -1.
     */
    private static int lines(String text, String prefix) {
        return ("\n" + text).split("\n" + prefix, -1).length - 1;
    }

    @Test
    public void knownUserLogsInThroughHostAndGetsFloatButton() throws Exception {
        ActivityContainer screen = Harness.login(game, "player1", "pass1234");
        assertTrue(AkSDKConfig.getInstance().isLogin());
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        assertEquals("player1", user.getUserName());
        // Pins the token format: it must begin with at followed by the uid.
        assertTrue(user.getAccessToken(), user.getAccessToken().startsWith("at" + user.getUid()));
        assertTrue(Harness.view(game, "float_widget").isShown());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFieldWrongPasswordAndBackOnLogin() throws Exception {
        ActivityContainer screen = openLogin();
        type(screen, "jh_login_edit_text_user_name", "player1");
        click(screen, "jh_login_btn_quick_login");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // settle lets pending work finish, so the zero request count is not read too early.
        Harness.settle();
        assertEquals(0, server.count("/user/login"));

        type(screen, "jh_login_edit_text_password", "wrong");
        click(screen, "jh_login_btn_quick_login");
        waitFor(() -> results(game).contains("4: {\"msg\":\"登录失败\"}"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Cancelling reports no result line beginning with "2: ", and the form shows again the
        // next time login opens.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lines(results(game), "2: "));
        assertTrue(shown(openLogin(), "jh_login_edit_text_user_name"));
    }

    @Test
    public void signUpNeedsAgreementThenLogsInAndShowsCredentials() throws Exception {
        ActivityContainer screen = openLogin();
        click(screen, "jh_login_btn_quick_sign_up");
        type(screen, "jh_sign_up_edit_text_user_name", "newbie");
        type(screen, "jh_sign_up_edit_text_password", "secret99");
        // While the agreement box is unticked, the register request is never sent.
        click(screen, "jh_sign_up_btn_ok");
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        Harness.settle();
        assertEquals(0, server.count("/user/register"));

        ((CheckBox) Harness.view(screen, "jh_sign_up_checkbox_game_protocol")).setChecked(true);
        click(screen, "jh_sign_up_btn_ok");
        // After registering, the game gets a 3: result, and the screen shows the new name and
        // password until sure is pressed.
        waitFor(() -> results(game).contains("3: ") && shown(screen, "yw_sign_up_tv_name"));
        assertEquals("newbie", ((TextView) Harness.view(screen, "yw_sign_up_tv_name")).getText().toString());
        assertEquals("secret99", ((TextView) Harness.view(screen, "yw_sign_up_tv_pass")).getText().toString());
        click(screen, "sure");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextOpeningLogsInWithStoredCodeWithoutForm() throws Exception {
        Harness.login(game, "player1", "pass1234");
        ActivityContainer screen = openLogin();
        // idle runs the posted work that shows the auto-login view. Advancing the clock 1.5 s then
        // lets the delayed token login fire, which gives the second 3: line.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen, "yw_auto_login_text"));
        assertFalse(shown(screen, "jh_login_edit_text_user_name"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> lines(results(game), "3: ") == 2 && screen.isFinishing());
        // The first opening used /user/login; the second used only /user/tokenLogin.
        assertEquals(1, server.count("/user/tokenLogin"));
        assertEquals(1, server.count("/user/login"));
    }

    @Test
    public void autoLoginSwitchButtonReturnsToForm() throws Exception {
        Harness.login(game, "player1", "pass1234");
        ActivityContainer screen = openLogin();
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, "yw_auto_login_btn_as");
        assertTrue(shown(screen, "jh_login_edit_text_user_name"));
        assertEquals("player1", ((TextView) Harness.view(screen, "jh_login_edit_text_user_name")).getText().toString());
        // Even after 3 s no token login is sent, so the switch button cancels the pending auto
        // login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Harness.settle();
        assertEquals(0, server.count("/user/tokenLogin"));
        assertTrue(shown(screen, "jh_login_edit_text_user_name"));
    }

    @Test
    public void refusedStoredCodeReturnsToFormWithServerMsg() throws Exception {
        Harness.login(game, "player1", "pass1234");
        // After reset the server is given player1 again, and the test expects the stored code's
        // token login to be refused.
        server.reset();
        server.addUser("player1", "pass1234", null);
        ActivityContainer screen = openLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> server.count("/user/tokenLogin") == 1 && shown(screen, "jh_login_edit_text_user_name"));
        // A refusal sets the skip flag, shows the server's message and adds no new 3: line beyond
        // the first login's.
        assertTrue(AutoLoginFragment.shouldSkipAutoLogin());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, lines(results(game), "3: "));
    }

    @Test
    public void forgetPasswordSetsNewPasswordForLogin() throws Exception {
        ActivityContainer screen = openLogin();
        click(screen, "jh_login_text_view_forget_pwd");
        type(screen, "jh_forgetpwd_edit_text_tel", "13800000001");
        click(screen, "jh_forgetpwd_btn_verify_code");
        // lastCode is the code the server issued for that phone, read back to fill in the form.
        waitFor(() -> server.lastCode("13800000001") != null);
        type(screen, "jh_forgetpwd_edit_text_verify_code", server.lastCode("13800000001"));
        type(screen, "jh_forgetpwd_edit_text_new_password", "newpass5");
        click(screen, "jh_forgetpwd_btn_ok");
        waitFor(() -> shown(screen, "jh_login_edit_text_user_name"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        type(screen, "jh_login_edit_text_user_name", "player1");
        type(screen, "jh_login_edit_text_password", "pass1234");
        click(screen, "jh_login_btn_quick_login");
        // The old password is now refused with a 4: result, and only the new one logs in.
        waitFor(() -> results(game).contains("4: "));
        type(screen, "jh_login_edit_text_password", "newpass5");
        click(screen, "jh_login_btn_quick_login");
        waitFor(() -> results(game).contains("3: ") && screen.isFinishing());
    }

    @Test
    public void agreementLinksOpenAgreementAndBackReturns() throws Exception {
        ActivityContainer screen = openLogin();
        // The agreement page opens from both the login and sign-up forms, and its back button
        // returns to whichever form opened it without finishing the container.
        click(screen, "jh_login_text_view_game_protocol");
        assertTrue(shown(screen, "jh_protocol_scroll_view"));
        click(screen, "jh_protocol_btn_back");
        assertTrue(shown(screen, "jh_login_edit_text_user_name"));
        assertFalse(shown(screen, "jh_protocol_scroll_view"));

        click(screen, "jh_login_btn_quick_sign_up");
        click(screen, "jh_sign_up_textview_game_protocol");
        assertTrue(shown(screen, "jh_protocol_scroll_view"));
        click(screen, "jh_protocol_btn_back");
        assertTrue(shown(screen, "jh_sign_up_edit_text_user_name"));
        assertFalse(screen.isFinishing());
    }
}
