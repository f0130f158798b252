/*
 * Shows the agreement layout and passes its back button to the host activity, which decides where
 * back leads.
 */
package com.brivovex.sdk.union.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivovex.sdk.union.ui.listener.BackListener;
import com.brivovex.sdk.union.ui.res.ResUtil;

/**
 * The user agreement in a scroll view (container type 20), with a back button.
 */
public class ProtocolFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "iyw_fragment_protocol"), container, false);

        Button backBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "jh_protocol_btn_back"));
        // The cast assumes the host implements BackListener. The fragment pops nothing itself, so
        // the host's onBackListener alone decides which screen comes back.
        backBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ((BackListener) getActivity()).onBackListener();
            }
        });
        return view;
    }
}
