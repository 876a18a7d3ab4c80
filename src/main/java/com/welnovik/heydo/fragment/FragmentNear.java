/*
 * Shows a list of nearby users and opens a contact's detail screen when one is tapped. When the
 * view is created with no users held, and each time the fragment is shown again, it reads the
 * cached longitude and latitude and the account token. If the stored longitude is "0" or "1" it
 * sends a location broadcast; otherwise it shows progress and calls fetchNearbyUsers. JSON text
 * passed to onResponse rebuilds the contacts list, hands it to the adapter and hides progress, or
 * shows an error dialog.
 */
package com.welnovik.heydo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityContactDetail;
import com.welnovik.heydo.adapter.FriendChatAdapter;
import com.welnovik.heydo.profile.NearbyUser;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNear extends HandlerFragment {
	/**
	 * Created in onCreateView, so onLoadComplete and onResponse both rely on the view having been
	 * created.
	 */
	FriendChatAdapter adapter;
	Context context;
	/**
	 * Lives at fragment level, so a recreated view reuses it without a new request. onResponse
	 * clears and refills it.
	 */
	List<NearbyUser> contacts = new ArrayList<NearbyUser>();
	private static final String TAG = "FragmentNear";
	private ListView listView;
	ViewDialogRegister dialog;
	/**
	 * Assigned in onCreateView and read again in onHiddenChanged, so that path also relies on the
	 * view existing.
	 */
	CacheStore settings;
	@Override
	protected void onLoadComplete() {
		adapter.setItems(contacts);
	}
	@Override
	protected void onResponse(String value) {
		// Cleared before parsing, so an error or malformed response leaves no old users in this
		// list.
		contacts.clear();
		
		try {
			JSONObject json = new JSONObject(value);
			// Only a result of "success", compared without regard to case, is parsed. Any other
			// value hides progress, shows the data error dialog and returns.
			if(json.getString("result").equalsIgnoreCase("success")){
				JSONArray list = json.getJSONArray("msg");
				for (int i = 0; i < list.length(); i++) {
					JSONObject c = (JSONObject) list.get(i);
					// The head path is built from the index alone, for example "headPath:2" for
					// the third entry, and the third argument is null. Only user_name and distance
					// come from the response.
					NearbyUser contact = new NearbyUser("headPath:"+i,
							c.getString("user_name"),
							null,
							c.getString("distance"));
					contacts.add(contact);
				}
			}else{
				hideProgress();
				dialog.setDialogTitle(getString(R.string.str_error_data))
				.setChooseVisible(true).show();
				return;
			}
			// A successful but empty list is not shown; the no-result location dialog appears
			// instead.
			if(contacts.size()>=1){
				adapter.setItems(contacts);
				if (isProgressShowing()) {
					hideProgress();
				}
				updateEntries(contacts);
			}else{
				if (isProgressShowing()) {
					hideProgress();
				}
				dialog.setDialogTitle(getString(R.string.str_loc_fail_tip_no))
				.setChooseVisible(true).show();
			}
		} catch (JSONException e) {
			// Any missing key or wrong type ends here, including a missing result key, so progress
			// is hidden and the data error dialog shown.
			e.printStackTrace();
			if (isProgressShowing()) {
				hideProgress();
			}
			dialog.setDialogTitle(getString(R.string.str_error_data))
			.setChooseVisible(true).show();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// The broadcast goes out on attach, before onCreateView reads the cached coordinates.
		context.sendBroadcast(new Intent("notify:location:start"));
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.dark_fragment_near, null);
		listView = (ListView) view.findViewById(R.id.dark_near_lv);
		dialog = new ViewDialogRegister(getActivity(),R.style.MyDialog);
		adapter = new FriendChatAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), ActivityContactDetail.class);
				NearbyUser contact=(NearbyUser) adapter.getItem(position);
				// The detail screen receives the user name joined to the server name with "@", in
				// the form name@host.
				intent.putExtra("user",contact.getUsername()+"@"+XmppManager.getServerName());
				intent.putExtra("from","MainActivity");
				startActivity(intent);
			}
		});
		AccountManager account = null;
		account = AccountManager.getInstance(getActivity());
		String token="";
				
			settings=CacheStore.getInstance(getActivity());
				// Requests only when no users are held. Otherwise the existing list goes to the
				// new adapter without a request.
				if(contacts.size()<1){
		if (account != null) {
			token = account.getToken();
		}
					String lng=settings.getString("lng");
					String lat=settings.getString("lat");
					// A stored longitude of "0" or "1" makes this path show the location failure
					// dialog and send another location broadcast instead of a request.
					if(lng.equals("0")||lng.equals("1")){
						dialog.setDialogTitle(getString(R.string.str_loc_fail_tip_res))
						.setChooseVisible(true).show();
						context.sendBroadcast(new Intent("notify:location:start"));
					}else{
						
		showProgress();
					fetchNearbyUsers(lat,lng,token);
					}
				}else{
					adapter.setItems(contacts);
				}
		return view;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Unlike onCreateView, showing the fragment always re-requests, even when users are
		// already listed.
		if(!hidden){

			AccountManager account = null;
			account = AccountManager.getInstance(getActivity());
			String token="";
			if (account != null) {
				token = account.getToken();
			}
			String lng=settings.getString("lng");
			String lat=settings.getString("lat");
			if(lng.equals("0")||lng.equals("1")){
				dialog.setDialogTitle(getString(R.string.str_loc_fail_tip_res))
				.setChooseVisible(true).show();
				context.sendBroadcast(new Intent("notify:location:start"));
			}else{
				showProgress();
				fetchNearbyUsers(lat,lng,token);
			}
				
		}
	}


}
