/*
 * Wraps the account endpoints as OkHttp form posts whose answers are parsed by two callbacks.
 * ResultCallback passes the content object on. UserCallback, used for login, token login and
 * register, first builds a UserInfo and stores it through AccountManager together with a kept
 * password. Every call returns at once, and its ICallback runs when the response or error arrives.
 * bindPhone and realName attach the current user's uid, so they expect a login before them.
 */
package com.brivovex.sdk.union.account;

import android.content.Context;

import com.brivovex.sdk.union.common.Constants;
import com.brivovex.sdk.union.common.Logger;
import com.brivovex.sdk.union.iapi.ICallback;
import com.brivovex.sdk.union.ui.webview.UrlConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the account server. Every answer is {ret, msg, content} with ret 1 for success; the
 * callback gets 0 on success and 1 with {"msg": ...} otherwise.
 */
public class AccountApi {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static AccountApi instance = new AccountApi();

    private AccountApi() {
    }

    public static AccountApi getInstance() {
        return instance;
    }

    /**
     * Gives empty text rather than null when nobody is logged in or the user has no uid, so the
     * uid parameter below is always present.
     */
    public String getUserId() {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        if (user == null || user.getUid() == null) {
            return "";
        }
        return user.getUid();
    }

    /**
     * keptPass is what AccountManager stores next to the user after a success; the server sees
     * only userName and password.
     */
    public void login(Context ctx, String userName, String password, String keptPass, ICallback cb) {
        Logger.debug("AccountApi login: " + userName);
        OkHttpUtils.post().url(Constants.URL.LOGIN)
                .addParams("user_name", userName)
                .addParams("password", password)
                .build()
                .execute(new UserCallback(ctx, keptPass, cb));
    }

    /**
     * Sends an earlier token in place of the password; keptPass is stored the same way as for
     * login.
     */
    public void tokenLogin(Context ctx, String userName, String token, String keptPass, ICallback cb) {
        Logger.debug("AccountApi tokenLogin: " + userName);
        OkHttpUtils.post().url(Constants.URL.TOKEN_LOGIN)
                .addParams("user_name", userName)
                .addParams("token", token)
                .build()
                .execute(new UserCallback(ctx, keptPass, cb));
    }

    /**
     * Register passes the password itself as the kept password, so a new account is stored as if
     * it had logged in with it.
     */
    public void register(Context ctx, String userName, String password, ICallback cb) {
        Logger.debug("AccountApi register: " + userName);
        OkHttpUtils.post().url(Constants.URL.REGISTER)
                .addParams("user_name", userName)
                .addParams("password", password)
                .build()
                .execute(new UserCallback(ctx, password, cb));
    }

    public void sendCode(String phone, ICallback cb) {
        OkHttpUtils.post().url(Constants.URL.SEND_CODE)
                .addParams("phone", phone)
                .build()
                .execute(new ResultCallback(cb));
    }

    public void resetPassword(String phone, String code, String password, ICallback cb) {
        OkHttpUtils.post().url(UrlConfig.changePwdUrl)
                .addParams("phone", phone)
                .addParams("code", code)
                .addParams("password", password)
                .build()
                .execute(new ResultCallback(cb));
    }

    /**
     * When no user is logged in, uid goes out as empty text and the request is still sent.
     */
    public void bindPhone(String phone, String code, ICallback cb) {
        OkHttpUtils.post().url(UrlConfig.bindTelUrl)
                .addParams("uid", getUserId())
                .addParams("phone", phone)
                .addParams("code", code)
                .build()
                .execute(new ResultCallback(cb));
    }

    public void realName(String name, String idNumber, ICallback cb) {
        OkHttpUtils.post().url(Constants.URL.REAL_NAME)
                .addParams("uid", getUserId())
                .addParams("real_name", name)
                .addParams("id_number", idNumber)
                .build()
                .execute(new ResultCallback(cb));
    }

    private static JSONObject msgJson(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads {ret, msg, content}: ret 1 hands the answer to onSuccess, anything else reports 1
     * with the server's msg.
     */
    private static class ResultCallback extends StringCallback {
        protected final ICallback cb;

        ResultCallback(ICallback cb) {
            this.cb = cb;
        }

        @Override
        public void onResponse(String response, int id) {
            Logger.debug("AccountApi, server response: " + response);
            try {
                JSONObject json = new JSONObject(response);
                // A missing or non-numeric ret reads as 0, so only an explicit 1 counts as
                // success. For example, {ret:2,msg:"x"} gives 1 with {"msg":"x"}.
                if (json.optInt("ret", 0) == 1) {
                    onSuccess(json);
                } else {
                    cb.onFinished(1, msgJson(json.optString("msg")));
                }
            } catch (JSONException e) {
                // Text that is not JSON lands here and is reported as a network failure. So does a
                // JSONException thrown from onSuccess.
                e.printStackTrace();
                cb.onFinished(1, msgJson("网络异常"));
            }
        }

        protected void onSuccess(JSONObject json) throws JSONException {
            // A success without content still hands the callback an empty object, never null.
            JSONObject content = json.optJSONObject("content");
            cb.onFinished(0, content == null ? new JSONObject() : content);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Request failures reach the callback with the same network-error text as unreadable
            // answers.
            e.printStackTrace();
            cb.onFinished(1, msgJson("网络异常"));
        }
    }

    /**
     * A login, token login or register success: keeps the user and hands on the user JSON.
     */
    private static class UserCallback extends ResultCallback {
        private final Context ctx;
        private final String keptPass;

        UserCallback(Context ctx, String keptPass, ICallback cb) {
            super(cb);
            this.ctx = ctx;
            this.keptPass = keptPass;
        }

        @Override
        protected void onSuccess(JSONObject json) throws JSONException {
            // getJSONObject throws when content is missing. onResponse turns that into a
            // network-error failure, so no user is saved in that case.
            JSONObject content = json.getJSONObject("content");
            String uid = content.optString("uid");
            String userName = content.optString("user_name");
            String authorizeCode = content.optString("authorize_code");
            UserInfo user = new UserInfo();
            user.setUid(uid);
            user.setUserName(userName);
            user.setAuthorizeCode(authorizeCode);
            user.setStatus(content.optInt("status"));
            // Saving comes before the callback, so whatever saveUser records is already in place
            // when onFinished runs.
            AccountManager.getInstance().saveUser(ctx, user, keptPass);
            // The callback gets JSON built from uid, user name and authorize code, not the raw
            // content; status is only stored.
            cb.onFinished(0, UserInfo.buildUserJson(uid, userName, authorizeCode));
        }
    }
}
