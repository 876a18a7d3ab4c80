// Stand-in for Umeng share (com.umeng.socialize), not the real library: there is no share host, so
// share() checks the request, reports onStart and then onResult (or onError) on the main thread,
// and keeps the last successful request in getLastShared() to show what was shared.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private static volatile ShareAction lastShared;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final Throwable error;
        if (platform == null) {
            error = new IllegalArgumentException("no share platform");
        } else if (media == null || media.asBitmap() == null) {
            error = new IllegalArgumentException("no image to share");
        } else {
            error = null;
            lastShared = this;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onStart(platform);
                if (error == null) {
                    callback.onResult(platform);
                } else {
                    callback.onError(platform, error);
                }
            }
        });
    }

    /** Stand-in only: the last request that was shared, or null. */
    public static ShareAction getLastShared() {
        return lastShared;
    }



}
