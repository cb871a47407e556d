package com.talbeTro.lite;

import com.talbeTro.lite.filter.Filter;

/**
 * The activity that hosts the label and item dialogs, told to load its lists again after an edit.
 */
public interface UpdatableContext {

	void requeryCursor(boolean reloadAllApps, boolean closeDb, Filter filter, boolean scrollToTop);
}
