package com.welnovik.heydo.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityChat;
import com.welnovik.heydo.contact.BitmapCallback;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.service.XmppService;

import java.util.HashMap;
import java.util.List;

public class NotificationHelper {
    private static final String TAG = "NotificationManager";
    private static final int NOTIFICATION_ID = 1;

    private Context context;
    private NotificationManager notificationManager;

    private XmppService.XmppBinder xmppBinder;
    private String otherUser;
    private XmppVcard otherVcard;
    private String otherName;
    private String ownerName;
    private String ownJid;
    private XmppVcard ownerVcard;

    public NotificationHelper(Context context, XmppService.XmppBinder xmppBinder
            , NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
        this.context = context;
        this.xmppBinder = xmppBinder;
        ownerVcard = null;
        otherVcard = null;
        otherUser = null;
        ownerName = null;
        otherName = null;
    }

    public void cancelNotification() {
        this.notificationManager.cancel(NOTIFICATION_ID);
    }

    public void update() {
        Cursor myCursor = null;
        try {
            ownJid = AccountManager.getInstance(this.context).getJid();
            String selection = "a0101 = '" + ownJid
                    + "' and a0105 > 0 "
                    + " and a0104= "+ Table01Contract.MessageType.CHAT_RECORD.getCode();
            Log.d(TAG, "更新通知栏---查询语句="+ selection);
            List<HashMap<String, String>> resutl = DatabaseManager.getInstance(this.context)
                    .query("a01", new String[]{"_id", "a0102", "a0103", "a0105", "a0106"}
                                    , selection, null, "a0106 DESC"
                    );
            if (resutl.size() > 0) {
                String from = resutl.get(0).get("a0102").replaceAll("/.+$","");
                long time  = System.currentTimeMillis();
                try {
                    time = Long.parseLong(resutl.get(0).get("a0106"));
                } catch (NumberFormatException e) {
                    // 解析失败时使用当前时间
                }
                showNotification(from, resutl.get(0).get("a0103"), time);
            }
        } catch (Exception e) {
            Logger.getInstance().errorWithThrowable(e, "update notification failed");
        } finally {
            if (myCursor != null) {
                myCursor.close();
                myCursor = null;
            }
        }
    }

    @SuppressLint("NewApi")
    private void showNotification(final String from, final String body, final long time) {
        final Notification.Builder builder;
        builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        // the sound switch of the general settings (ActivityNormal), on while unset
        if (CacheStore.getInstance(context).getBooleanOrDefault("istipSound", true)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        String fromWithoutSource = JidUtils.removeResourceSuffix(from);
        if (fromWithoutSource.equals(otherUser)) {
            if (otherVcard == null) {
                loadVcard(from);
            }
        } else if (fromWithoutSource.equals(ownJid)) {
            if (ownerVcard == null) {
                loadVcard(ownJid);
            }
        } else {
            otherUser = fromWithoutSource;
            loadVcard(from);
        }

        builder.setContentText(body);
        if (ownJid.equals(JidUtils.removeResourceSuffix(from))) {
            if (ownerName != null) {
                builder.setTicker(ownerName);
                builder.setContentTitle(ownerName);
            }
            ImageLoader.load(ownJid, new BitmapCallback() {

                @Override
                public void onBitmapLoaded(String jid, Bitmap bitmap) {
                    attachAvatar(builder, bitmap);
                }
            });
        } else {
            if (otherName != null) {
                builder.setTicker(otherName);
                builder.setContentTitle(otherName);
            }
            ImageLoader.load(otherUser, new BitmapCallback() {

                @Override
                public void onBitmapLoaded(String jid, Bitmap bitmap) {
                    attachAvatar(builder, bitmap);
                }
            });
        }

        postNotification(builder.getNotification());

    }

    private void attachAvatar(final Notification.Builder builder, final Bitmap avatar) {
        if (avatar == null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
            postNotification(builder.getNotification());
        } else {
            Resources res = this.context.getResources();
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            height = height - 32;
            int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            final int imageHeight = height;
            builder.setLargeIcon(BitmapUtils.toRoundCorner(avatar, 6.0F, width - 32, imageHeight));
            postNotification(builder.getNotification());
        }
    }

    private void postNotification(Notification notification) {
        if (otherUser != null) {
            Intent backIntent = new Intent(context, ActivityChat.class);
            backIntent.putExtra("from", TAG);
            backIntent.putExtra("user", otherUser);
            if (otherName != null) {
                backIntent.putExtra("showName", otherName);
            } else {
                backIntent.putExtra("showName", JidUtils.removeServerPart(otherUser));
            }
            notification.contentIntent = PendingIntent.getActivity(context, 0, backIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(NOTIFICATION_ID, notification);

            Log.d(TAG, "更新通知栏-----------------------");
            Log.d(TAG, "mOther---" +  otherName);
            Log.d(TAG, "mOwner---" + ownerName);
            Log.d(TAG, "mOtherUser---" + otherUser);
        }
    }

    private void loadVcard(String from) {
        try {
            XmppVcard vcard = new XmppVcard(xmppBinder.getService());
            if (ownJid.equals(JidUtils.removeResourceSuffix(from))) {
                vcard.loadCurrentProfile(xmppBinder.getConnection());
            } else {
                vcard.loadProfile(xmppBinder.getConnection(), from);
            }
            String name = vcard.getDisplayName();
            if (JidUtils.removeResourceSuffix(from).equals(ownJid)) {
                ownerVcard = vcard;
                ownerName = JidUtils.removeServerPart(name);
                Log.d(TAG,"loadVcard ---mOwner---" + ownerName);
            } else {
                otherVcard = vcard;
                otherName = JidUtils.removeServerPart(name);
            }
        } catch (Exception e) {
            return;
        }
    }

}
