/*
 * Account page with the current user's name, a switch-account button and a back button. It applies
 * the SDK's orientation setting before setting its layout. The switch button finishes this page
 * first and then asks UnionSDK to switch accounts, using the SDK's init context rather than this
 * activity, which is already finishing. Back only finishes the page.
 */
package com.brivovex.sdk.union.ui.floatbutton;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.ClickListener;
import com.brivovex.sdk.union.ui.res.ResUtil;

/**
 * Account page opened from the float button: the current user's name, switch account, back.
 */
public class AccountActivity extends Activity {

    /**
     * Set by UnionSDK when a switch opens the login screen; LoginFragment reads and clears it.
     */
    public static boolean isSwitchAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        setContentView(ResUtil.getLayout(this, "yw_activity_account"));

        UserInfo user = AccountManager.getInstance().getCurrentUser();
        TextView userNameText = (TextView) findViewById(ResUtil.getId(this, "yw_float_btn_account_user_name"));
        // A missing user and a null name both show an empty text instead of failing.
        userNameText.setText(user == null || user.getUserName() == null ? "" : user.getUserName());

        findViewById(ResUtil.getId(this, "yw_float_btn_account_sa")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Logger.debug("AccountActivity, switch account");
                finish();
                // Runs against UnionSDK's init context, because this activity was finished on the
                // line above.
                UnionSDK.getInstance().switchingAccount(UnionSDK.getInstance().getInitContext());
            }
        });

        findViewById(ResUtil.getId(this, "yw_float_btn_account_back")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
    }
}
