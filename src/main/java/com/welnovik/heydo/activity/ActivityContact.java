/*
 * Shows the signed-in account's contacts in an expandable list grouped by first pinyin letter,
 * with a fixed heydo row above it and a search bar that filters by display name. Each onStart
 * clears the groups, then loadRostersFromNet copies the live XMPP roster into table a03 on a
 * worker thread and posts MSG_UPDATE_FRIENDS_LIST. The handler answers with reloadLocalRosters,
 * which reads back this account's 'both' rows, merges vCard data and posts
 * MSG_LOAD_FRIENDS_LIST_FIN. That message is turned by buildRosterGroups into rosterGroups and
 * groupKeys, which the adapter shows fully expanded; the notify:reload:roster:entries broadcast
 * starts the same reload.
 */
package com.welnovik.heydo.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.ContactExpandableAdapter;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.profile.RosterEntry;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.PinyinUtil;
import com.welnovik.heydo.tools.SearchBarHelper;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 联系人列表
 * 
 */
public class ActivityContact extends HdBaseTitleActivity{

	private final static String TAG = "ActivityContact";
	ExpandableListView listView;
	ContactExpandableAdapter adapter;
	RosterReceiver receiver;
	
	/**
	 * Maps each group key (an uppercase letter or "#") to the entries in that group; rebuilt by
	 * buildRosterGroups and handed back to the adapter when the search is cleared.
	 */
	private Map<String, List<RosterEntry>> rosterGroups = new HashMap<String, List<RosterEntry>>();
	/**
	 * Keys of rosterGroups in sorted order, which sets the order of groups on screen; "#" sorts
	 * before "A" because its char value is lower.
	 */
	private LinkedList<String> groupKeys = new LinkedList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned, like the content view, before super.onCreate, so they are already set when the
		// inherited onCreate runs.
		rightIcon = getResources().getDrawable(R.drawable.dark_add_contact_3x);
		title = getString(R.string.actContact);
		setContentView(R.layout.dark_act_contact);
		super.onCreate(savedInstanceState);
		// Searching filters the groups the adapter shows; clearing puts back the full rosterGroups
		// and groupKeys and re-expands them.
		new SearchBarHelper(this.findViewById(R.id.dark_act_contact), this).setListener(new SearchBarHelper.OnSearchListener(){

			@Override
			public void onSearch(String keyword) {
				filterRosters(keyword);
			}

			@Override
			public void onClear() {
				if(adapter != null){
					adapter.setData(rosterGroups, groupKeys);
					expandAllGroups();
				}
			}});

