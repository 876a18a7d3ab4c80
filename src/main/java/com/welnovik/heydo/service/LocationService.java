/*
 * Takes device location fixes and stores the latest latitude and longitude in CacheStore under lat
 * and lng. onCreate starts a location client and registers a receiver for two actions. Each
 * broadcast restarts the client, and the avoid-lost action also arms a flag. The listener stops
 * the client after a fix, so each start stores one reading. When the flag is armed, that reading
 * also goes into a three-entry history with address and time.
 */
package com.welnovik.heydo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.welnovik.heydo.tools.CacheStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocationService extends Service {

    public static final String TAG = "LocationService";


    private LocationClient locationClient;
    String latitude;
    String longitude;
    CacheStore prefs;
    /**
     * Armed by the avoid-lost broadcast and cleared after the next fix is handled, so each
     * broadcast adds at most one history entry.
     */
    boolean avoidLostEnabled = false;

    public interface LocationCallback {
        void onLocation(BDLocation location);
    }


    /**
     * Hands bound clients the service object itself, which works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    LocalBinder binder = new LocalBinder();

    /**
     * Either action creates the client if none exists or restarts it if the listener stopped it;
     * only the avoid-lost action also arms recording of the next fix.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "LocactionBroadcaseReceiver广播！");
            if (locationClient == null) {
                startLocationClient();
            } else {
                if (!locationClient.isStarted()) {
                    locationClient.start();
                }
            }

            if (intent.getAction().equals("notify:avoid:lost:location:start")) {
                Log.d(TAG, "仿丢失功能广播！");
                avoidLostEnabled = true;
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new CacheStore(this);
        startLocationClient();

        IntentFilter intentFilter = new IntentFilter("notify:location:start");
        intentFilter.addAction("notify:avoid:lost:location:start");
        registerReceiver(receiver, intentFilter);
    }


    /**
     * Builds a new client on each call, with GPS on, addresses requested, a 1000 ms scan interval,
     * high-accuracy mode and bd09ll coordinates. It then registers a fresh listener and starts.
     * Because the listener stops the client after a fix, the interval does not yield a steady
     * stream of readings.
     */
    private void startLocationClient() {
        locationClient = new LocationClient(getApplicationContext());
        // 设置定位条件
        LocationClientOption option = new LocationClientOption();
        // 是否打开GPS
        option.setOpenGps(true);
        // 设置需要地址信息
        option.setIsNeedAddress(true);
        // 设置定位间隔为1秒
        option.setScanSpan(1000);
        // 设置高accuracy，低功耗，仅设备
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置坐标类型
        option.setCoorType("bd09ll");

        // 注册监听函数
        LocationResultListener listener = new LocationResultListener();
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(listener);

        // 启动定位
        locationClient.start();
    }


    /**
     * Requires the client created in onCreate; it restarts that same client and its listener.
     */
    public void restartLocation() {
        locationClient.start();
    }

    private class LocationResultListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());

            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                // 运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());
            List<Poi> list = location.getPoiList();
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }
            // Doubles become text by concatenation, so stored lat/lng are decimal strings;
            // stopping the client here makes each start deliver a single fix.
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
            Log.d(TAG, "定位信息：lng:" + longitude + " lat:" + latitude + "  locCode：" + location.getLocType());
            locationClient.stop();
            prefs.putString("lat", latitude);
            prefs.putString("lng", longitude);
            // History keeps up to three entries at indices 0 to 2 of avoidLostLat, avoidLostLng,
            // avoidLostAddress and avoicLostTime, with avoidLostLength counting them. Below three,
            // the fix is written at the current count and the count rises, e.g. count 1 writes
            // index 1 and stores 2. At three, entries 1 and 2 are copied down to 0 and 1 and the
            // newest goes to index 2. The count stays 3, so the oldest entry is dropped.
            if (avoidLostEnabled) {
                int avoidLostLength = prefs.getInt("avoidLostLength");
                Date date = new Date();
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Address address = location.getAddress();
                int nextLength;
                if (avoidLostLength < 3) {
                    nextLength = avoidLostLength + 1;
                } else {
                    nextLength = avoidLostLength;
                    avoidLostLength = 2;
                    for (int i = 0; i < 2; i++)
                        for (String key : new String[]{"avoidLostLat", "avoidLostLng", "avoidLostAddress", "avoicLostTime"})
                            prefs.putString(key + i, prefs.getString(key + (i + 1)));
                }

                Log.i(TAG, "getProvince = " + location.getProvince()+location.getBuildingName());
                Log.d(TAG, "防丢失处理 lat:" + latitude + " lng:" + longitude + " 地址：" + address.province + address.city + address.district + address.street + address.streetNumber + "\n 时间：" + sdf.format(date));
                if (latitude != null) {
                    prefs.putString("avoidLostLat" + avoidLostLength, latitude);
                    prefs.putString("avoidLostLng" + avoidLostLength, longitude);
                    prefs.putString("avoidLostAddress" + avoidLostLength, address.province + address.city + address.district + address.street + address.streetNumber);
                    // Province and city are kept only for the latest recorded fix, not per history
                    // entry.
                    prefs.putString("avoidLostAdrProvice", address.province);
                    prefs.putString("avoidLostAdrCity", address.city);
                    prefs.putString("avoicLostTime" + avoidLostLength, sdf.format(date));
                    prefs.putInt("avoidLostLength", nextLength);
                }
                avoidLostEnabled = false;
            }
        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {

        }

    }


    /**
     * Stops the client and removes the receiver registered in onCreate, so no broadcast restarts
     * location after the service is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        locationClient.stop();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
