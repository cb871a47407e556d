package com.talbeTro.lite.db.queryHelper;

/**
 * The letters that mark a contact's number and email types, for example "m" for a mobile number.
 */
public final class DirectCallQueryExecutor {

	private DirectCallQueryExecutor() {
	}

	public static String getNumberType(int phoneValue) {
		String[] letters = {"c", "h", "m", "w", "fw", "fh", "p", "o"};
		return phoneValue >= 0 && phoneValue < letters.length ? letters[phoneValue] : "";
	}

	public static String getEmailType(int emailValue) {
		String[] letters = {"c", "h", "w", "o"};
		return emailValue >= 0 && emailValue < letters.length ? letters[emailValue] : "";
	}
}
