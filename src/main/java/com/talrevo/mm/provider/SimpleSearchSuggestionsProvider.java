/*
 * Keeps recent search queries as suggestions; the constructor registers AUTHORITY and MODE so
 * saved searches under that authority feed this provider.
 */
package com.talrevo.mm.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SimpleSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

	private static final String LOG_TAG = "SimpleSearchSuggestionsProvider";

	public static final String AUTHORITY = "com.bobo.vactor.provider" + ".SimpleSearchSuggestionsProvider";
	/**
	 * Query-only mode keeps the typed text without a second display line.
	 */
	public static final int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;

	public SimpleSearchSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
