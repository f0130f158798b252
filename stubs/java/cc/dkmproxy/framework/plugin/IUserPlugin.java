// Stand-in for the aggregator host's user plug-in base class: every hook is an empty default.
package cc.dkmproxy.framework.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class IUserPlugin {

    public void attachBaseContext(Context context) {
    }

    public void applicationOnCreate(Context context) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void initChannelSDK() {
    }

    public void showFloat() {
    }

    public void closeFloat() {
    }

    public void openCustomerserviceCenter() {
    }

    public void login() {
    }

    public void logout() {
    }

    public void CheckUpdateStart() {
    }

    public void CheckUpdateFinish() {
    }

    public void ClickEnterGameButton() {
    }

    public void createRole() {
    }

    public void enterGame() {
    }

    public void roleUpLevel() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent newIntent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public boolean onBackPressed() {
        return false;
    }
}
