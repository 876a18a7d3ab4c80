package com.welnovik.heydo.tools;

import android.content.Context;

import com.network.http.request.HttpClientHelper;
import com.network.http.request.callback.ResponseCallback;
import net.HttpCall;

public class ApiRequests {

    //添加好友
    public static void addFriend(Context context, String phoneName) {
        HttpClientHelper.newRequest()
                .url("http://www.vendor.example/api2.php")
                .addParam("act", "add_friend")
                .addParam("friend_name", phoneName)  //要添加的好友
                .addParam("token", AccountManager.getInstance(context).getToken())
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpCall call, Exception e, int id) {
                        call.cancel();
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                    }
                });
    }

    //删除好友
    public static void deleteFriend(Context context, String phoneName) {
        HttpClientHelper.newRequest()
                .url("http://www.vendor.example/api2.php")
                .addParam("act", "del_friend")
                .addParam("friend_name", phoneName)  //要删除的好友
                .addParam("token", AccountManager.getInstance(context).getToken())
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpCall call, Exception e, int id) {
                        call.cancel();
                    }

                    @Override
                    public void onSuccess(String response, int id) {
                    }
                });
    }


    //手表绑定接口
    public static void saveQrcode(Context context) {

        CacheStore mCache = CacheStore.getInstance(context);
        HttpClientHelper.newRequest()
                .url("http://www.vendor.example/api2.php")
                .addParam("act", "qrcode_save")
                .addParam("username", AccountManager.getInstance(context).getUsername())   //用户名
                .addParam("qrcode", CommonUtils.removeColons(mCache.getString("BleMac")))
                .addParam("ertong", "" + mCache.getInt("device_type"))
                .build()
                .execute(new ResponseCallback() {

                    @Override
                    public void onFailure(HttpCall call, Exception e, int i) {
                        call.cancel();
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                    }
                });
    }

    //上传饮水目标量
    public static void postWaterGoal(Context context,int  goal) {
        HttpClientHelper.newRequest()
                .url("http://www.vendor.example/api2.php")
                .addParam("act", "act_water_goal")
                .addParam("token", AccountManager.getInstance(context).getToken())
                .addParam("water_goal", ""+goal)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onFailure(HttpCall call, Exception e, int i) {

                        call.cancel();
                    }

                    @Override
                    public void onSuccess(String response, int i) {
                    }
                });
    }


}
