/*
 * Shows the likes received by the logged-in account as a list. onCreate shows a cancelable
 * progress dialog and hands the account token to a background task, which posts to the API. That
 * task sends the raw response text to a handler under message code 0x9e. The handler parses the
 * response into LikeRecord items, sorts them newest first and installs a new list adapter. When
 * the list is empty or could not be parsed, it dismisses the progress dialog and may show a "no
 * likes" dialog.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.ActivityLikeAdapter;
import com.welnovik.heydo.profile.LikeRecord;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLike extends HdBaseTitleActivity {
    private ListView listView;
    /**
     * A Handler built without a Looper uses the looper of the thread creating the activity, so
     * handleMessage and its view updates run on that thread rather than on the worker.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0x9e:
                    String result = (String) msg.obj;
                    List<LikeRecord> likeRecords = parseLikes(result);
                    // parseLikes returns null for malformed JSON, so a bad response and an empty
                    // info array both end in the else branch.
                    if (null != likeRecords && likeRecords.size() > 0) {
                        Collections.sort(likeRecords, new TimeComparator());
                        dismissProgressDialog();
                        adapter = new ActivityLikeAdapter(ActivityLike.this, likeRecords);
                        listView.setAdapter(adapter);
                    } else {
                        dismissProgressDialog();
                        // The dialog is shown only while resumed is set, so a reply that arrives
                        // while the activity is not resumed just dismisses the progress dialog.
                        if (resumed) {
                            dialog.setDialogTitle(getString(R.string.NoFriendsPointYou)).setChooseVisible(true).show();
                        }
                    }
                    break;
            }
        };
    };

    ViewDialogRegister dialog;
    ActivityLikeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dark_act_like);
        title = getString(R.string.aboutLawLike);
        super.onCreate(savedInstanceState);
        String token = AccountManager.getInstance(this).getToken();
        this.listView = (ListView) findViewById(R.id.like_listView);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        // The progress dialog is shown before the request starts, so each result branch of the
        // handler can dismiss it.
        showCancelableProgressDialog();
        loadLikes(token);
    }

    private void loadLikes(final String token) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("act", "act_myzan_list"));
                params.add(new BasicNameValuePair("token", token));
                String result = NetworkUtils.post("http://www.vendor.example/api2.php", params);
                // The response string travels as msg.obj and is cast back to String in
                // handleMessage.
                handler.obtainMessage(0x9e, result).sendToTarget();
            }
        });
    }

    private List<LikeRecord> parseLikes(String result) {
        List<LikeRecord> datas = new ArrayList<LikeRecord>();
        try {
            // A missing "info" key, a non-array value or any item missing time or user_name throws
            // JSONException. That drops the whole list rather than returning only the items read
            // so far.
            JSONObject json = new JSONObject(result);
            JSONArray jarray = json.getJSONArray("info");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject arrayLikes = jarray.getJSONObject(i);
                Long pointtime = arrayLikes.getLong("time");
                String user_name = arrayLikes.getString("user_name");
                LikeRecord likeRecord = new LikeRecord(user_name, pointtime);
                datas.add(likeRecord);
            }

        } catch (JSONException e) {
            datas = null;
            e.printStackTrace();
        }
        return datas;
    }

    @Override
    protected void onBackKeyPressed() {
        super.onBackKeyPressed();
        dismissProgressDialog();
    }

    // Orders records newest first.
    private class TimeComparator implements Comparator {
        /**
         * Unchecked casts: the list must hold only LikeRecord objects.
         */
        public int compare(Object o1, Object o2) {
            LikeRecord r1 = (LikeRecord) o1;
            LikeRecord r2 = (LikeRecord) o2;
            // Times are compared directly rather than subtracted, so large long values cannot
            // overflow an int result. With times 100 and 200, compare returns 1, so the record
            // with time 200 sorts ahead.
            return r1.getTime() > r2.getTime() ? -1 : (r1.getTime() < r2.getTime() ? 1 : 0);
        }
    }
}
