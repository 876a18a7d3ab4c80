package com.welnovik.heydo.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welnovik.heydo.application.log.LogManager;
import com.welnovik.heydo.tools.ServerRouter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HdApplication extends Application {

    private static HdApplication instance;

    private boolean loggedIn = false;
    /**
     * Number of activities between onStart and onStop; the app is in the foreground while it is
     * above 0.
     */
    private int startedActivities = 0;

    public static HdApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Writes a crash report and offers to send it (SendCrashActivity) before the app dies.
        LogManager.getManager(this).registerCrashHandler();
        // Every request through OkHttpUtils goes where ServerRouter sends it.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request.newBuilder().url(ServerRouter.route(request.url().toString())).build());
            }
        }).build());
        // HdJumpActivity and the image grid display through Universal Image Loader, which throws
        // until it is initialised. Its downloads go where ServerRouter sends them.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        return super.createConnection(ServerRouter.route(url), extra);
                    }
                }).build());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Whether an account is logged in during this run of the app (set after a successful login).
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isInForeground() {
        return startedActivities > 0;
    }
}
