/*
 * Map screen that shows places stored in CacheStore as markers, together with the device's own
 * position. onCreate sets zoom 14, draws one marker per cached entry through showSavedMarkers, and
 * starts a LocationClient whose fixes reach LocationReceiver. Each marker's z-index is its cache
 * index plus two, which the click listener subtracts to find the address and time text for its
 * pop-up. Lifecycle callbacks forward pause, resume and destroy to the MapView. onDestroy also
 * stops location updates and recycles the marker bitmaps.
 */
package com.welnovik.heydo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

public class ActivitySeekCup extends HdBaseTitleActivity {
    public static final String TAG = "ActivitySeekCup";

    //定位相关变量
    LocationClient locationClient;
    /**
     * Created with the activity and registered with locationClient in onCreate.
     */
    public LocationReceiver locationListener = new LocationReceiver();
    /**
     * Stays true until the first accepted fix has moved the map to the user's position.
     */
    boolean firstLocate = true;

    //地图相关变量
    private MapView mapView;
    private BaiduMap baiduMap;
    private InfoWindow infoWindow;

    //定于Marker需要的资源
    BitmapDescriptor positionIcon = BitmapDescriptorFactory.fromResource(R.mipmap.position_btn_n);
    BitmapDescriptor markerIconB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
    BitmapDescriptor markerIconC = BitmapDescriptorFactory.fromResource(R.drawable.icon_markc);
    BitmapDescriptor markerIconD = BitmapDescriptorFactory.fromResource(R.drawable.icon_markd);
    BitmapDescriptor codingIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    BitmapDescriptor groundOverlayIcon = BitmapDescriptorFactory.fromResource(R.drawable.ground_overlay);

    /**
     * Assigned inside showSavedMarkers, which onCreate calls before registering the marker click
     * listener that reads it.
     */
    private CacheStore storage;

    private ViewDialogRegister registerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dark_act_seek_cup);
        title = getString(R.string.seekCup);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);

        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);

        // 地图初始化
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        //设置默认视野缩放显示
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        // The zoom is set before markers are added, so later recentring keeps this zoom level.
        baiduMap.setMapStatus(msu);
        //获取保存的地址
        showSavedMarkers();

        //点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The button is never added to the layout; it only serves as a view to render into
                // a bitmap for the InfoWindow.
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.mipmap.positiong_pop_bg_address_n);
                button.setTextColor(Color.WHITE);
                button.setTextSize(12);
                button.setPadding(8, 8, 8, 16);
                // Reverses the zIndex(i + 2) given when markers were created. For example, a
                // marker with z-index 2 reads "avoidLostAddress0" and "avoicLostTime0".
                int ii = marker.getZIndex() - 2;
                Log.d(TAG, storage.getString("avoidLostAddress" + ii) + "\n" + storage.getString("avoicLostTime" + ii));
                button.setText(storage.getString("avoidLostAddress" + ii) + "\n" + storage.getString("avoicLostTime" + ii));
                // Hides any earlier pop-up, so at most one is open at a time.
                baiduMap.hideInfoWindow();
                // The pop-up is anchored at the marker position with a y offset of -70.
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), marker.getPosition(), -70, null);
                baiduMap.showInfoWindow(mInfoWindow);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        //定位初始化
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        //注册定位监听器
        locationClient.registerLocationListener(locationListener);
        //设置定位选项
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//是否打开GPS
        // bd09ll is the coordinate system the Baidu map uses, so fixes line up with the map.
        option.setCoorType("bd09ll");//设置定位结果类型
        // Requests a fix every 1000 ms; polling continues until LocationReceiver accepts a fix and
        // stops the client.
        option.setScanSpan(1000);//设置定位频率
        //把定位选项设置给定位客户端
        locationClient.setLocOption(option);
        // Fixes arrive later and asynchronously through locationListener.
        locationClient.start();


    }

    //设置Marker从缓存中拿到数据，从缓存中拿到length和lat
    //根据length和lat创建多个Marker
    public void showSavedMarkers() {
        // A new CacheStore is made on every call, including each resetOverlay.
        storage = new CacheStore(getApplicationContext());
        int length = storage.getInt("avoidLostLength");
        MarkerOptions markerOption;
        // Without a network, a dialog is shown and no markers are drawn, even when entries are
        // cached.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A count below 1 means nothing is stored, so the user gets a tip dialog instead.
            if (length < 1) {
                registerDialog.setDialogTitle(getString(R.string.str_seekcup_bind_tip)).setChooseVisible(true).show();
            } else {
                for (int i = 0; i < length; i++) {
                    Log.d(TAG, "i:" + i + " lat:" + storage.getString("avoidLostLat" + i) + " lng:" + storage.getString("avoidLostLng" + i));

                    // Coordinates are stored as strings and parsed with Double.parseDouble; a null
                    // or non-numeric value throws and ends the loop.
                    LatLng latLng = new LatLng(Double.parseDouble(storage.getString("avoidLostLat" + i)), Double.parseDouble(storage.getString("avoidLostLng" + i)));

                    // The z-index carries the cache index (offset by 2) that the click listener
                    // later uses to look up the text.
                    markerOption = new MarkerOptions().position(latLng).icon(positionIcon).zIndex(i + 2);
                    markerOption.animateType(MarkerOptions.MarkerAnimateType.drop);
                    baiduMap.addOverlay(markerOption);
                    //移动到中心
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                    // The map is recentred for each marker, so after the loop it is centred on the
                    // last one (index 2 when the count is 3).
                    baiduMap.setMapStatus(u);
                }
            }
        } else {
            registerDialog.setDialogTitle(getString(R.string.str_error_nonetwork)).setChooseVisible(true).show();
        }
    }

    public void clearOverlay(View view) {
        // BaiduMap.clear removes all overlays, including every saved marker.
        baiduMap.clear();
    }

    public void resetOverlay(View view) {
        // The View argument is unused by clearOverlay, so null is passed.
        clearOverlay(null);
        showSavedMarkers();
    }


    //定位事件监听类
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null || mapView == null)
                return;
            int locType = bdLocation.getLocType();
            // Only GPS, network and offline fixes are accepted; any other type is ignored and
            // polling continues.
            if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                    && locType != BDLocation.TypeOffLineLocation)
                return;
            // Stopped after the first fix; null or failed locations return earlier, so the client
            // keeps running until a valid one arrives.
            locationClient.stop();
            try {
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())//设置定位精度范围
                        .direction(100)//设置行进方向
                        .latitude(bdLocation.getLatitude())//设置定位经纬度
                        .longitude(bdLocation.getLongitude())
                        .build();
                baiduMap.setMyLocationData(locationData);

                //首次定位时把地图移到当前位置
                if (firstLocate) {
                    firstLocate = false;
                    LatLng position = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    Log.d(TAG, "lat:" + bdLocation.getLatitude() + " long:" + bdLocation.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(position);
                    baiduMap.animateMapStatus(u);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }


    @Override
    protected void onPause() {
        //activity暂停时暂停MapView
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        //activity重绘时重绘地图
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        locationClient.stop();
        //activity销毁时销毁地图
        mapView.onDestroy();
        super.onDestroy();
        //回收BitmapDescriptor资源
        positionIcon.recycle();
        markerIconB.recycle();
        markerIconC.recycle();
        markerIconD.recycle();
        codingIcon.recycle();
        groundOverlayIcon.recycle();
    }
}
