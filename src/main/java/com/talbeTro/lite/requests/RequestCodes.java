package com.talbeTro.lite.requests;

/**
 * The request codes of the activities the screens start for a result, and which of those results
 * mean the lists must be loaded again.
 */
public final class RequestCodes {

	/** The preferences screen: its settings change what the lists show. */
	public static final int PREFERENCES = 100;

	private RequestCodes() {
	}

	public static boolean isReloadRequest(int requestCode) {
		return requestCode == PREFERENCES;
	}

	/** The same test as isReloadRequest, under the name the home screen calls. */
	public static boolean needsRequery(int requestCode) {
		return isReloadRequest(requestCode);
	}
}
