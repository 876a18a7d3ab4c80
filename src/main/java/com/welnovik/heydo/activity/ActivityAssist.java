/*
 * Menu screen with three reminder entries. Tapping one starts ActivityAssistSet with an int "type"
 * extra equal to the entry's position: 0 normal, 1 slimming, 2 pills. The string constants are key
 * fragments that ActivityAssistSet imports to build its stored-preference keys.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnovik.heydo.R;

public class ActivityAssist extends HdBaseTitleActivity {
	private View[] items;
	protected Intent intent;
	/**
	 * A tip prefix is joined with TIME, FREQUENCY, STATE or LENGTH and a 1-based entry number,
	 * e.g. "slimmingTip" + "Time" + 2 gives "slimmingTipTime2".
	 */
	public static final String NORMAT_TIP = "normalTip";
	public static final String SLIMMING_TIP = "slimmingTip";
	public static final String TAKEPILLS_TIP = "takePillsTip";
	public static final String TIME = "Time";
	public static final String FREQUENCY = "Frequency";
	public static final String STATE = "State";
	public static final String LENGTH = "Length";
	public static final String UPDATE_POSITION = "updatePosition";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getString(R.string.actAssistTip);
		setContentView(R.layout.dark_act_assist);
		super.onCreate(savedInstanceState);
		items = new View[] { findViewById(R.id.normal),
				findViewById(R.id.slimming), findViewById(R.id.takePills) };
		ListenerItem listener = new ListenerItem();
		for (int i = 0; i < 3; i++) {
			items[i].setOnClickListener(listener);
		}
	}

	private class ListenerItem implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < 3; i++) {

				// The matched index becomes the type, so the order of items must stay normal,
				// slimming, takePills.
				if (v.getId() == items[i].getId()) {
					intent = new Intent(ActivityAssist.this,
							ActivityAssistSet.class);
					intent.putExtra("type", i);
					startActivity(intent);
				}
			}
		}

	}
}
