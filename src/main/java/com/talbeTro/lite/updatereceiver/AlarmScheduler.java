package com.talbeTro.lite.updatereceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * An alarm per item, keyed by the item's id, a day after it is set; cleared once the item was shown.
 */
public final class AlarmScheduler {

	public static final String ACTION_REMIND = "com.talbeTro.lite.action.REMIND";

	private AlarmScheduler() {
	}

	private static PendingIntent reminder(Context context, int itemId) {
		Intent intent = new Intent(ACTION_REMIND).setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, itemId, intent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void scheduleAlarm(Context context, int itemId) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
			reminder(context, itemId));
	}

	public static void clear(Context context, int itemId) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(reminder(context, itemId));
	}
}
