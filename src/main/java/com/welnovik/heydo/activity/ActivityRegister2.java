/*
 * Second registration screen: the user picks a sex, may open the birthday and summary screens,
 * then skips or continues. The male and female flags are kept exclusive by swapping the two icons.
 * Next, when a sex is chosen, stores the localised sex text in CacheStore and, on AsyncExecutor,
 * loads the XMPP vCard for the account's JID, sets "m" or "f" on it and saves it back. The
 * activity finishes at once without waiting for that upload.
 */
package com.welnovik.heydo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.XmppManager;

public class ActivityRegister2 extends Activity {

	/**
	 * Both start false, so pressing Next before any tap saves nothing.
	 */
	private boolean isMale=false;
	private boolean isFemale=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dark_act_register2);
		
		final ImageView male = (ImageView)findViewById(R.id.male);
		final ImageView female = (ImageView)findViewById(R.id.female);
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the female highlight first so only one icon is shown as selected.
				if(isFemale){
					female.setImageResource(R.drawable.dark_female_3x);
					isFemale = false;
				}
				isMale = true;
				male.setImageResource(R.drawable.dark_male_2_3x);
			}
		});
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMale){
					male.setImageResource(R.drawable.dark_male_3x);
					isMale = false;
				}
				isFemale = true;
				female.setImageResource(R.drawable.dark_female_2_3x);
			}
		});
		
		LinearLayout birthday = (LinearLayout) findViewById(R.id.birthday);
		birthday.setOnClickListener(new OnClickListener() {
			Intent intent;
			@Override
			public void onClick(View v) {
				intent = new Intent(ActivityRegister2.this,ActivityBirth.class);
				startActivity(intent);
			}
		});
		
		LinearLayout summary = (LinearLayout) findViewById(R.id.summary);
		summary.setOnClickListener(new OnClickListener() {
			Intent intent;
			@Override
			public void onClick(View v) {
				intent = new Intent(ActivityRegister2.this,ActivitySummary.class);
				startActivity(intent);
			}
		});
		
		Button jump = (Button) findViewById(R.id.jump);
		jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping closes the screen without storing a sex.
				finish();
			}
		});
		
		Button next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the chosen sex goes to the profile as the personal screen saves it
				if (isMale || isFemale) {
					// Fixed in a final local because the Runnable reads it on another thread after
					// this click returns.
					final String sex = isMale ? "m" : "f";
					CacheStore.getInstance(ActivityRegister2.this).putString("sex", getString(isMale ? R.string.male : R.string.female));
					AsyncExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							try {
								XmppVcard userInfo = new XmppVcard(ActivityRegister2.this);
								// The profile is loaded before setSex so the vCard holds the
								// current profile data when it is saved.
								userInfo.loadProfile(XmppManager.getInstance().getConnection(), AccountManager.getInstance(ActivityRegister2.this).getJid());
								userInfo.setSex(sex);
								userInfo.saveVcard(XmppManager.getInstance().getConnection());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				// Runs whether or not a sex was chosen; any upload continues on the executor after
				// the screen closes.
				finish();
			}
		});
	}
}
