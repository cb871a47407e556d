package com.talbeTro.lite.dialogs;

/**
 * An activity that shows managed dialogs by id through a GenericDialogManager.
 */
public interface DialogHost {

	/** Makes the dialog with this id; called once per id by the manager. */
	AppDialog createDialog(int id);

	GenericDialogManager getGenericDialogManager();

	AppDialog getOrCreateDialog(int id);
}
