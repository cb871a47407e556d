/*
 * Hosts PreferencesFragment in the content view and listens to the default shared preferences
 * while the activity lives: it registers in onCreate and unregisters in onDestroy. Any change,
 * whatever its key, sets RESULT_OK, which the caller receives when the screen closes.
 */
package com.talbeTro.lite.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talbeTro.R;

/**
 * The preferences screen (xml/preferences); its label-shortcut colours entry opens
 * LabelShortcutSkinDialogCreator. It answers RESULT_OK once a setting changed, so its caller loads
 * its lists again.
 */
public class PreferencesActivity extends AppCompatActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/** The settings of xml/preferences. */
	@SuppressWarnings("deprecation")
	public static class PreferencesFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			// findPreference returns null when the loaded XML has no such key, so this key must
			// remain in xml/preferences.
			findPreference("label_shortcut_colors").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The dialog is shown through the support fragment manager, so the host
						// activity must be an AppCompatActivity, which this screen is.
						LabelShortcutSkinDialogCreator.Companion.create(getPreferenceManager().getSharedPreferences())
							.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "skin");
						return true;
					}
				});
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
		}
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setResult(Activity.RESULT_OK);
	}
}
