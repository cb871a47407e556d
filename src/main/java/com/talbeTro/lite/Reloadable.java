package com.talbeTro.lite;

import com.talbeTro.lite.filter.Filter;

/**
 * A screen or pane whose items can be loaded again, with a new sort order when filter is not null.
 */
public interface Reloadable {

	void reloadLayout();

	void requeryCursor(boolean reloadAllApps, boolean closeDb, Filter filter);
}
