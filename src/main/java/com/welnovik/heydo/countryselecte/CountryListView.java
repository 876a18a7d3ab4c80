package com.welnovik.heydo.countryselecte;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnovik.heydo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries of CountryDataLoader grouped by initial, each row showing the name and "+code".
 * It stays empty until the loader has loaded the table.
 */
public class CountryListView extends GroupListView {
	private final CountryAdapter adapter = new CountryAdapter();
	private final LayoutInflater inflater;
	private String query = "";
	private final List<String> groupTitles = new ArrayList<String>();
	/** The countries {name, code} shown in each group. */
	private final List<List<String[]>> groups = new ArrayList<List<String[]>>();
	private final DataSetObserver loadObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			filter(query);
		}
	};

	public CountryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		setAdapter(adapter);
		filter(query);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		CountryDataLoader.registerObserver(loadObserver);
		// The table may have been loaded while the view was detached.
		filter(query);
	}

	@Override
	protected void onDetachedFromWindow() {
		CountryDataLoader.unregisterObserver(loadObserver);
		super.onDetachedFromWindow();
	}

	/**
	 * Shows only the countries whose lower-case name contains query, or whose code starts with it
	 * (a leading "+" is ignored). "" shows all.
	 */
	public void filter(String query) {
		this.query = query;
		String code = query.startsWith("+") ? query.substring(1) : query;
		groupTitles.clear();
		groups.clear();
		List<String[]> countries = CountryDataLoader.getCountries();
		if (countries != null) {
			for (String[] country : countries) {
				if (!country[0].toLowerCase().contains(query) && !country[1].startsWith(code)) {
					continue;
				}
				String title = country[0].substring(0, 1).toUpperCase();
				if (groupTitles.isEmpty() || !groupTitles.get(groupTitles.size() - 1).equals(title)) {
					groupTitles.add(title);
					groups.add(new ArrayList<String[]>());
				}
				groups.get(groups.size() - 1).add(country);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Returns {name, dial code without "+"} of a shown row. */
	public String[] getCountry(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	private class CountryAdapter extends GroupAdapter {
		@Override
		public int getGroupCount() {
			return groupTitles.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		@Override
		public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.country_list_group, parent, false);
			}
			((TextView) convertView).setText(groupTitles.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.country_list_item, parent, false);
			}
			String[] country = getCountry(groupPosition, childPosition);
			((TextView) convertView.findViewById(R.id.tv_country_name)).setText(country[0]);
			((TextView) convertView.findViewById(R.id.tv_country_code)).setText("+" + country[1]);
			return convertView;
		}
	}
}
