/*
 * Routes this activity's dialog callbacks (create, prepare, save and restore state, resume,
 * destroy) to one GenericDialogManager, which is created on first use and then shared by every
 * callback.
 */
package com.talbeTro.lite.utils;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.talbeTro.lite.dialogs.AppDialog;
import com.talbeTro.lite.dialogs.DialogHost;
import com.talbeTro.lite.dialogs.GenericDialogManager;

@SuppressWarnings("deprecation")
public class FragmentActivitySherlockWithDialog extends AppCompatActivity implements DialogHost {

	private GenericDialogManager genericDialogManager;
	
	@Override
	public AppDialog createDialog(int id) {
		// Any call that reaches this base version fails with UnsupportedOperationException, so a
		// host that hands out dialogs needs to override it.
		throw new UnsupportedOperationException();
	}

	@Override
	public GenericDialogManager getGenericDialogManager() {
		// Lazy creation means a callback that runs before any other access still gets a manager,
		// and later calls reuse that same instance.
		if(genericDialogManager == null){
			genericDialogManager = new GenericDialogManager(this);
		}
		return genericDialogManager;
	}

	@Override
	public AppDialog getOrCreateDialog(int id) {
		return getGenericDialogManager().getOrCreateDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return getGenericDialogManager().onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		// The framework's teardown runs first; the manager is told afterwards.
		super.onDestroy();
		getGenericDialogManager().onDestroy();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		getGenericDialogManager().onPrepareDialog(id, dialog);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getGenericDialogManager().onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getGenericDialogManager().onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The manager writes its state into the same bundle after the framework has written its
		// own.
		getGenericDialogManager().onSaveInstanceState(outState);
	}
	
}
