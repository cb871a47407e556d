package com.talbeTro.lite.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talbeTro.lite.BrileLixApplication;
import com.talbeTro.lite.Reloadable;

/**
 * The apps reloader of a list screen: once per screen it reads the installed apps from the
 * PackageManager into the database in the background, then has the screen show its list again.
 * It is retained, so a recreated screen still gets the answer.
 */
public class TaskFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		final Context context = requireContext().getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				BrileLixApplication.getDatabaseHelper(context).reloadApps();
				main.post(new Runnable() {
					@Override
					public void run() {
						FragmentActivity activity = getActivity();
						if (activity instanceof Reloadable && !activity.isFinishing()) {
							((Reloadable) activity).requeryCursor(false, false, null);
						}
					}
				});
			}
		}.start();
	}
}
