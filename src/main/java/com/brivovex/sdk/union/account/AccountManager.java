/*
 * Keeps the signed-in user in memory and persists account rows through PersonService in its "user"
 * table. saveUser sets the in-memory current user and writes its row, and removeUser deletes a row
 * by name. loadUserBundle turns the first stored row into a Bundle of name, passwords and status.
 */
package com.brivovex.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovex.sdk.union.database.PersonService;

import java.util.List;
import java.util.Map;

public class AccountManager {
    private static AccountManager instance = new AccountManager();
    private static AccountApi helper = AccountApi.getInstance();
    /**
     * Static, so every caller shares it. Only saveUser sets it, and getCurrentUser returns null
     * before that.
     */
    private static UserInfo currentUser;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public void onActivityAttached(Activity activity) {
    }

    /**
     * When a row with this user name already exists, delete is called before insert, so the name
     * is not stored twice. A null or empty urlPath is stored as an empty string, and the current
     * time in milliseconds goes in with the row.
     */
    public void saveUser(Context context, UserInfo userInfo, String urlPath) {
        currentUser = userInfo;
        PersonService personService = new PersonService(context);
        List<Map<String,String>> personList = personService.query("user","name",userInfo.getUserName());
        if (personList.size()>0){
            personService.delete(userInfo.getUserName());
        }
        if(TextUtils.isEmpty(urlPath))
            urlPath = "";
        personService.insert(userInfo.getUserName(),userInfo.getAuthorizeCode(),
                userInfo.getStatus(),System.currentTimeMillis(),urlPath);
    }

    public void removeUser(Activity activity, String user_name) {
        PersonService personService = new PersonService(activity);
        personService.delete(user_name);
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Uses only the first row that query returns, and returns null when the table is empty. The
     * name, pass, normalPass and status columns must be present, because each is converted with
     * toString. An empty pass becomes null, and status 0 is replaced with 17: a stored "0" yields
     * 17 while "3" stays 3.
     */
    public Bundle loadUserBundle(Context context) {
        PersonService service = new PersonService(context);
        List<Map<String, String>> userList = service.query("user",null,null);
        if (userList.size() <= 0){
            return null;
        }
        //本地库中登录信息
        String userName = userList.get(0).get("name").toString();
        String password = userList.get(0).get("pass").toString();
        String normalPass = userList.get(0).get("normalPass").toString();
        int status = Integer.valueOf(userList.get(0).get("status").toString());
        if (TextUtils.isEmpty(password)) {
            password = null;
        }

        if (status == 0) {
            status = 17;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_name", userName);
        bundle.putString("password", password);
        bundle.putString("normalPass", normalPass);
        bundle.putInt("status", status);
        return bundle;

    }

}
