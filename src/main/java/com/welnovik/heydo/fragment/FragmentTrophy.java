/*
 * Shows friends ranked by the sum_yinshuiliang value from the server and opens a friend's detail
 * screen on tap. It refreshes on pull, on an EventBus event tagged refresh_trophy, and whenever
 * the fragment is shown again. On first display, if the local a03 table already has rows it calls
 * requestUserInfo at once. Otherwise it sets pendingLoad and first copies the XMPP roster into
 * that table on a background executor; the completion message then lets the handler make the
 * waiting request. onResponse turns the JSON into ranked VoInfoRank entries, and onLoadComplete
 * shows them, stops the spinner and resyncs the roster.
 */
package com.welnovik.heydo.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityContactDetail;
import com.welnovik.heydo.adapter.TrophyRankAdapter;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.application.HdApplication;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.vo.VoInfoRank;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 奖杯页面
 *
 */
@SuppressLint("ValidFragment")
public class FragmentTrophy extends HandlerFragment {

	/**
	 * Both views are assigned by ButterKnife.bind in onCreateView and are null before that call.
	 */
	@BindView(R.id.listView_rank) ListView lv;
	@BindView(R.id.trophy_swipe_refresh) SwipeRefreshLayout trophySwipeRefresh;
	HdApplication app;
	Context context;
	private static final String TAG = "TrophyFragment";
	private static final String shareUrl = "http://weixin.example/r/share";

	MainActivity mainActivity;
	TrophyRankAdapter adapter;
	CacheStore settings;
	private ViewDialogRegister dialog;

	/**
	 * Set only when the first load must wait for the roster sync. The handler clears it before
	 * making the request, so later sync completions do not start further requests.
	 */
	boolean pendingLoad = false;

    /**
     * A no-argument Handler uses the looper of the thread that builds the fragment, so messages
     * posted from the executor thread are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // While attached is false, messages are dropped and pendingLoad stays set for a later
            // sync.
            if (!attached) {
                return;
            }

            switch (msg.what) {
                // sent when the roster sync has finished
                case Const.MSG_UPDATE_FRIENDS_LIST:
                    if (pendingLoad) {
                        pendingLoad = false;
                        requestUserInfo();
                    }
                    break;
            }
        }
    };

    /**
     * Cleared and refilled by onResponse. setupList loads only when it is empty and otherwise
     * shows it in the new adapter.
     */
    private List<VoInfoRank> trophies = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dark_fragment_trophy, null);
		ButterKnife.bind(this, view);

		mainActivity = (MainActivity) getActivity();
		app = (HdApplication) getActivity().getApplication();
		context = getActivity();
		dialog = new ViewDialogRegister(getActivity(), R.style.MyDialog);
		settings = CacheStore.getInstance(getActivity());

        setupRefresh();

		setupList();

		//注册EventBus订阅者
        EventBus.getDefault().register(this);

		return view;
	}

    private void setupList() {
        adapter = new TrophyRankAdapter(getActivity(),handler);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Object object = adapter.getItem(position);
                if (null != object) {
                    VoInfoRank item  = (VoInfoRank) object;

                    Intent intent = new Intent(context, ActivityContactDetail.class);
                    // Passes the friend as name@host, with the host taken from XmppManager.
                    intent.putExtra("user", item.getName() + "@" + XmppManager.getServerName());
                    intent.putExtra("from", "fragmentTrophy");
                    startActivity(intent);
                }

            }
        });

        AccountManager account = null;
        account = AccountManager.getInstance(context);

        // When offline nothing is requested; a no-network dialog is shown and the list stays empty
        // or as it was.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (trophies.size() < 1) {
                // With no account set, no spinner starts and no request is made.
                if (account.getAccount() != null) {
                    trophySwipeRefresh.setRefreshing(true);

                    if (hasCachedFriends(context)) {
                        Log.i(TAG, "有关系列表直接请求后台");
                        requestUserInfo();
                    } else {
                        Log.i(TAG, "从服务器加载联系人");
                        pendingLoad = true;
                        syncRosterFromNet();
                    }
                }
            } else {
                adapter.setItems(trophies);
            }
        } else {

            dialog.setDialogTitle(getString(R.string.str_error_nonetwork))
                    .setChooseVisible(true).show();
        }
    }

    private void setupRefresh() {
        //下拉更新样式
        trophySwipeRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);

