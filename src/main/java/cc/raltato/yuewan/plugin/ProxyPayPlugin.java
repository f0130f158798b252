/*
 * Implements the framework's pay plugin by passing each AkPayParam, exactly as received, to the
 * localpay method of the shared ProxyPluginSDK instance.
 */
package cc.raltato.yuewan.plugin;

import android.app.Activity;

import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.plugin.IPayPlugin;
import cc.raltato.yuewan.ProxyPluginSDK;

public class ProxyPayPlugin implements IPayPlugin {

  private Activity mActivity;

  public ProxyPayPlugin(Activity  pActivity) {
    this.mActivity = pActivity;
  }

  @Override
  public void pay(AkPayParam payParam) {
    ProxyPluginSDK.getInstance().localpay(payParam);
  }
}
