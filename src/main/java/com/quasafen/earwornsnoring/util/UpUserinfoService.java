/*
 * Sends a user's profile to the server as a POST form through MyHttpAsyncTask and reports the
 * outcome as an integer through UpUserinfoCallBack. On success, the user the server returns is
 * copied into the given SharedPreferences and the login flag is set before the callback receives
 * 1. upUserinfo itself returns nothing, so callers learn the result only from the callback, which
 * runs from the task's result handler.
 */
package com.quasafen.earwornsnoring.util;

import android.content.SharedPreferences;

import com.quasafen.earwornsnoring.entity.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更新用户信息类
 *
 */
public class UpUserinfoService {

    /**
     * Must not be null, because every branch of the result handler calls it, including the error
     * branch.
     */
    private UpUserinfoCallBack callback;

    public UpUserinfoService(UpUserinfoCallBack callback) {
        this.callback = callback;
    }

    // 更新用户信息
    public void upUserinfo(final User user, String deviceuuid, final SharedPreferences share) {
        // The form always carries clientType 1 plus the profile fields. Fields that are not
        // strings are turned into text by appending an empty string, so a height value of 170 is
        // sent as "170".
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        List<Header> headers = new ArrayList<Header>();
        list.add(new BasicNameValuePair("clientType", "1"));
        list.add(new BasicNameValuePair("nickname", user.getNickname()));
        list.add(new BasicNameValuePair("height", user.getHeight() + ""));
        list.add(new BasicNameValuePair("weight", user.getWeight() + ""));
        list.add(new BasicNameValuePair("gender", user.getGender() + ""));
        list.add(new BasicNameValuePair("age", user.getAge() + ""));
        list.add(new BasicNameValuePair("deviceuuid", deviceuuid));
        list.add(new BasicNameValuePair("phone", user.getPhone()));
        // The login key is sent as a "key" request header, not as a form field.
        headers.add(new BasicHeader("key", user.getLoginKey()));
        MyHttpAsyncTask task = new MyHttpAsyncTask(list, headers, null, Constants.METHOD_POST,
                new MyHttpAsyncTask.AsyncTaskHttpCallBack() {

                    @Override
                    public void CallBackResult(String result) {
                        try {
                            // A bare body of "3" or "4" is passed straight on as that code and is
                            // not parsed as JSON.
                            if ("3".equals(result)) {
                                callback.userinfoCallBack(3);
                            } else if ("4".equals(result)) {
                                callback.userinfoCallBack(4);
                            } else {
                                System.out.println(result);
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic User parameter, so Gson builds
                                // the nested result as a User and not as a map.
                                HttpResults<User> httpResults = gson.fromJson(result,
                                        new TypeToken<HttpResults<User>>() {
                                        }.getType());
                                if (httpResults.getRecode() == 1) {
                                    SharedPreferences.Editor edit = share.edit();
                                    // This local user is the server's copy and shadows the method
                                    // argument, so the stored preferences reflect what the server
                                    // returned.
                                    User user = httpResults.getResult();
                                    edit.putString("user_mail", user.getEmail());
                                    edit.putString("key", user.getLoginKey());
                                    edit.putString("user_name", user.getNickname());
                                    edit.putString("brithday", user.getBirthDate());
                                    edit.putString("height", user.getHeight() + "");
                                    edit.putString("weight", user.getWeight() + "");
                                    edit.putString("walk", user.getStride() + "");
                                    // Gender is stored as a text flag: "0" becomes "false", and
                                    // any other value, including null, becomes "true".
                                    if ("0".equals(user.getGender())) {
                                        edit.putString("sex", "false");
                                    } else {
                                        edit.putString("sex", "true");
                                    }
                                    edit.putBoolean("user_login", true);
                                    // commit writes synchronously, so the preferences are saved
                                    // before the callback reports 1.
                                    edit.commit();
                                    callback.userinfoCallBack(1);
                                } else {
                                    callback.userinfoCallBack(httpResults.getRecode());
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in this handler reaches the callback as -1, including
                            // malformed JSON or a null parse result, which fails at getRecode.
                            callback.userinfoCallBack(-1);
                        }
                    }
                });
        task.execute("http://api.cloud.example:8089/cloudService/infc/user/upuserinfo");
    }

    public interface UpUserinfoCallBack {
        void userinfoCallBack(int recode);
    }

}
