package com.talbeTro.lite.utils;

import androidx.fragment.app.ListFragment;

/**
 * The base of the list panes: an androidx ListFragment.
 */
public abstract class PersistentListFragment extends ListFragment {
}
