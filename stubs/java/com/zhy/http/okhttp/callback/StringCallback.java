// Part of the OkHttpUtils replacement (see OkHttpUtils): the callback for a text answer.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Lacks the library's onBefore, onAfter and inProgress hooks.
 */
public abstract class StringCallback {

    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
