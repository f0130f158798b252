/*
 * Plain holder for a signed-in user's ids, tokens, authorize code and status, with getters,
 * setters and a static builder for a compact JSON form. buildUserJson writes uid, user_name and
 * authorize_code and returns null if building fails, so callers must handle a null result.
 */
package com.brivovex.sdk.union.account;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {
    private String uid;
    private String userName; //用户名称
    private String nickName; //昵称
    private String sessionToken; //登录特征码
    private String accessToken;
    private String authorizeCode;
    /**
     * AccountManager stores this value with the user's row when saving.
     */
    private int status;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    /**
     * A null argument leaves its key out, since JSONObject.put with a null value removes the key.
     * Any exception while building gives a null result instead of a partial object.
     */
    public static JSONObject buildUserJson(String uid, String userName, String code){
        JSONObject user = null;
        try
        {
            user = new JSONObject();
            user.put("uid", uid);
            user.put("user_name", userName);
            user.put("authorize_code", code);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    public int getStatus() {
        return status;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Masks the access token and leaves out the session token and authorize code.
     */
    @Override
    public String toString() {
        return "{" +
                "userName: " + userName +
                ",accessToken: ***" +
                ",status: " + status +
                ",uid: " + uid +
                ",nickName: " + nickName +
                "}";
    }
}
