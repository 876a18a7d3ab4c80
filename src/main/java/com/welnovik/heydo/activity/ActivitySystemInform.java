/*
 * Full-screen list of system notices: hides the system bars, fills the ListView from a
 * SystemInformAdapter built on this activity, and sets up back navigation through
 * BackClickListener.
 */
package com.welnovik.heydo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.SystemInformAdapter;
import com.welnovik.heydo.contact.BackClickListener;
import com.welnovik.heydo.tools.ImmersiveHelper;

public class ActivitySystemInform extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dark_system_inform);
		new ImmersiveHelper(ActivitySystemInform.this).hideBars();
		ListView lv_sysInform=(ListView)findViewById(R.id.activitySysInfoLv);
		SystemInformAdapter mAdapter=new SystemInformAdapter(ActivitySystemInform.this);
		lv_sysInform.setAdapter(mAdapter);
		// Constructed with the activity and not stored in a field.
		new BackClickListener(this);
		}
}
