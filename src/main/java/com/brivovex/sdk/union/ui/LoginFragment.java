/*
 * Runs the login form inside the fragment container and submits it through AccountApi. The
 * container sets the static callback and action bundle before the fragment is created.
 * onCreateView fills the fields from that bundle, wires each link to a container switch, and then
 * calls checkAutoLogin, which may jump straight to screen 22. login() checks the input, and its
 * AccountApi callback tells the static callback the outcome: 0 with the data on success, after
 * which the shown flag is cleared and the host finishes, or 1 after a toast on failure.
 */
package com.brivovex.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovex.sdk.union.account.AccountApi;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.ui.floatbutton.AccountActivity;
import com.brivovex.sdk.union.ui.listener.FragmentSwitcher;
import com.brivovex.sdk.union.ui.res.ResUtil;

import org.json.JSONObject;

/**
 * Login form (container type 16). The stored user fills the fields; a stored authorize code
 * leads once per opening to the auto-login screen.
 */
public class LoginFragment extends Fragment {
    /**
     * Shared by every instance, so whichever callback was set last is the one told, and it stays
     * set until it is replaced.
     */
    private static ICallback callback;
    /**
     * Stored user data from the container. The keys read here are user_name, normalPass and
     * password. Null means an empty form and no auto login.
     */
    private static Bundle actionBundle;

    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * When checked, the typed password is passed on to be kept; when unchecked, an empty string
     * goes in its place.
     */
    private CheckBox keepPwdBox;
    /**
     * Set once this instance has decided about auto login, so coming back to the form does not
     * start it again.
     */
    private boolean autoLoginChecked = false;

    public static void setCallback(ICallback callback) {
        LoginFragment.callback = callback;
    }

    public static void setActionBundle(Bundle bundle) {
        LoginFragment.actionBundle = bundle;
    }

    /**
     * Only forwards to ActivityContainer; login() calls it with false after a successful login and
     * before finishing the host.
     */
    public static void setLoginShowing(boolean loginShowing) {
        ActivityContainer.setLoginShowing(loginShowing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view is found by resource name through ResUtil, so the layout in the host app's
        // package must define every one of these ids.
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "iyw_fragment_login"), container, false);

        userNameEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "jh_login_edit_text_user_name"));
        passwordEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "jh_login_edit_text_password"));
        keepPwdBox = (CheckBox) view.findViewById(ResUtil.getId(getActivity(), "jh_login_checkbox_keep_pwd"));
        Button loginBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_login_btn_quick_login"));
        Button signUpBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_login_btn_quick_sign_up"));
        TextView forgetPwdText = (TextView) view.findViewById(ResUtil.getId(getActivity(), "jh_login_text_view_forget_pwd"));
        TextView protocolText = (TextView) view.findViewById(ResUtil.getId(getActivity(), "jh_login_text_view_game_protocol"));

        // Prefills the stored name and kept password; a missing key gives an empty field.
        if (actionBundle != null) {
            userNameEdit.setText(actionBundle.getString("user_name", ""));
            passwordEdit.setText(actionBundle.getString("normalPass", ""));
        }

        loginBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                login();
            }
        });
        // The sign-up, forget-password and agreement links all assume the host activity implements
        // FragmentSwitcher, and they switch to types 17, 18 and 20 with no parameters.
        signUpBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ((FragmentSwitcher) getActivity()).switchFragment(17, null);
            }
        });
        forgetPwdText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ((FragmentSwitcher) getActivity()).switchFragment(18, null);
            }
        });
        protocolText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ((FragmentSwitcher) getActivity()).switchFragment(20, null);
            }
        });

        // Runs after every listener is set, so the form is ready to use if auto login does not
        // happen.
        checkAutoLogin();
        return view;
    }

    /**
     * Decides once per instance whether to jump to the auto-login screen, passing it the same
     * action bundle. It jumps only when the bundle holds a password entry and the player did not
     * arrive from a switch-account request.
     */
    private void checkAutoLogin() {
        if (autoLoginChecked) {
            return;
        }
        autoLoginChecked = true;
        // The switch flag is read and cleared together, so only the first login screen after a
        // switch skips auto login. Example: after a switch the flag is true here and auto login is
        // skipped; the next opening reads false.
        boolean switchingAccount = AccountActivity.isSwitchAccount;
        AccountActivity.isSwitchAccount = false;
        if (actionBundle != null && actionBundle.getString("password") != null && !switchingAccount) {
            Logger.debug("stored user found, auto login");
            ((FragmentSwitcher) getActivity()).switchFragment(22, actionBundle);
        }
    }

    /**
     * Checks the fields, then hands the name, the password and the kept password to AccountApi;
     * the result comes back in the callback below.
     */
    private void login() {
        String userName = userNameEdit.getText().toString().trim();
        // Only the name is trimmed; spaces in the password are kept as typed.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: box checked and password abc gives keptPass abc; box unchecked gives an empty
        // keptPass, while the login itself still uses abc.
        String keptPass = keepPwdBox.isChecked() ? password : "";
        AccountApi.getInstance().login(getActivity(), userName, password, keptPass, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                // Fetched when the result arrives, because the fragment may have been detached by
                // then. A null activity only skips the UI steps; the callback still runs.
                Activity activity = getActivity();
                if (retCode == 0) {
                    Logger.debug("login success: " + data);
                    if (callback != null) {
                        callback.onFinished(0, data);
                    }
                    // The order is fixed: the caller hears of success first, then the shown flag
                    // is cleared, then the host closes.
                    setLoginShowing(false);
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    Logger.debug("login failed: " + data);
                    if (activity != null) {
                        // Shows the server's msg field; the fixed failure text is used only when
                        // data is null.
                        Toast.makeText(activity, data == null ? "登录失败" : data.optString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) {
                        // A failure always reports 1, whatever retCode the API returned.
                        callback.onFinished(1, data);
                    }
                }
            }
        });
    }
}
