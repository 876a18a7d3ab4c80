/*
 * Reuses the ActivitySummary screen for a contact's memo name, changing only the title and how the
 * entered value is returned.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welnovik.heydo.R;

public class ActivityMemoName extends ActivitySummary {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.new_contact_detail_title);
    }

    @Override
    protected void saveSign(String value) {
        Intent data = new Intent();
        data.putExtra("memoname", value);
        // Hands the value back under the extra "memoname" with result code 2, then closes.
        this.setResult(2, data);
        this.finish();
    }
}
