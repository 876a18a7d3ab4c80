package com.welnovik.heydo.countryselecte;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A list of groups, each shown as a header row followed by the group's rows. A click reports the
 * group and the row within it; a click on a header reports the row as -1.
 */
public class GroupListView extends ListView {
	private GroupAdapter adapter;
	private OnItemClickListener itemClickListener;

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					int[] groupChild = adapter.locate(position);
					itemClickListener.onItemClick(GroupListView.this, view, groupChild[0], groupChild[1]);
				}
			}
		});
	}

	public void setAdapter(GroupAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface OnItemClickListener {
		/** @param childPosition the row within the group, or -1 for the group's header */
		void onItemClick(GroupListView parent, View v, int groupPosition, int childPosition);
	}

	/**
	 * Lays the groups out one after another as list positions: the header, then the rows.
	 */
	public static abstract class GroupAdapter extends BaseAdapter {
		public abstract int getGroupCount();

		public abstract int getChildCount(int groupPosition);

		public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

		public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

		/** Returns {group, row} of a list position; the row is -1 for a header. */
		int[] locate(int position) {
			for (int group = 0; group < getGroupCount(); group++) {
				int size = getChildCount(group) + 1;
				if (position < size) {
					return new int[] {group, position - 1};
				}
				position -= size;
			}
			throw new IndexOutOfBoundsException("position " + position);
		}

		@Override
		public int getCount() {
			int count = 0;
			for (int group = 0; group < getGroupCount(); group++) {
				count += getChildCount(group) + 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return locate(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return locate(position)[1] < 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] groupChild = locate(position);
			if (groupChild[1] < 0) {
				return getGroupView(groupChild[0], convertView, parent);
			}
			return getChildView(groupChild[0], groupChild[1], convertView, parent);
		}
	}
}
