/*
 * Loads the stored account through AccountManager and shows its name and kept password, so the
 * player can capture them after sign-up. Confirming finishes the host.
 */
package com.brivovex.sdk.union.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.ui.res.ResUtil;

/**
 * Shows the stored account's name and kept password after sign-up (container type 23) so the
 * player can screenshot them; the button closes the container.
 */
public class ScreenShotsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout(getActivity(), "yw_fragment_sign_up_prompt"), container, false);

        TextView nameText = (TextView) view.findViewById(ResUtil.getId(getActivity(), "yw_sign_up_tv_name"));
        TextView passText = (TextView) view.findViewById(ResUtil.getId(getActivity(), "yw_sign_up_tv_pass"));
        Button sureBtn = (Button) view.findViewById(ResUtil.getId(getActivity(), "sure"));

        // Read from storage each time the view is created, using the same user_name and normalPass
        // keys that LoginFragment prefills from. When nothing is stored, both texts stay as the
        // layout defines them.
        Bundle user = AccountManager.getInstance().loadUserBundle(getActivity());
        if (user != null) {
            nameText.setText(user.getString("user_name"));
            passText.setText(user.getString("normalPass"));
        }

        sureBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Finishing the host closes the whole container, not only this screen, so nothing
                // here leads back to the sign-up form.
                getActivity().finish();
            }
        });
        return view;
    }
}
