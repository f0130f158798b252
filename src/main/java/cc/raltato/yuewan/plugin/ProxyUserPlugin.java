/*
 * Adapts the framework's user-plugin hooks to the shared ProxyPluginSDK instance. Account actions,
 * update-check and game-progress events, channel SDK setup and Activity lifecycle calls are each
 * passed straight through with their arguments. Construction calls the SDK's init, so init has run
 * before any hook can be invoked on this object. The application-level, state-saving,
 * configuration and float hooks have empty bodies and do nothing.
 */
package cc.raltato.yuewan.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.dkmproxy.framework.plugin.IUserPlugin;
import cc.raltato.yuewan.ProxyPluginSDK;

public class  ProxyUserPlugin extends IUserPlugin {
   /**
    * The activity argument is ignored, and each new instance calls init again on the same
    * singleton.
    */
   public ProxyUserPlugin(Activity pActivity) {
       ProxyPluginSDK.getInstance().init();
   }

   /**
    * Application-level and state hooks are empty, so nothing is forwarded for them.
    */
   @Override
   public void attachBaseContext(Context context) {

   }

   @Override
   public void applicationOnCreate(Context context) {

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {

   }

   /**
    * Kept separate from the init done in the constructor, so channel setup runs only when this
    * hook is called.
    */
   @Override
   public void initChannelSDK() {
       ProxyPluginSDK.getInstance().initChannelSDK();
   }

   /**
    * The float hooks are empty, so showing or closing a float window through this plugin has no
    * effect.
    */
   @Override
   public void showFloat() {
   }

   @Override
   public void closeFloat() {
   }

   @Override
   public void openCustomerserviceCenter() {
       ProxyPluginSDK.getInstance().openCustomerserviceCenter();
   }

   @Override
   public void login() {
       ProxyPluginSDK.getInstance().login();
   }

   @Override
   public void logout() {
       ProxyPluginSDK.getInstance().logout();
   }

   @Override
    public void CheckUpdateStart(){
       ProxyPluginSDK.getInstance().CheckUpdateStart();
    }

    @Override
    public void CheckUpdateFinish(){
        ProxyPluginSDK.getInstance().CheckUpdateFinish();
    }

    @Override
    public void ClickEnterGameButton(){
        ProxyPluginSDK.getInstance().ClickEnterGameButton();
    }

    @Override
    public void createRole() {
       ProxyPluginSDK.getInstance().createRole();
    }

    @Override
    public void enterGame() {
       ProxyPluginSDK.getInstance().enterGame();
    }

    @Override
    public void roleUpLevel() {
        ProxyPluginSDK.getInstance().roleUpLevel();
    }

   /**
    * Request code, result code and intent are passed on unchanged, so matching results to requests
    * is left to ProxyPluginSDK.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       ProxyPluginSDK.getInstance().onActivityResult(requestCode,resultCode,data);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
       ProxyPluginSDK.getInstance().onCreate(savedInstanceState);
   }

   @Override
   public void onStart() {
       ProxyPluginSDK.getInstance().onStart();
   }

   @Override
   public void onPause() {
       ProxyPluginSDK.getInstance().onPause();
   }

   @Override
   public void onResume() {
       ProxyPluginSDK.getInstance().onResume();
   }

   @Override
   public void onNewIntent(Intent newIntent) {
       ProxyPluginSDK.getInstance().onNewIntent(newIntent);
   }

   @Override
   public void onStop() {
       ProxyPluginSDK.getInstance().onStop();
   }

   @Override
   public void onDestroy() {
       ProxyPluginSDK.getInstance().onDestroy();
   }

   @Override
   public void onRestart() {
    ProxyPluginSDK.getInstance().onRestart();
   }


   /**
    * Returns the SDK's answer as it is, so whether the back press counts as handled is decided
    * entirely by ProxyPluginSDK.
    */
   @Override
   public boolean onBackPressed() {
       return ProxyPluginSDK.getInstance().onBackPressed();
   }
}
