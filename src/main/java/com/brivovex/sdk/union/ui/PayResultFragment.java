/*
 * Shows the pay result and wires its single close button. The close button does not report
 * anything itself; it sets the container's close-on-destroy flag and then finishes the host, and
 * the container makes the report when it is torn down.
 */
package com.brivovex.sdk.union.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.ui.res.ResUtil;

/**
 * Pay-result screen (container type 41). Close makes the container report 1 to its type-41
 * callback in onDestroy.
 */
public class PayResultFragment extends Fragment {

    private static ICallback callback;

    public static void setCallback(ICallback callback) {
        PayResultFragment.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "yw_fragment_pay_result"), container, false);

        view.findViewById(ResUtil.getId(getActivity(), "yw_pay_result_btn_close")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Logger.debug("PayResultFragment, close");
                // The flag is set before finish(), so it is already in place when the container is
                // destroyed.
                ActivityContainer.setCloseOnDestroy(true);
                getActivity().finish();
            }
        });
        return view;
    }
}