//        设置下拉时的高度
		int offset = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				24, getResources().getDisplayMetrics());
		trophySwipeRefresh.setProgressViewOffset( true, 0, offset );

        trophySwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh.......");
                refreshFriends();
            }
        });
    }

    //刷新控制
	public void setRefreshing(boolean isRefresh) {
		if (null != trophySwipeRefresh) {
			if (!isRefresh) {
				trophySwipeRefresh.postDelayed(new Runnable() {
					@Override public void run() {
						if (null != trophySwipeRefresh){
							trophySwipeRefresh.setRefreshing(false);
						}
					}
				}, 1000L);
			} else {
                trophySwipeRefresh.setRefreshing(true);
                trophySwipeRefresh.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (null != trophySwipeRefresh){
                            trophySwipeRefresh.setRefreshing(false);
                        }
                    }
                }, 4000L);
            }
		}
	}

    /**
     * Unlike the first load, this skips the roster-table check and requests directly.
     */
    public void refreshFriends() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            setRefreshing(true);
            requestUserInfo();
        } else {
            dialog.setDialogTitle(getString(R.string.str_error_nonetwork))
                    .setChooseVisible(true).show();
        }

    }

	@Override
	protected void onRefreshComplete() {
		dialog.setDialogTitle(getString(R.string.str_error_nonetwork))
				.setChooseVisible(true).show();
	}
    @Override
    protected void onLoadComplete() {
        setRefreshing(false);
        adapter.setItems(trophies);
        // Its completion message triggers a request only if pendingLoad is set at that time.
        syncRosterFromNet();
    }


    @Override
	public void onResponse(String value) {
		trophies.clear();
		

		try {

			Log.i(TAG, "value = " + value);
			JSONObject json = new JSONObject(value);
			// Only an exact "success" result is parsed. Otherwise only the spinner is stopped, and
			// the list, already cleared, is not passed on.
			if(json.getString("result").equals("success")){
                Log.i(TAG, "success = ");
                JSONObject obj=json.getJSONObject("msg");
                JSONArray friends=obj.getJSONArray("friends");

                String userName="";
                for (int i = 0; i < friends.length(); i++) {
					// Reset for each entry. "null" marks an entry whose user_name could not be
					// read, and such entries are skipped. A named entry with no readable sum keeps
					// the name and a sum of 0, because the name is read before getInt fails.
					int sums=0;
					userName="null";
                    try {
                        JSONObject c = (JSONObject) friends.get(i);
                        userName=c.getString("user_name");
						sums=c.getInt("sum_yinshuiliang");
                    } catch (JSONException e) {}
					if(!userName.equals("null")) {
						// The rank is the count of accepted entries plus one, so skipped entries
						// leave no gap: if the second entry is skipped, the third gets rank 2. The
						// head path is fixed text.
						VoInfoRank rankUser = new VoInfoRank(trophies.size() + 1, "头像路径", userName, sums);
						trophies.add(rankUser);
					}
                }
                Log.i(TAG, "data = " + trophies.toString());
                Log.i(TAG, "data.size = " + trophies.size());
                loadRankUsers(trophies);

			}else{
                setRefreshing(false);
			}




		} catch (JSONException e) {
			e.printStackTrace();
            // Parse failure of the outer object stops the spinner and leaves the list cleared.
            setRefreshing(false);
		}
	}

	private void syncRosterFromNet() {
		
		// load all the contacts from the roster
		AsyncExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				try {

					String userId = AccountManager.getInstance(context).getJid();

					Connection conn = XmppManager.getInstance().getConnection();

					// Without a connected, authenticated session it only posts the completion
					// message. A waiting first load then still calls requestUserInfo, with the
					// table unchanged.
					if (conn == null||!conn.isConnected()||!conn.isAuthenticated()) {
						Message roster = handler.obtainMessage(Const.MSG_UPDATE_FRIENDS_LIST);
                        roster.sendToTarget();
						return;
					} 

					Roster roster = conn.getRoster();
					
					Collection<org.jivesoftware.smack.RosterEntry> group0Entries = roster.getEntries();
					Logger.getInstance().infoFormat("loadRostersFromNet---group : %s entries count : %d", "all",group0Entries.size());
					saveRosterEntries(0, group0Entries, roster, userId);
					


				} catch (Exception e) {
					// A failed save still reaches the handler, so a waiting first load is not left
					// stuck.
					handler.obtainMessage(Const.MSG_UPDATE_FRIENDS_LIST).sendToTarget();
				}


                // Also runs after the catch, so on an exception the handler gets two messages. The
                // first clears pendingLoad, so only one request follows.
                Message roster = handler.obtainMessage(Const.MSG_UPDATE_FRIENDS_LIST);
                roster.sendToTarget();
			}

			private void saveRosterEntries(long groupId, Collection<org.jivesoftware.smack.RosterEntry> entries, Roster roster,String userId) throws Exception {
				
				// clear out the stored roster before saving the new entries
				DatabaseManager.getInstance(context).delete("a03", null, null);

				try {
					String JID;
					for (org.jivesoftware.smack.RosterEntry entry : entries) {
						
						JID = entry.getUser();
						entry = roster.getEntry(JID); // the entry of the collection may be stale within a session
						// Each row holds the group id, the JID, the roster name, the subscription
						// type as text and the JID of the signed-in user.
						ContentValues v = new ContentValues();
						v.put("a0304", groupId);
						v.put("a0301", JID);
						v.put("a0302", entry.getName());
						v.put("a0303", entry.getType().toString());
						v.put("a0305", userId);	
						
 						DatabaseManager.getInstance(context).insert("a03", v);

					}
				} catch (Exception e) {
					// Rethrown to run, whose catch posts the completion message.
					throw e;
				}
			}
		});
	}

	@Override
	public void onStop() {
		hideProgress();
		super.onStop();
	}

	


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView so refresh_trophy events stop reaching this
		// fragment.
		EventBus.getDefault().unregister(this);
	}

	private boolean hasFriendRecord(String user) {

		// True when a row for the signed-in user's JID has type "both" and the given user's JID.
		return DatabaseManager.getInstance(context).query("a03", new String[] { "_id" },
				"(a0305='" + AccountManager.getInstance(context).getJid() + "' AND a0303='both' AND a0301='" + user + "')", null, null).size() > 0;
	}

	protected boolean hasCachedFriends(Context context) {

		// Checks for any row at all, whichever user it was stored for.
		return DatabaseManager.getInstance(context).query("a03", null,
				null, null, null).size() > 0;
	}

	@Subscriber(tag = "refresh_trophy")
	public void eventBusFriendChange(int status){
		refreshFriends();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG,"onHiddenChanged --->"+hidden);
		// Each time the fragment becomes visible it refreshes, going offline-checked through
		// refreshFriends.
		if(!hidden){
			refreshFriends();

		}
	}


}
