/*
 * Checks the name, the password and the agreement box, then registers through AccountApi. On
 * success it reports 0 with the data to the static callback, or to the container's login callback
 * when that one is null, and then switches to the screenshot screen. On failure it only shows a
 * toast. The agreement text and the back button go through the host, which must implement
 * FragmentSwitcher and BackListener.
 */
package com.brivovex.sdk.union.ui;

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
import com.brivovex.sdk.union.ui.listener.BackListener;
import com.brivovex.sdk.union.ui.listener.FragmentSwitcher;
import com.brivovex.sdk.union.ui.res.ResUtil;

import org.json.JSONObject;

/**
 * Sign-up form (container type 17). A new account is kept with its password and then shown on
 * the screenshot screen (23).
 */
public class SignUpFragment extends Fragment {
    /**
     * Shared by every instance; while it is null, a successful sign-up goes to ActivityContainer's
     * login callback instead.
     */
    private static ICallback callback;
    private static Bundle actionBundle;

    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * Must be checked before register() calls the API.
     */
    private CheckBox protocolBox;

    public static void setCallback(ICallback callback) {
        SignUpFragment.callback = callback;
    }

    public static void setActionBundle(Bundle bundle) {
        SignUpFragment.actionBundle = bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "iyw_fragment_sign_up"), container, false);

        userNameEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "jh_sign_up_edit_text_user_name"));
        passwordEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "jh_sign_up_edit_text_password"));
        protocolBox = (CheckBox) view.findViewById(ResUtil.getId(getActivity(), "jh_sign_up_checkbox_game_protocol"));
        TextView protocolText = (TextView) view.findViewById(ResUtil.getId(getActivity(), "jh_sign_up_textview_game_protocol"));
        Button okBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_sign_up_btn_ok"));
        Button backBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_sign_up_btn_back"));

        protocolText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ((FragmentSwitcher) getActivity()).switchFragment(20, null);
            }
        });
        okBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                register();
            }
        });
        backBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ((BackListener) getActivity()).onBackListener();
            }
        });
        return view;
    }

    /**
     * The checks run in order, empty fields first and then the agreement box, so an empty form
     * shows the empty-field toast even when the box is unchecked.
     */
    private void register() {
        String userName = userNameEdit.getText().toString().trim();
        // The name is trimmed but the password is kept exactly as typed.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!protocolBox.isChecked()) {
            Toast.makeText(getActivity(), "请先同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }
        AccountApi.getInstance().register(getActivity(), userName, password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 0) {
                    Logger.debug("sign up success: " + data);
                    // Example: when the form is reached from the login screen and no sign-up
                    // callback is set, callback is null, so the login callback receives 0 and the
                    // new account's data.
                    ICallback target = callback != null ? callback : ActivityContainer.getLoginCallback();
                    if (target != null) {
                        target.onFinished(0, data);
                    }
                    // getActivity() is checked because the result can arrive after the fragment
                    // has left its activity; the report above goes out either way.
                    if (getActivity() != null) {
                        ((FragmentSwitcher) getActivity()).switchFragment(23, null);
                    }
                } else {
                    // A failure reports to neither callback; only the toast tells the player, and
                    // the form stays open for another try.
                    Logger.debug("sign up failed: " + data);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), data == null ? "注册失败" : data.optString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
