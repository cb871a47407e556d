package com.talbeTro.lite.updatereceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.db.BaseItem;
import com.talbeTro.lite.labelList.main.LabelListAppsActivity;

/**
 * A reminder per app, keyed by the app's id: a day after it is set, the apps screen shows the app's
 * labels (LabelListAppsActivity with the "type", "id" and "label" extras, the last the app's name
 * as the dialog's title), which clears it.
 */
public final class AlarmScheduler {

	private AlarmScheduler() {
	}

	private static PendingIntent reminder(Context context, int itemId) {
		BaseItem app = BrileLixApplication.getDatabaseHelper(context).getItemCursor((short) 0, (long) itemId);
		Intent intent = new Intent(context, LabelListAppsActivity.class).putExtra("type", (short) 0)
			.putExtra("id", (long) itemId).putExtra("label", app == null ? null : app.getLabel())
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, itemId, intent,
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
