package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics library's session calls (start, end). It sends nothing.
 */
public final class ag {

	private ag() {
	}

	public static void a() {
	}

	public static void a(Context context, String apiKey) {
	}

	public static void a(Context context) {
	}
}
