/*
 * Shows the app's about screen: the installed version, a short list whose entries open a web page
 * or a store-picker dialog, and a link to the license agreement. onCreate wires the views and
 * listeners once, while onResume rebuilds the list each time the screen comes back, so the order
 * of items added there must match the positions handled in the click switch. Web pages open in
 * ActivityWebShow, which always receives url, title and back extras, and store links leave the app
 * through openUrl with a VIEW intent. Cached values come from the CacheStore singleton.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.AboutAdapter;
import com.welnovik.heydo.profile.AboutItem;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.ViewFrequencyDialog;

import java.util.ArrayList;

public class ActivityAboutHeydo extends HdBaseTitleActivity {
    TextView certificateView, copyrightView;
    CacheStore prefs;
    protected Intent webIntent;
    LinearLayout infoLayout;
    String lastUpdateUrl;
    AboutAdapter adapter;
    /**
     * Reused across resumes: onResume clears it and refills it before handing it to the adapter,
     * so it never holds stale entries.
     */
    ArrayList<AboutItem> items = new ArrayList<AboutItem>();
    protected static final String LOG_TAG = "AboutHeydoFragment";
    /**
     * Built once in onCreate and reused for every shop click; each click re-applies all texts and
     * listeners before showing it.
     */
    private ViewFrequencyDialog frequencyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and layout are set before super.onCreate, so the base class's onCreate runs with
        // both already in place.
        title = getString(R.string.aboucHeydo);
        setContentView(R.layout.dark_about_heydo);

        super.onCreate(savedInstanceState);


        TextView verLab = (TextView) findViewById(R.id.heydoVersion);

        try {
            // Looks up this app's own package; if the lookup fails, the stack trace is printed and
            // the version label keeps whatever text the layout gave it.
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.welnovik.heydo", 0);
            String version = pInfo.versionName;
            // The label is the localized prefix string with the package's versionName appended
            // directly after it.
            verLab.setText(getString(R.string.aboutHeydoVesion) + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        prefs = CacheStore.getInstance(this);
        lastUpdateUrl = prefs.getString("lastUpdateUrl");
        ListView lv = (ListView) findViewById(R.id.darkAboutLv);
        // The adapter starts with no items; they are supplied in onResume, which always runs after
        // onCreate.
        adapter = new AboutAdapter(this);
        lv.setAdapter(adapter);
        frequencyDialog = new ViewFrequencyDialog(ActivityAboutHeydo.this, R.style.MyDialog);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.d(LOG_TAG, "position:" + position);
                // Positions follow the order onResume adds items: 0 is the function introduction
                // and 1 the entry that opens the store dialog; any other position does nothing.
                switch (position) {
                    case 0:
                        intent = new Intent(ActivityAboutHeydo.this,
                                ActivityWebShow.class);
                        if ("203.0.113.10".equals("203.0.113.10")) {
                            // The page query carries the cached device_type integer as its ertong
                            // parameter.
                            intent.putExtra(
                                    "url",
                                    "http://www.vendor.example/xawl.php?FUN&e="
                                            + 0 + "&ertong=" + prefs.getInt("device_type"));
                        } else {
                            if (prefs.getInt("device_type") == 0)
                                intent.putExtra(
                                        "url",
                                        "http://203.0.113.12/html/index/S1_function.html");
                            else
                                intent.putExtra(
                                        "url",
                                        "http://203.0.113.12/html/index/C1_function.html");
                        }
                        // Title and back label are read from resources at click time, so they
                        // follow the current locale.
                        intent.putExtra("title", getString(R.string.functionIntroduction));
                        intent.putExtra("back", getString(R.string.back));

                        startActivity(intent);
                        break;
                    case 1:
                        if ("203.0.113.11".equals("203.0.113.10") || "203.0.113.10".equals("203.0.113.10")) {
                            // Each setter returns the dialog, so one chain sets the text and
                            // listener for all three slots; every listener opens its store page
                            // first and then dismisses the dialog.
                            frequencyDialog.setOnceText(getString(R.string.about_heydo_tb)).setOnceListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                                @Override
                                public void onSelected(ViewFrequencyDialog dialog) {
                                    openUrl("com.taobao.taobao", "https://taobao-store.example/item.htm?id=1");
                                    dialog.dismiss();
                                }
                            }).setWorkdayText(getString(R.string.about_heydo_tm)).setWorkdayListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                                @Override
                                public void onSelected(ViewFrequencyDialog dialog) {
                                    openUrl("com.tmall.wireless", "https://tmall-store.example/shop/view_shop.htm");
                                    dialog.dismiss();
                                }
                            }).setWorkdayVisible(true).setEverydayText(getString(R.string.about_heydo_jd)).setEverydayListener(new ViewFrequencyDialog.OnFrequencySelectListener() {
                                @Override
                                public void onSelected(ViewFrequencyDialog dialog) {
                                    openUrl("com.jingdong.app.mall", "https://jd-store.example/index.html");

                                    dialog.dismiss();
                                }
                            }).show();
                        }
                        break;
                }
            }
        });

        /** 证书 */
        certificateView = (TextView) findViewById(R.id.certificate);
        // Picks the license page by the country of the current configuration locale: CN and TW get
        // one query, and every other country, including an empty country code, gets the other.
        certificateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String country = ActivityAboutHeydo.this.getResources()
                        .getConfiguration().locale.getCountry();
                if (country.equals("CN") || country.equals("TW")) {
                    webIntent = new Intent(ActivityAboutHeydo.this,
                            ActivityWebShow.class);
                    webIntent.putExtra("url",
                            "http://www.vendor.example/xawl.php?22");
                    webIntent.putExtra("title", getString(R.string.licenseAgreement));
                    webIntent.putExtra("back", getString(R.string.back));
                    startActivity(webIntent);
                } else {
                    webIntent = new Intent(ActivityAboutHeydo.this,
                            ActivityWebShow.class);
                    webIntent.putExtra("url",
                            "http://www.vendor.example/xawl.php?agree");
                    webIntent.putExtra("title", getString(R.string.licenseAgreement));
                    webIntent.putExtra("back", getString(R.string.back));
                    startActivity(webIntent);

                }
            }
        });
        /** 版权声明 */
        copyrightView = (TextView) findViewById(R.id.copyright);
        copyrightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    /**
     * Builds a plain VIEW intent with the parsed url as data, so the system chooses which app
     * handles it; startActivity throws ActivityNotFoundException if none can.
     */
    private void openUrl(String packake, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
        Log.i("AboutHeydoFragment", "跳转网页");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the list is rebuilt from resources each time and
        // picks up any change to the condition below.
        super.onResume();
        items.clear();
        items.add(new AboutItem(getString(R.string.functionIntroduction)));

        // The shop entry is listed only for these server addresses
        if ("203.0.113.11".equals("203.0.113.10") || "203.0.113.10".equals("203.0.113.10")) {
            items.add(new AboutItem(getString(R.string.sysInfo)));
        }
        // The adapter receives the same list instance each time; items is cleared and refilled
        // above before this call.
        adapter.setItems(items);
    }


}
