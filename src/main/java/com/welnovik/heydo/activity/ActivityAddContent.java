/*
 * Lets the user find other accounts to add as friends, either by a name search or from a list of
 * nearby users, and opens the contact detail screen for the one chosen. onCreate wires the search
 * bar to searchUser and list taps to the detail screen, then calls loadNearbyUsers, which either
 * reuses the list already loaded or posts the stored coordinates to the server. The nearby reply
 * is parsed into the shared nearbyUsers list and shown at once. Each entry is then enriched from
 * its XMPP vCard on a background thread, and the handler redraws the list when that pass ends.
 * Pending HTTP calls are tagged with the activity and cancelled in onDestroy.
 */
package com.welnovik.heydo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Call;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.FriendChatAdapter;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.profile.NearbyUser;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.SearchBarHelper;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddContent extends HdBaseTitleActivity {
    String userName;
    CacheStore settings;

    /**
     * Shared by the UI thread and the vCard pass in fetchUserDetails: parseNearbyResult refills
     * it, the background runnable edits its entries in place, and the handler hands it to the
     * adapter again.
     */
    List<NearbyUser> nearbyUsers = new ArrayList<>();

    /**
     * Runs on the thread that created the activity, so the background vCard pass posts its
     * completion message here instead of touching the adapter itself.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Const.MSG_LOAG_USEREXTERNAL_FIN: // 更新联系人展示列表
                    nearAdapter.setItems(ActivityAddContent.this.nearbyUsers);
                    break;

            }
        }
    };

    @BindView(R.id.add_friend_near)
    ListView addFriendNear;

    @BindView(R.id.add_friend_near_no)
    TextView addFriendNearNo;

    ViewDialogRegister tipDialog;

    FriendChatAdapter nearAdapter;


    @BindView(R.id.add_friend_not_found)
    TextView addFriendNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.new_add_friend_title);
        setContentView(R.layout.dark_act_add_content);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // A search shows a cancelable progress dialog first; the HTTP callbacks in searchUser
        // dismiss it on both success and error.
        new SearchBarHelper(findViewById(R.id.addContent),this).setListener(new SearchBarHelper.OnSearchListener() {
            @Override
            public void onSearch(String queryWord) {
                ActivityAddContent.this.showCancelableProgressDialog();
                searchUser(queryWord);
            }

            @Override
            public void onClear() {

            }
        });

        userName = AccountManager.getInstance(this).getUserName();
        tipDialog = new ViewDialogRegister(this, R.style.MyDialog);
        settings = CacheStore.getInstance(this);
        nearAdapter = new FriendChatAdapter(this);

        addFriendNear.setAdapter(nearAdapter);

        addFriendNear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the XMPP address by appending "@" and the server name to the row's
                // username, and tags the launch with "from" set to "MainActivity".
                Intent intent = new Intent(ActivityAddContent.this, ActivityContactDetail.class);
                intent.putExtra("user",
                        ((NearbyUser) nearAdapter.getItem(position)).getUsername() + "@"
                                + XmppManager.getServerName());

                intent.putExtra("from", "MainActivity");
                startActivity(intent);
            }
        });

        loadNearbyUsers();
    }

    /**
     * Posts act=userlist with the query and a 0 to 20 range. A transport error shows the not-found
     * label, while any reply goes to handleSearchResult.
     */
    private void searchUser(String queryWord) {
        OkHttpUtils.post().url("http://api.drinkapp.example/api2.php").tag(this).addParams("act", "userlist").addParams("user_name", queryWord).addParams("limit1", "0").addParams("limit2", "20").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception error, int id) {
                dismissProgressDialog();
                addFriendNotFound.setVisibility(View.VISIBLE);
                call.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissProgressDialog();
                handleSearchResult(response);
            }
        });
    }

    /**
     * Only the first match is opened, as user_name@server, and an empty msg array shows the
     * not-found label instead. A result other than "success" changes no view. Any parse failure,
     * such as a missing key, is logged and also shows the not-found label.
     */
    private void handleSearchResult(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getString("result").equals("success")) {
                JSONArray msgsArray = obj.getJSONArray("msg");
                if (msgsArray != null && msgsArray.length() > 0) {
                    addFriendNotFound.setVisibility(View.GONE);
                    Intent intent = new Intent(this, ActivityContactDetail.class);
                    intent.putExtra("user",
                            msgsArray.getJSONObject(0).getString("user_name") + "@"
                                    + XmppManager.getServerName());
                    startActivity(intent);
                } else {
                    addFriendNotFound.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {

            Log.i("addcontent", "Exception = " + e.toString());
            dismissProgressDialog();
            addFriendNotFound.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The request is skipped when nearbyUsers already holds entries, so data already loaded is
     * reused. A stored longitude of "0" or "1" is treated as having no location fix: a tip dialog
     * is shown and a location-start broadcast is sent instead of querying.
     */
    private void loadNearbyUsers() {
        if (nearbyUsers.size() < 1) {

            String lng = settings.getString("lng");
            String lat = settings.getString("lat");

            if (lng.equals("0") || lng.equals("1")) {

                tipDialog
                        .setDialogTitle(getString(R.string.str_loc_fail_tip_res))
                        .setChooseVisible(true).show();

                sendBroadcast(new Intent("notify:location:start"));
            } else {
                showCancelableProgressDialog();
                Log.i("addcontnet", "getNearInfo ------->");
                requestNearbyUsers(lat, lng);
            }

        } else {
            nearAdapter.setItems(nearbyUsers);
        }
    }

    private void requestNearbyUsers(final String latitude, final String longitude) {

        // Asks the server for up to 30 users near the given point, sent with the current account
        // name. On error the call is cancelled and the empty-state label is shown.
        OkHttpUtils.post().url("http://api.drinkapp.example/api2.php").tag(this).addParams("act", "nearby").addParams("limit", "30").addParams("username", AccountManager.getInstance(ActivityAddContent.this).getUserName()).addParams("lng", longitude).addParams("lat", latitude).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception error, int id) {
                call.cancel();
                // show the empty state
                dismissProgressDialog();
                addFriendNearNo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String response, int id) {
                parseNearbyResult(response);
            }
        });

    }

    protected void parseNearbyResult(String nearInfo) {
        // Cleared before parsing so that a repeat response never appends duplicates.
        nearbyUsers.clear();
        try {
            JSONObject result = new JSONObject(nearInfo);
            if (result.getString("result").equalsIgnoreCase("success")) {
                JSONArray msgsArray = result.getJSONArray("msg");
                // Caps the list at 15 even though up to 30 are requested: with 22 entries j is 15,
                // and with 7 entries j is 7.
                int j;
                if (msgsArray.length() < 15) {
                    j = msgsArray.length();
                } else {
                    j = 15;
                }
                for (int i = 0; i < j; i++) {
                    JSONObject aMsg = (JSONObject) msgsArray.get(i);
                    // Each user starts with an index-based head path, no nickname and the server's
                    // distance string; fetchUserDetails fills in the rest later.
                    NearbyUser user = new NearbyUser("headPath:" + i,
                            aMsg.getString("user_name"),
                            null,
                            aMsg.getString("distance"));
                    nearbyUsers.add(user);
                }
            } else {

                // After this dialog, control still reaches the size check below, which also shows
                // the empty-state label because the list was cleared.
                dismissProgressDialog();
                tipDialog
                        .setDialogTitle(getString(R.string.str_error_data))
                        .setChooseVisible(true).show();
            }

            // The progress dialog is dismissed only if it is still showing, since the branch above
            // may already have closed it.
            if (nearbyUsers.size() < 1) {
                if (ActivityAddContent.this.isProgressShowing())
                    dismissProgressDialog();
                addFriendNearNo.setVisibility(View.VISIBLE);
            } else {
                addFriendNearNo.setVisibility(View.GONE);
                nearAdapter.setItems(nearbyUsers);
                if (ActivityAddContent.this.isProgressShowing())
                    dismissProgressDialog();
                // The list is shown first with server data, then fetchUserDetails updates the same
                // objects and triggers a redraw.
                fetchUserDetails(nearbyUsers);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
            addFriendNearNo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads each user's vCard and presence over the current XMPP connection on AsyncExecutor's
     * thread. A non-null alias that differs from the username replaces the nickname, so an alias
     * wins over a nickname. One exception stops the loop for the remaining users, but the
     * completion message is still sent, so the list redraws with whatever was filled in.
     */
    protected void fetchUserDetails(final List<NearbyUser> users) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (NearbyUser user : users) {
                        XmppVcard nearbyUserVcard = new XmppVcard(ActivityAddContent.this);
                        nearbyUserVcard.loadProfile(XmppManager.getInstance().getConnection(), user.getUsername() + "@" + XmppManager.getServerName());
                        nearbyUserVcard.refreshPresence();
                        if (nearbyUserVcard.getNickname() != null)
                            user.setNickname(nearbyUserVcard.getNickname());
                        if (nearbyUserVcard.getAlias() != null && !nearbyUserVcard.getAlias().equals(user.getUsername()))
                            user.setNickname(nearbyUserVcard.getAlias());
                        if (nearbyUserVcard.getSignature() != null)
                            user.setSignature(nearbyUserVcard.getSignature());
                        if (nearbyUserVcard.getSex() != null)
                            user.setSex(nearbyUserVcard.getSex());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(Const.MSG_LOAG_USEREXTERNAL_FIN).sendToTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request that searchUser or requestNearbyUsers tagged with this
        // activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // getCurrentFocus returns null when no view has focus; the resulting NullPointerException
        // is caught so that finish still runs.
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(ActivityAddContent.this
                                .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finish();
    }
}
