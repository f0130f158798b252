/*
 * Shows an exit confirmation whose two buttons both finish the host activity. Only the quit button
 * then tells the static callback, with code 27 and null data. The callback is set through the
 * static setter and is shared by all instances.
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
 * Exit dialog (container type 35): continue closes the container, quit closes it and reports 27.
 */
public class QuitFragment extends Fragment {

    /**
     * The last one set wins; while it is null, quitting only closes the screen.
     */
    private static ICallback callback;

    public static void setCallback(ICallback callback) {
        QuitFragment.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "iyw_fragment_quit"), container, false);

        view.findViewById(ResUtil.getId(getActivity(), "jh_quit_btn_continue")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Logger.debug("QuitFragment, continue");
                getActivity().finish();
            }
        });

        view.findViewById(ResUtil.getId(getActivity(), "jh_quit_btn_quit")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Logger.debug("QuitFragment, quit");
                // The host is finished before the callback runs; finish() only schedules the
                // close, so the callback is told while the screen is closing.
                getActivity().finish();
                if (callback != null) {
                    callback.onFinished(27, null);
                }
            }
        });
        return view;
    }
}
