// Part of the OkHttpUtils replacement (see OkHttpUtils): the callback for a text answer.
// Subclasses override either onResponse(String, int) or onResponse(Object, int); the answer
// is delivered through onResponse(Object, int), which by default hands it to the String one.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    public void onResponse(String response, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);
}
