/*
 * Supplies search suggestions for buddies to the system search UI. query lower-cases the last path
 * segment. If it is non-blank and an account exists, a query starting with a letter is matched by
 * pinyin into a MatrixCursor built here, and any other query goes to FetionUtils.searchBuddies
 * with a limit of 8. Inserts and deletes throw and updates report zero rows.
 */
package com.norvezo.etfetion;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.util.StringUtils;

import java.util.ArrayList;

public class SearchSuggestionsProvider extends ContentProvider {

	private static final int SEARCH_SUGGEST = 0;
	private static final UriMatcher uriMatcher;
	/**
	 * The columns are row id, display name, second line and intent data; the buddy id fills both
	 * the first and the last.
	 */
	public static final String[] suggestionColumns = new String[] {
			BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The bare suggest path and the path with a query segment both map to SEARCH_SUGGEST.
		uriMatcher.addURI(
				"com.norvezo.etfetion.SearchSuggestionsProvider",
				SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		uriMatcher.addURI(
				"com.norvezo.etfetion.SearchSuggestionsProvider",
				SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
	}

	public SearchSuggestionsProvider() {
		super();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		}
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			String query = null;
			// Without a trailing query segment the query stays null, so the method returns null
			// instead of a cursor.
			if (uri.getPathSegments().size() > 1) {
				query = uri.getLastPathSegment().toLowerCase();
			}
			if (!StringUtils.isBlank(query)
					&& FetionUtils.getAccount(getContext()) != null) {
				if (StringUtils.startsWithLetter(query)) {
					MatrixCursor cursor = new MatrixCursor(suggestionColumns);
					ArrayList<Buddy> buddies = FetionUtils
							.matchBuddiesByPinyin(query);
					for (Buddy buddy : buddies) {
						cursor.addRow(new Object[] {
								buddy.getId(),
								buddy.getBestName(),
								buddy.getNumber() == null ? buddy.getSipAccount()
										: buddy.getNumber(), buddy.getId() });
					}
					return cursor;
				} else {
					return FetionUtils.searchBuddies(getContext(), query, 8);
				}
			} else {
				return null;
			}
		}
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
