/*
 * A sample game screen that connects the host SDK to the channel plug-ins. onCreate builds a user
 * plug-in and a pay plug-in and registers them with AkSDK together with one result callback, then
 * starts the user plug-in. Buttons call plug-in or AkSDK actions directly. Every Activity
 * lifecycle step and back press is passed on to the user plug-in after super. Each host result is
 * logged and appended to the text view.
 */
package com.evvetro.gycq.by.dkm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.bean.AkRoleParam;
import cc.dkmproxy.framework.callback.ResultCallback;
import cc.dkmproxy.openapi.AkSDK;
import cc.raltato.yuewan.plugin.ProxyPayPlugin;
import cc.raltato.yuewan.plugin.ProxyUserPlugin;

import org.json.JSONObject;

/**
 * The game app's start: hands the plug-ins to the host stand-in, forwards the lifecycle and shows
 * every host result as a "code: data" line.
 */
public class DemoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "DemoActivity";

    private ProxyUserPlugin userPlugin;
    private ProxyPayPlugin payPlugin;
    private TextView textView;

    /**
     * One shared callback handles all host results: it builds the line once and posts the append
     * with runOnUiThread, so the TextView is touched only on the main thread, whichever thread
     * calls back.
     */
    private final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(int code, JSONObject data) {
            final String line = code + ": " + data;
            Log.i(TAG, line);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.append(line + "\n");
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dkmproxy_demo_main);
        textView = (TextView) findViewById(R.id.textView1);
        findViewById(R.id.intiBtn).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.pay).setOnClickListener(this);
        findViewById(R.id.createRole).setOnClickListener(this);
        findViewById(R.id.enterGame).setOnClickListener(this);
        findViewById(R.id.levelUpdate).setOnClickListener(this);

        userPlugin = new ProxyUserPlugin(this);
        payPlugin = new ProxyPayPlugin(this);
        // The host gets the callback and both plug-ins before the user plug-in's own onCreate
        // runs.
        AkSDK.getInstance().init(this, resultCallback, userPlugin, payPlugin);
        userPlugin.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.intiBtn) {
            userPlugin.initChannelSDK();
        } else if (id == R.id.login) {
            userPlugin.login();
        } else if (id == R.id.logout) {
            AkSDK.getInstance().logout();
        } else if (id == R.id.pay) {
            // A fixed sample order with price 6.0 and matching product, server and role ids. It
            // goes straight to the pay plug-in, while logout above goes through AkSDK instead.
            AkPayParam param = new AkPayParam();
            param.setPrice(6.0f);
            param.setProductName("60元宝");
            param.setProductId("p60");
            param.setProductDesc("60元宝");
            param.setServerId("s1");
            param.setRoleId("r1");
            param.setRoleName("role1");
            payPlugin.pay(param);
        } else if (id == R.id.createRole) {
            // The role calls take no arguments, so the role data is put in the shared static
            // AkSDKConfig.onEnterRoleInfo first; each click stores a freshly built AkRoleParam.
            AkSDKConfig.onEnterRoleInfo = roleParam();
            userPlugin.createRole();
        } else if (id == R.id.enterGame) {
            AkSDKConfig.onEnterRoleInfo = roleParam();
            userPlugin.enterGame();
        } else if (id == R.id.levelUpdate) {
            AkSDKConfig.onEnterRoleInfo = roleParam();
            userPlugin.roleUpLevel();
        }
    }

    /**
     * Builds the same fixed role for every role action: r1, role1, server s1, level 1.
     */
    private AkRoleParam roleParam() {
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("r1");
        role.setRoleName("role1");
        role.setServerId("s1");
        role.setRoleLevel("1");
        return role;
    }

    @Override
    protected void onStart() {
        super.onStart();
        userPlugin.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userPlugin.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        userPlugin.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        userPlugin.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userPlugin.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        userPlugin.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userPlugin.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        userPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The plug-in returns true when it handled back itself, as when the quit screen opens;
        // only on false does the activity fall back to finishing.
        if (!userPlugin.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
