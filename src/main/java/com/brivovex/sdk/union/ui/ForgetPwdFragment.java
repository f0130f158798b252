/*
 * Resets a password by phone. The code button sends a code through AccountApi.sendCode, and the ok
 * button posts phone, code and new password to UrlConfig's change-password URL. Back defers to the
 * host activity's BackListener. Answers arrive later, so each callback first checks that the
 * fragment is still attached, and a success pops this screen off the back stack.
 */
package com.brivovex.sdk.union.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivovex.sdk.union.account.AccountApi;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.ui.listener.BackListener;
import com.brivovex.sdk.union.ui.res.ResUtil;

import org.json.JSONObject;

/**
 * Password reset by phone (container type 18): send a code, then set a new password and return
 * to the login form.
 */
public class ForgetPwdFragment extends Fragment {
    /**
     * Static, so a value set through these setters is shared by every instance until it is
     * replaced.
     */
    private static ICallback callback;
    private static Bundle actionBundle;

    private EditText telEdit;
    private EditText codeEdit;
    private EditText newPasswordEdit;

    public static void setActionBundle(Bundle bundle) {
        ForgetPwdFragment.actionBundle = bundle;
    }

    public static void setCallback(ICallback callback) {
        ForgetPwdFragment.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "iyw_fragment_forgetpwd"), container, false);

        telEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "jh_forgetpwd_edit_text_tel"));
        codeEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "jh_forgetpwd_edit_text_verify_code"));
        newPasswordEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "jh_forgetpwd_edit_text_new_password"));
        Button codeBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_forgetpwd_btn_verify_code"));
        Button okBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_forgetpwd_btn_ok"));
        Button backBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_forgetpwd_btn_back"));

        codeBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendCode();
            }
        });
        okBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                resetPassword();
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

    private void sendCode() {
        // Trimmed, so a phone of only spaces is refused before any request.
        String phone = telEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        AccountApi.getInstance().sendCode(phone, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                // The fragment may be detached by the time the server answers; the result is then
                // dropped silently.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), retCode == 0 ? "验证码已发送" : msgOf(data), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resetPassword() {
        String phone = telEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Phone and code are trimmed but the password is not, so leading or trailing spaces stay
        // part of it.
        String password = newPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "手机号、验证码和新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        AccountApi.getInstance().resetPassword(phone, code, password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Logger.debug("reset password: " + retCode);
                if (getActivity() == null) {
                    return;
                }
                if (retCode == 0) {
                    Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
                    // Popping returns to the screen below this one on the back stack.
                    getFragmentManager().popBackStack();
                } else {
                    Toast.makeText(getActivity(), msgOf(data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static String msgOf(JSONObject data) {
        // Null data gives the generic failure text, and data without msg gives empty text. This
        // differs from BindPhoneFragment's msgOf, which falls back to the network-error text.
        return data == null ? "操作失败" : data.optString("msg");
    }
}
