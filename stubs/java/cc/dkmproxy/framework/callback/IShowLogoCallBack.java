// Stand-in for the aggregator host's splash-logo callback.
package cc.dkmproxy.framework.callback;

public interface IShowLogoCallBack {
    void onFinished(String message, int code);
}
