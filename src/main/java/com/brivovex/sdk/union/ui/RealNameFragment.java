/*
 * Collects a name and an ID number, requires both to be non-empty after trimming, and submits them
 * through AccountApi.realName. On success it shows a toast and finishes the host. On failure it
 * shows the message BindPhoneFragment.msgOf takes from the data and leaves the form open for
 * another try. The static show and notifyClose each open a new type-40 container, so the dialog
 * can be opened again from outside the fragment.
 */
package com.brivovex.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
 * Real-name screen (container type 40): name, ID number, submit.
 */
public class RealNameFragment extends Fragment {

    private EditText nameEdit;
    private EditText idNumberEdit;

    /**
     * Opens the real-name dialog (container type 40).
     */
    public static void show(Context context) {
        Logger.debug("RealNameFragment show");
        // Requires an Activity context because of the cast, and passes null for both extra
        // arguments.
        ActivityContainer.start((Activity) context, 40, null, null);
    }

    /**
     * Called when the container's close button closes type 38: shows the real-name dialog again.
     */
    public static void notifyClose(Activity activity) {
        // Reopens the dialog rather than reporting anything, so every close of type 38 leads back
        // to the real-name dialog.
        show(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "yw_fragment_real_name"), container, false);
        nameEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "yw_real_name_edit_name"));
        idNumberEdit = (EditText) view.findViewById(ResUtil.getId(getActivity(), "yw_real_name_edit_id_number"));

        view.findViewById(ResUtil.getId(getActivity(), "yw_real_name_btn_submit")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Taken once at click time and reused in the callback, which runs later.
                final Activity activity = getActivity();
                String name = nameEdit.getText().toString().trim();
                String idNumber = idNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
                    Toast.makeText(activity, "请填写姓名和身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.debug("RealNameFragment, submit");
                AccountApi.getInstance().realName(name, idNumber, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        // Only retCode 0 counts as success; any other code keeps the screen open
                        // for correction.
                        if (retCode == 0) {
                            Toast.makeText(activity, "实名认证成功", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {
                            Toast.makeText(activity, BindPhoneFragment.msgOf(data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return view;
    }
}
