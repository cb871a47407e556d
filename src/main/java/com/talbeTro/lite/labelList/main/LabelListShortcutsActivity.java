/*
 * Main list screen for the SHORTCUTS type. Its plus menu item opens the system chooser for
 * ACTION_CREATE_SHORTCUT, and the list shows an empty-text view while it has no rows.
 */
package com.talbeTro.lite.labelList.main;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.talbeTro.R;
import com.talbeTro.lite.labelList.GenericMainListActivity;

public class LabelListShortcutsActivity extends GenericMainListActivity {

	/**
	 * Request code sent with the chooser; it is public and not final, so any code comparing
	 * results must read this same field.
	 */
	public static int SHORTCUT_REQUEST_CODE = 12345;

	public LabelListShortcutsActivity() {
		super(LabelListType.SHORTCUTS);
	}
	
	/**
	 * Static, so any activity can start the chooser; the result comes back to that activity's
	 * onActivityResult.
	 */
	public static void createShortcut(Activity activity) {
		Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);

		activity.startActivityForResult(Intent.createChooser(shortcutIntent, activity.getString(R.string.select_an_action_for_shortcut)), SHORTCUT_REQUEST_CODE);
	    
	}
	
	
    @Override
	protected final void initViews() {
		super.initViews();
		
		// The list hides itself and shows R.id.empty_text while its adapter has no rows.
		listView.setEmptyView(findViewById(R.id.empty_text));
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
        case R.id.menu_plus:
            createShortcut(this);
        	processed = true;
            break;

        default:
            processed = super.onOptionsItemSelected(item);
            break;
        }
        return processed;
    }
}
