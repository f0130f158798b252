/*
 * Binds a phone number to the logged-in account in two steps. The get-code button sends a code to
 * the entered phone, and the ok button posts phone and code with the current uid through
 * AccountApi. Both check their fields locally before any request and show the server message
 * through msgOf on failure. Only a successful bind finishes the activity.
 */
package com.brivovex.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.brivovex.sdk.union.account.AccountApi;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.ui.res.ResUtil;

import org.json.JSONObject;

/**
 * Bind-phone screen (container type 38): phone, code with send-code, ok binds and closes.
 */
public class BindPhoneFragment extends Fragment {

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "yw_fragment_bind_phone"), container, false);
        phoneEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "yw_float_btn_account_bind_phone_number"));
        codeEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "yw_float_btn_account_bind_phone_code"));

        view.findViewById(ResUtil.getId(getActivity(), "yw_float_btn_account_bind_phone_get_code")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Captured at click time, so the callback uses this activity even if the fragment
                // is detached when the answer comes.
                final Activity activity = getActivity();
                // Trimmed, so input made only of spaces counts as empty and sends no request.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.debug("BindPhoneFragment, send code to " + phone);
                AccountApi.getInstance().sendCode(phone, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        if (retCode == 0) {
                            Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, msgOf(data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        view.findViewById(ResUtil.getId(getActivity(), "yw_bind_phone_btn_ok")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                final Activity activity = getActivity();
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Both fields are required here; the code itself is judged only by the server.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.debug("BindPhoneFragment, bind " + phone);
                AccountApi.getInstance().bindPhone(phone, code, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        if (retCode == 0) {
                            Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                            // Success closes the whole hosting activity, not just this screen.
                            activity.finish();
                        } else {
                            Toast.makeText(activity, msgOf(data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return view;
    }

    /**
     * Null data, or data without msg, gives the network-error text. AccountApi's failures always
     * carry a msg key.
     */
    static String msgOf(JSONObject data) {
        return data == null ? "网络异常" : data.optString("msg", "网络异常");
    }
}
