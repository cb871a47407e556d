/*
 * Runs the action that matches the view id this listener was built with; an id that matches no
 * branch does nothing. Reloading apps does the database work on a new background thread and then
 * toasts and requeries on the UI thread. Import and export run on the click's thread, and each one
 * reports its file or error in a long toast.
 */
package com.talbeTro.lite.labelList;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talbeTro.R;
import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.EditLabelDialog;
import com.talbeTro.lite.db.DatabaseHelperBasic;
import com.talbeTro.lite.preferences.PreferencesActivity;
import com.talbeTro.lite.requests.RequestCodes;

import org.json.JSONException;

import java.io.IOException;

/**
 * One of the home's actions: new label, reload apps, preferences, about, import and export.
 */
public class ActionItemClickListener implements View.OnClickListener {

	private final LabelListActivityIconGui fragment;
	private final int id;

	public ActionItemClickListener(LabelListActivityIconGui fragment, int id) {
		this.fragment = fragment;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		final FragmentActivity activity = fragment.requireActivity();
		final DatabaseHelperBasic db = BrileLixApplication.getDatabaseHelper(activity);
		if (id == R.id.new_label) {
			EditLabelDialog.Companion.show(activity);
		} else if (id == R.id.reload_apps) {
			// reloadApps runs on this background thread. The toast and the requery touch views, so
			// they go back to the UI thread through runOnUiThread.
			new Thread() {
				@Override
				public void run() {
					db.reloadApps();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, R.string.apps_reloaded, Toast.LENGTH_SHORT).show();
							fragment.requeryCursor(true, true, null);
						}
					});
				}
			}.start();
		} else if (id == R.id.preferneces) {
			// The activity is started from the fragment, so the result for
			// RequestCodes.PREFERENCES comes back to the fragment's onActivityResult.
			fragment.startActivityForResult(new Intent(activity, PreferencesActivity.class), RequestCodes.PREFERENCES);
		} else if (id == R.id.about) {
			String version;
			try {
				version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// When the package lookup fails, the version is left empty so the about message
				// still formats.
				version = "";
			}
			new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(activity.getString(R.string.about_version, version))
				.setPositiveButton(android.R.string.ok, null)
				.show();
		} else if (id == R.id.import_menu) {
			try {
				toast(activity, activity.getString(R.string.imported_from, db.importLabels()));
				// The list is requeried only after a successful import; a failed one leaves the
				// list as it was.
				fragment.requeryCursor(true, true, null);
			} catch (IOException | JSONException e) {
				toast(activity, activity.getString(R.string.import_failed, e.getMessage()));
			}
		} else if (id == R.id.export_menu) {
			try {
				toast(activity, activity.getString(R.string.exported_to, db.exportLabels()));
			} catch (IOException | JSONException e) {
				toast(activity, activity.getString(R.string.export_failed, e.getMessage()));
			}
		}
	}

	private static void toast(FragmentActivity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
}
