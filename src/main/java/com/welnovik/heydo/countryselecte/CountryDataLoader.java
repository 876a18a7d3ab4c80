package com.welnovik.heydo.countryselecte;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import com.welnovik.heydo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the country dial-code table (R.array.country_codes) once per process and tells the
 * CountryListViews when it is there.
 */
public class CountryDataLoader {
	/** {name, dial code without "+"} in name order; null until loaded. */
	private static volatile List<String[]> countries;
	private static final DataSetObservable observers = new DataSetObservable();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Loads the table off the UI thread, then has the lists refreshed on the UI thread and runs
	 * onLoaded in the loading thread.
	 */
	public static void load(final Context context, final Runnable onLoaded) {
		new Thread("CountryDataLoader") {
			@Override
			public void run() {
				if (countries == null) {
					List<String[]> table = new ArrayList<String[]>();
					for (String item : context.getResources().getStringArray(R.array.country_codes)) {
						table.add(item.split(","));
					}
					countries = table;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						observers.notifyChanged();
					}
				});
				onLoaded.run();
			}
		}.start();
	}

	/** The table, or null before the first load has finished. */
	static List<String[]> getCountries() {
		return countries;
	}

	/** The observer's onChanged() runs on the UI thread after each load. */
	static void registerObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	static void unregisterObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
