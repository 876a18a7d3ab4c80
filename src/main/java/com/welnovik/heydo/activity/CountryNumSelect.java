/*
 * Screen for picking a country calling code: it loads country data, filters the list as the user
 * types, and returns the chosen code to the caller. The layout and title are set before
 * super.onCreate, and the list and search box are wired only after CountryDataLoader finishes. A
 * tap on a child row sends back the code as the "countryNum" extra with RESULT_OK and closes the
 * screen.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welnovik.heydo.R;
import com.welnovik.heydo.countryselecte.CountryDataLoader;
import com.welnovik.heydo.countryselecte.CountryListView;
import com.welnovik.heydo.countryselecte.GroupListView;

/**
 * @description 国家区号选择界面
 */
public class CountryNumSelect extends HdBaseTitleActivity implements
		TextWatcher, GroupListView.OnItemClickListener {
	private CountryListView countryList;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, because HdBaseTitleActivity.onCreate looks up the title
		// bar views in this layout.
		setContentView(R.layout.country_num_select);
		// Also set before super.onCreate, which copies the title into the title view once.
		title = "国家区号";

		super.onCreate(savedInstanceState);
		CountryDataLoader.load(CountryNumSelect.this,
				new Runnable() {
					@Override
					public void run() {
						// The loader's completion callback switches to the UI thread, so views are
						// set up on the main thread whichever thread the loader calls from.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								countryList = (CountryListView) findViewById(R.id.clCountry);
								searchEdit = (EditText) findViewById(R.id.et_put_identify);
								countryList
										.setOnItemClickListener(CountryNumSelect.this);
								// The text watcher is attached only after the list is assigned, so
								// onTextChanged never sees a null countryList.
								searchEdit.addTextChangedListener(CountryNumSelect.this);
							}
						});
					}
				});

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		// Queries are lower-cased before filtering, so "Ch" and "ch" give the same result.
		countryList.filter(arg0.toString().toLowerCase());
	}

	@Override
	public void onItemClick(GroupListView parent, View v, int groupPosition,
			int childPosition) {
		// Negative child positions are ignored, so only child rows return a result.
		if (childPosition >= 0) {
			String country[] = countryList.getCountry(groupPosition, childPosition);

			Intent intent = new Intent();
			// Index 1 of the array from getCountry is the value sent back as the calling code.
			intent.putExtra("countryNum", country[1]);
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

}
