/*
 * Shows the stored user's name and, after a delay, runs a token login built from AccountManager's
 * saved bundle. The delayed task is the only path to that login, and both the switch button and
 * onDestroyView cancel it. On success it hands the user JSON to ActivityContainer's login
 * callback, clears the login-showing flag and finishes the activity. On failure, or when no
 * password is stored, it pops back to the form and sets skipAutoLogin on the way.
 */
package com.brivovex.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovex.sdk.union.account.AccountApi;
import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.ui.res.ResUtil;

import org.json.JSONObject;

/**
 * Auto-login screen (container type 22): after a short delay it logs the stored user in with the
 * stored authorize code. The switch button or a failure returns to the login form.
 */
public class AutoLoginFragment extends Fragment {
    /**
     * The login starts this long after the view is created; the switch button has to be pressed
     * within it to stop the login.
     */
    private static final long LOGIN_DELAY_MS = 1500;

    /**
     * Read by ActivityContainer's back handling: back is ignored on this screen until it is set.
     */
    private static boolean skipAutoLogin = false;

    /**
     * Bound to the main looper, so the login task runs on the UI thread where the fragment manager
     * and views are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            tokenLogin();
        }
    };
    private Bundle userBundle;

    public AutoLoginFragment() {
        // Reset by every new instance, so back is ignored again each time this screen is built.
        skipAutoLogin = false;
    }

    public static boolean shouldSkipAutoLogin() {
        return skipAutoLogin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "yw_fragment_auto_login"), container, false);

        TextView loginText = (TextView) view.findViewById(ResUtil.getId(getActivity(), "yw_auto_login_text"));
        Button switchBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "yw_auto_login_btn_as"));

        // Loaded once here and read again by tokenLogin when the delayed task runs.
        userBundle = AccountManager.getInstance().loadUserBundle(getActivity());
        String userName = userBundle == null ? "" : userBundle.getString("user_name");
        loginText.setText(userName + " 正在登录...");

        switchBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Logger.debug("auto login stopped, switch account");
                // Removing the task first keeps a login from starting after the user has chosen
                // another account.
                handler.removeCallbacks(loginTask);
                backToForm();
            }
        });

        handler.postDelayed(loginTask, LOGIN_DELAY_MS);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this, the task could fire after the view is gone and log in from a screen that
        // is no longer shown.
        handler.removeCallbacks(loginTask);
        super.onDestroyView();
    }

    private void backToForm() {
        // Set before popping, so back handling is allowed even when the fragment is no longer
        // added.
        skipAutoLogin = true;
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    private void tokenLogin() {
        // With nothing stored to log in with, this goes straight back to the form without a
        // request.
        if (userBundle == null || userBundle.getString("password") == null) {
            backToForm();
            return;
        }
        // The stored password field is sent as the token and normalPass as the kept password, so a
        // success saves the user again with that value.
        AccountApi.getInstance().tokenLogin(getActivity(), userBundle.getString("user_name"),
                userBundle.getString("password"), userBundle.getString("normalPass"), new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        // Read when the answer arrives. It is null if the fragment was detached
                        // meanwhile, so the toast and finish are skipped, though backToForm still
                        // runs on failure.
                        Activity activity = getActivity();
                        if (retCode == 0) {
                            Logger.debug("auto login success: " + data);
                            ICallback loginCallback = ActivityContainer.getLoginCallback();
                            if (loginCallback != null) {
                                loginCallback.onFinished(0, data);
                            }
                            // Cleared after the game's callback has run and before the activity
                            // finishes.
                            ActivityContainer.setLoginShowing(false);
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            Logger.debug("auto login failed: " + data);
                            if (activity != null) {
                                Toast.makeText(activity, data == null ? "登录失败" : data.optString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                            backToForm();
                        }
                    }
                });
    }
}
