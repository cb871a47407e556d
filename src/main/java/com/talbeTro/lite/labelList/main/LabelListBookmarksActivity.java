/*
 * Main list screen bound to the BOOKMARKS type; all behaviour comes from GenericMainListActivity.
 */
package com.talbeTro.lite.labelList.main;

import com.talbeTro.lite.labelList.GenericMainListActivity;

public class LabelListBookmarksActivity extends GenericMainListActivity {

	public LabelListBookmarksActivity() {
		super(LabelListType.BOOKMARKS);
	}
	
}