		listView = (ExpandableListView) findViewById(R.id.ELContact);
		adapter = new ContactExpandableAdapter(this);
		listView.setAdapter(adapter);
		// Returning true consumes every group click, so groups stay expanded as expandAllGroups
		// left them.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
	        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
			
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
	        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(ActivityContact.this,ActivityContactDetail.class);
				// The child is read from the adapter's current data, so positions match the
				// filtered list while a search is active.
				RosterEntry user =(RosterEntry) adapter.getChild(groupPosition, childPosition);
				intent.putExtra("from", "contact");
				intent.putExtra("user", user.getUser());
				// memName carries the roster name read from a0302, not the display name.
				intent.putExtra("memName", user.getName());
				startActivity(intent);
				return true;
			}
		});

		receiver = new RosterReceiver();
		// Any broadcast with this action triggers reloadLocalRosters; the receiver is unregistered
		// in onDestroy.
		IntentFilter filter = new IntentFilter("notify:reload:roster:entries");
		registerReceiver(receiver, filter);

		//头像
		TextView nameTv=(TextView) findViewById(R.id.act_contact_tv_name);
		TextView msgTv=(TextView) findViewById(R.id.act_contact_tv_msg);
		CircleImageView imageView=(CircleImageView) findViewById(R.id.act_contact_imv_head);
		imageView.setImageResource(R.drawable.douhua);
		nameTv.setText(getString(R.string.contact_group_heydo));
		nameTv.setTextColor(Color.rgb(160,155,244));

		// The header shows the online text only when the cached heydoStat is exactly "online";
		// null or any other value keeps the unavailable text set just below.
		String stat=CacheStore.getInstance(this).getString("heydoStat");
		msgTv.setText("["+getString(R.string.str_unavailable)+"]"+getString(R.string.douhua_sign));
		if(stat!=null&&stat.equals("online"))
		{
			msgTv.setText("["+getString(R.string.str_online)+"]"+getString(R.string.douhua_sign));
		}

		LinearLayout linearLayout=(LinearLayout) findViewById(R.id.act_contact_root);
		linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The header row opens the detail page for the fixed user "heydo" and sends no
				// memName extra.
				Intent intent = new Intent(ActivityContact.this,ActivityContactDetail.class);
				intent.putExtra("from", "contact");
				intent.putExtra("user", "heydo");
				startActivity(intent);
			}
		});
		setPressAlphaEffect(linearLayout);
	}
	
	@Override
    protected void onStart() {
		super.onStart();

		// The dialog stays up until MSG_LOAD_FRIENDS_LIST_FIN arrives or a load error, onStop or
		// the back key dismisses it.
		showCancelableProgressDialog();
		// Cleared on every start so the handler rebuilds both from fresh data.
		rosterGroups.clear();
		groupKeys.clear();
		loadRostersFromNet();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the dialog here matters because the handler ignores messages while the page is
		// not resumed, so a finished load would not close it.
		dismissProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Works on the adapter's current group list and child map, keeping entries whose display name
	 * contains the keyword (case-sensitive) and only groups left non-empty. Example: keyword "an"
	 * over Z:[Zhang, Zhou] keeps Z:[Zhang].
	 */
	protected void filterRosters(String filter){
		if(adapter == null){
			return;
		}
		List<String> gl = adapter.getGroupList();
		if(gl == null || gl.size() <= 0){
			return;
		}

		Map<String, List<RosterEntry>> cl  = adapter.getChildMap();

		List<String> cg = new ArrayList<String>();
		Map<String, List<RosterEntry>> cc  = new HashMap<String, List<RosterEntry>>();

		for(int i = 0; i < gl.size(); i++){
			String group = gl.get(i);
			List<RosterEntry> curr = cl.get(group);
			List<RosterEntry> same = new ArrayList<RosterEntry>();
			for(int j = 0; j < curr.size(); j++){
				RosterEntry rs = curr.get(j);
				// Entries without a display name can never match.
				if(rs.getDisplayName() == null){
					continue;
				}
				if(rs.getDisplayName().contains(filter)){
					same.add(rs);
				}
			}
			if(same.size() > 0){
				cg.add(group);
				cc.put(group, same);
			}
		}

		// When nothing matches, setData is not called and the adapter keeps its current data.
		if(cg.size() > 0){
			adapter.setData(cc, cg);
		}
	}
	

	/**
	 * 广播通知联系人数据变更
	 */
	private class RosterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("notify:reload:roster:entries")) {
				Log.i(TAG, "RosterBroadcast--onReceive");
				reloadLocalRosters();
			}
		}

	}


	@Override
	protected void onRightBtnClick(View v) {
		Intent intent = new Intent(this,ActivityAddContent.class); // 进入添加联系人页面
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver); // 取消广播
	}

	/**
	 * 展开所有联系人
	 */
	private void expandAllGroups(){
		// Uses the adapter's group count, so after a search only the filtered groups are expanded.
		for(int i=0;i<adapter.getGroupCount();i++){
			listView.expandGroup(i); // 默认展开全部
		}
	}

	/**
	 * Created on the UI thread with the default constructor, so messages posted from the worker
	 * runnables are handled on that thread, where the list and dialog may be touched.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!resumed){
				return; // 页面已经不可视的情况下不做处理
			}

			switch(msg.what){
			case Const.MSG_LOAD_FRIENDS_LIST_FIN:{
				// msg.obj is the entries list posted by reloadLocalRosters or loadLocalRosters.
				buildRosterGroups((List<RosterEntry>)msg.obj);

				dismissProgressDialog();
				adapter.setData(rosterGroups, groupKeys);
				expandAllGroups();
			}
			break;

			// Sent by loadRostersFromNet after a sync, a failure or with no usable connection;
			// each case ends by reading the local table.
			case Const.MSG_UPDATE_FRIENDS_LIST:{
				reloadLocalRosters(); //刷新加载最新的contacts本地列表
			}
			break;

			}

		}

	};

	/**
	 * Rebuilds rosterGroups and groupKeys from scratch. The name is the roster name unless it
	 * equals the JID after JidUtils.removeServerPart, then the nickname, then the JID.
	 */
	private void buildRosterGroups(List<RosterEntry> entries){
		rosterGroups.clear();
		groupKeys.clear();

		// 未匹配到任何名称时沿用上一条的名称
		String name = "";
		for(RosterEntry entry:entries){
			String groupKey = "";
			if(entry.getName() != null && !entry.getName().equals(JidUtils.removeServerPart(entry.getUser()))){
				name = entry.getName();
			} else if(entry.getNickname() != null){
				name = entry.getNickname();
			} else if(entry.getUser() != null){
				name = entry.getUser();
			}

			entry.setDisplayName(JidUtils.removeServerPart(name)); // 去除后缀

			String pinyin = PinyinUtil.getPinyin(name);
			// Example: pinyin "zhangsan" gives "z", uppercased to "Z"; pinyin starting with "3"
			// gives "3", which the range check turns into "#".
			groupKey = pinyin != null && pinyin.length() > 0 ? pinyin.substring(0, 1) : "";

			groupKey = groupKey.toUpperCase(Locale.CHINESE);

			// An empty key leaves the entry out of every group, though its display name was still
			// set.
			if(!groupKey.equals("")){
				char a = groupKey.charAt(0);
				if(a < 'A' || a > 'Z'){
					groupKey = "#";
				}

				if(rosterGroups.containsKey(groupKey)){
					List<RosterEntry> es = rosterGroups.get(groupKey);
					es.add(entry);
					rosterGroups.put(groupKey, es);
				} else {
					groupKeys.add(groupKey);
					List<RosterEntry> es = new ArrayList<RosterEntry>();
					es.add(entry);
					rosterGroups.put(groupKey, es);
				}
			}
		}

		// Sorting after all inserts makes group order independent of roster order, with "#" first.
		Collections.sort(groupKeys);
	}


	/**
	 * Builds entries exactly as reloadLocalRosters does and posts them as
	 * MSG_LOAD_FRIENDS_LIST_FIN.
	 */
	protected void loadLocalRosters(final String group) {
			AsyncExecutor.getInstance().execute(new Runnable(){
				@Override
				public void run() {
					try {
						Logger.getInstance().info("----loadRostersFromLoacle----");
						
						String accountName = AccountManager.getInstance(ActivityContact.this).getJid();
						String where = "(a0305="+DatabaseUtils.sqlEscapeString(String.valueOf(accountName));
						where += " AND a0303='both')";
						
						//取出当前账号下双向订阅的联系人
						List<HashMap<String, String>> roster_entries = DatabaseManager.getInstance(ActivityContact.this).query("a03", null, where, null, null);

						List<RosterEntry> entries = new ArrayList<RosterEntry>();
						
						for(HashMap<String,String> row:roster_entries){
							RosterEntry model=new RosterEntry();
							model.setId(Integer.parseInt(row.get("_id")));
							String user=row.get("a0301");
							model.setUser(user);
							
							// 设置昵称，个性签名
							XmppVcard vcard = new XmppVcard(ActivityContact.this);
							vcard.loadProfile(XmppManager.getInstance().getConnection(),model.getUser());
							model.setNickname(vcard.getNickname());
							
							model.setName(row.get("a0302"));
							
							String stat=vcard.getHometown();
							model.setStatus(stat);
							if("online".equals(stat))
							{
								int strOnline=R.string.str_online;
								
								model.setStatusText("["+ActivityContact.this.getString(strOnline)+"]");
								
							}
							else
							{
								int strOffline=R.string.str_unavailable;
								model.setStatusText("["+ActivityContact.this.getString(strOffline)+"]");
							}
	
							
							String subscription=row.get("a0303");
							model.setSubscription(subscription);
							
							String msg=vcard.getSignature();
							if(!CommonUtils.isEmpty(msg))
							{
								String sign=model.getStatusText();
								model.setStatusText(sign+msg);
							}
								
							
							String chName = model.getName() ;

							// Uses the stored a0302 name and falls back to the vCard display name
							// when it is null or empty.
							model.setDisplayName(chName != null ? (chName.equals("") ? vcard.getDisplayName() : chName) : vcard.getDisplayName());
							
							Logger.getInstance().info("LocalLoadRunnable--model"+model.toString());
							if (!RosterPacket.ItemType.none.toString().equals(subscription)) {
								entries.add(model);
							}
								
						}
						handler.obtainMessage(Const.MSG_LOAD_FRIENDS_LIST_FIN, entries).sendToTarget();
						
					} catch (Exception e) {
						e.printStackTrace();
						showLoadError();
					}
				}
		});
	}

	/**
	 * Runs on AsyncExecutor because it queries the database and loads one vCard per row through
	 * XmppManager's connection; any exception shows the load error instead of posting a list.
	 */
	private void reloadLocalRosters(){
		AsyncExecutor.getInstance().execute(new Runnable(){
			@Override
			public void run() {
				try {
					Logger.getInstance().info("----loadRostersFromLoacle----");
					
					String accountName = AccountManager.getInstance(ActivityContact.this).getJid();
					// Selects rows whose a0305 equals the current JID and whose a0303 is 'both',
					// the columns saveRosters fills with the account and the subscription type;
					// sqlEscapeString quotes the JID so it is matched as a literal.
					String where = "(a0305="+DatabaseUtils.sqlEscapeString(String.valueOf(accountName));
					where += " AND a0303='both')";
					
					//取出当前账号下双向订阅的联系人
					List<HashMap<String, String>> roster_entries = DatabaseManager.getInstance(ActivityContact.this).query("a03", null, where, null, null);

					List<RosterEntry> entries = new ArrayList<RosterEntry>();
					
					for(HashMap<String,String> row:roster_entries){
						RosterEntry model=new RosterEntry();
						// _id must parse as an int; a failure jumps to the catch and ends the
						// whole load.
						model.setId(Integer.parseInt(row.get("_id")));
						String user=row.get("a0301");
						model.setUser(user);
						
						//设置昵称，个性签名
						XmppVcard vcard = new XmppVcard(ActivityContact.this);
						vcard.loadProfile(XmppManager.getInstance().getConnection(),model.getUser());
						model.setNickname(vcard.getNickname());
						
						model.setName(row.get("a0302"));
						
						// Online state comes from the vCard's hometown value: exactly "online"
						// gives the bracketed online text, anything else, null included, the
						// unavailable text.
						String stat=vcard.getHometown();
						model.setStatus(stat);
						if("online".equals(stat))
						{
							int strOnline=R.string.str_online;
							
							model.setStatusText("["+ActivityContact.this.getString(strOnline)+"]");
							
						}
						else
						{
							int strOffline=R.string.str_unavailable;
							model.setStatusText("["+ActivityContact.this.getString(strOffline)+"]");
						}
						
						
						String subscription=row.get("a0303");
						model.setSubscription(subscription);
						
						// A non-empty signature is appended: "[Online]" with "hi" becomes
						// "[Online]hi".
						String msg=vcard.getSignature();
						if(!CommonUtils.isEmpty(msg))
						{
							String sign=model.getStatusText();
							model.setStatusText(sign+msg);
						}
							
						
						String chName = model.getName() ;

						// Display name is a0302 when non-empty, else the vCard display name; a0302
						// "" with vCard name "Bob" gives "Bob".
						model.setDisplayName(chName != null ? (chName.equals("") ? vcard.getDisplayName() : chName) : vcard.getDisplayName());
						
						Logger.getInstance().info("LocalLoadRunnable--model"+model.toString());
						// Rows whose subscription is none are left out.
						if (!RosterPacket.ItemType.none.toString().equals(subscription)) {
							entries.add(model);
						}
						
					}
					// Posts even an empty list, which still dismisses the dialog and empties the
					// adapter.
					handler.obtainMessage(Const.MSG_LOAD_FRIENDS_LIST_FIN, entries).sendToTarget();
					
				} catch (Exception e) {
					e.printStackTrace();
					showLoadError();
				}
			}
		});
	}

	private void showLoadError(){
		// Called from the worker thread, so the dialog and toast are posted to the UI thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				dismissProgressDialog();
				Toast.makeText(ActivityContact.this, R.string.error_data_tip, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Syncs the server roster into the local table on a worker thread, then hands off to the
	 * handler, which reads from that table.
	 */
	private void loadRostersFromNet() {
		AsyncExecutor.getInstance().execute(new Runnable(){
									@Override
									public void run() {
										try {		

											String user = AccountManager.getInstance(ActivityContact.this).getJid();

											Connection conn = XmppManager.getInstance().getConnection();
											// Without a connected, authenticated connection
											// nothing is synced, and the list shows whatever the
											// table already holds.
											if (null == conn||!conn.isConnected()|| !conn.isAuthenticated()) {
												handler.obtainMessage(Const.MSG_UPDATE_FRIENDS_LIST).sendToTarget();
												return;
											}

											Roster groups = conn.getRoster();

											Collection<org.jivesoftware.smack.RosterEntry> entries = groups.getEntries();
											Logger.getInstance().infoFormat("loadRostersFromNet---group : %s entries count : %d", "all", entries.size());
											// groupId 0 is written to a0304 for every row.
											saveRosters(0, entries, groups,user); // all contacts, grouped or not
										} catch (Exception e) {
											handler.obtainMessage(Const.MSG_UPDATE_FRIENDS_LIST).sendToTarget();
										}
										// Reached after a sync and after a caught exception, so
										// the local list is reloaded either way.
										handler.obtainMessage(Const.MSG_UPDATE_FRIENDS_LIST).sendToTarget();
									}


					// Replaces the table contents: every a03 row is deleted first, with no where
					// clause, then one row per entry is inserted with the account JID in a0305 and
					// the subscription type in a0303. An exception while inserting reaches run(),
					// leaving only the rows inserted so far.
					private void saveRosters(long groupId,Collection<org.jivesoftware.smack.RosterEntry> entries, Roster group,String user) throws Exception {
						DatabaseManager dbm = DatabaseManager.getInstance(ActivityContact.this);
						
						//一开始清空联系人表
						dbm.delete("a03", null, null);
						
						try
						{
							for(org.jivesoftware.smack.RosterEntry entry:entries){
								String u = entry.getUser();
								entry = group.getEntry(u); // the entry of the collection may be stale within a session
								
								ContentValues cv = new ContentValues();
								cv.put("a0304", groupId);
								cv.put("a0301", u);
								cv.put("a0302", entry.getName());
								cv.put("a0303", entry.getType().toString());
								cv.put("a0305", user);
								dbm.insert("a03", cv); // 保存到本地数据库
							}
						} catch(Exception e)
						{
							throw e;
						}
					}


				});

	}

	@Override
	protected void onBackKeyPressed(){
		super.onBackKeyPressed();
		// Leaving with Back also closes the progress dialog.
		dismissProgressDialog();
	}
}
