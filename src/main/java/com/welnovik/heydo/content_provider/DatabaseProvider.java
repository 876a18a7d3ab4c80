package com.welnovik.heydo.content_provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The "HeyDo" database of DatabaseHelper as content://com.welnovik.heydo/&lt;table&gt; (all rows)
 * and content://com.welnovik.heydo/&lt;table&gt;/&lt;id&gt; (the row whose key a0 is id).
 */
public class DatabaseProvider extends ContentProvider {

	private static final String AUTHORITY = "com.welnovik.heydo";
	private static final int TABLE = 1;
	private static final int ROW = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "*", TABLE);
		URI_MATCHER.addURI(AUTHORITY, "*/#", ROW);
	}

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(getTable(uri), projection, getWhere(uri, selection),
				getArgs(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		if (URI_MATCHER.match(uri) == ROW) {
			return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + getTable(uri);
		}
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
	}

	/**
	 * Returns the URI of the new row, or null when the insert failed.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != TABLE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insert(getTable(uri), null, values);
		if (id == -1) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(getTable(uri), getWhere(uri, selection),
				getArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(getTable(uri), values,
				getWhere(uri, selection), getArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private static String getTable(Uri uri) {
		if (URI_MATCHER.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return uri.getPathSegments().get(0);
	}

	/**
	 * For a row URI the id is matched against rowid, which is the key column (a0, or id in table
	 * test) because every table's key is an INTEGER PRIMARY KEY.
	 */
	private static String getWhere(Uri uri, String selection) {
		if (URI_MATCHER.match(uri) != ROW) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "rowid=?" : "rowid=? AND (" + selection + ")";
	}

	/** The row's id from the uri, then the selection's own arguments. */
	private static String[] getArgs(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != ROW) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}
}
