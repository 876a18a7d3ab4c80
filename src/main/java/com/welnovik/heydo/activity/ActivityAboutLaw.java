/*
 * Shows a two-entry legal list, the legal statement and the warranty, and opens the matching page
 * in ActivityWebShow when an entry is tapped. The list is built once in onCreate, and the click
 * positions match the order in which the items are added.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.AboutAdapter;
import com.welnovik.heydo.profile.AboutItem;

import java.util.ArrayList;

public class ActivityAboutLaw extends HdBaseTitleActivity {

    /**
     * Holds the last launched intent; each click replaces it with a new one.
     */
    Intent webIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and title are set before super.onCreate, so the base class's onCreate already
        // sees both.
        setContentView(R.layout.dark_about_law);
        title = getString(R.string.aboutLawInfo);
        super.onCreate(savedInstanceState);


        ListView lv = (ListView) findViewById(R.id.darkAboutLv);
        AboutAdapter adapter = new AboutAdapter(this);
        lv.setAdapter(adapter);
        ArrayList<AboutItem> items = new ArrayList<AboutItem>();
        items.add(new AboutItem(getString(R.string.legalStatement)));
        items.add(new AboutItem(getString(R.string.Warranty)));

        adapter.setItems(items);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is the legal statement and 1 the warranty, matching the add order
                // above; any other position is ignored.
                switch (position) {
                    case 0:
                        webIntent = new Intent(ActivityAboutLaw.this,
                                ActivityWebShow.class);
                        // Each entry sends a different query to the same page and passes its own
                        // string as the screen title.
                        webIntent.putExtra("url", "http://www.vendor.example/xawl.php?14");
                        webIntent.putExtra("title", getString(R.string.legalStatement));
                        webIntent.putExtra("back", getString(R.string.back));
                        startActivity(webIntent);
                        break;
                    case 1:
                        webIntent = new Intent(ActivityAboutLaw.this,
                                ActivityWebShow.class);
                        webIntent
                                .putExtra(
                                        "url",
                                        "http://www.vendor.example/xawl.php?15");

                        webIntent.putExtra("title", getString(R.string.Warranty));
                        webIntent.putExtra("back", getString(R.string.back));
                        startActivity(webIntent);
                        break;
                }
            }
        });
    }


}
