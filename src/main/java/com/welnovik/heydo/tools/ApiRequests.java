/*
 * Sends POST requests to a single form endpoint, and the act parameter picks the operation each
 * time. The friend and water-goal calls send the token from AccountManager, while the binding call
 * sends the user name plus values read from CacheStore. Each request runs asynchronously through
 * OkHttpUtils. An error only cancels the call and a response body is dropped, so callers get
 * neither a result nor a failure signal.
 */
package com.welnovik.heydo.tools;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

public class ApiRequests {

    //添加好友
    public static void addFriend(Context context, String phoneName) {
        // Parameters go out as form fields, and the token is read when this method runs, so the
        // request carries whatever token AccountManager holds at that moment.
        OkHttpUtils.post()
                .url("http://www.vendor.example/api2.php")
                .addParams("act", "add_friend")
                .addParams("friend_name", phoneName)  //要添加的好友
                .addParams("token", AccountManager.getInstance(context).getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Cancels the failed call; nothing is passed back to the caller.
                        call.cancel();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    //删除好友
    public static void deleteFriend(Context context, String phoneName) {
        OkHttpUtils.post()
                .url("http://www.vendor.example/api2.php")
                .addParams("act", "del_friend")
                .addParams("friend_name", phoneName)  //要删除的好友
                .addParams("token", AccountManager.getInstance(context).getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        call.cancel();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }


    //手表绑定接口
    public static void saveQrcode(Context context) {

        // The qrcode and ertong values come from the cache under the BleMac and device_type keys,
        // so both must be stored before this is called.
        CacheStore mCache = CacheStore.getInstance(context);
        OkHttpUtils.post()
                .url("http://www.vendor.example/api2.php")
                .addParams("act", "qrcode_save")
                .addParams("username", AccountManager.getInstance(context).getUserName())   //用户名
                .addParams("qrcode", CommonUtils.removeColons(mCache.getString("BleMac")))
                .addParams("ertong", "" + mCache.getInt("device_type"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        call.cancel();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                    }
                });
    }

    //上传饮水目标量
    public static void postWaterGoal(Context context,int  goal) {
        // The goal is sent as decimal text with no range check here, so zero or negative values go
        // out as given.
        OkHttpUtils.post()
                .url("http://www.vendor.example/api2.php")
                .addParams("act", "act_water_goal")
                .addParams("token", AccountManager.getInstance(context).getToken())
                .addParams("water_goal", ""+goal)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                        call.cancel();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                    }
                });
    }


}
