/*
 * Main list screen for the APPS type. On every resume, a "type" extra in the launching intent
 * opens the item-label dialog for the intent's id, type and label. The extra is then reset and the
 * alarm scheduled for that id is cleared.
 */
package com.talbeTro.lite.labelList.main;

import android.content.Intent;

import com.talbeTro.lite.DialogFactory;
import com.talbeTro.lite.ItemLabelDialog;
import com.talbeTro.lite.labelList.GenericMainListActivity;
import com.talbeTro.lite.updatereceiver.AlarmScheduler;

public class LabelListAppsActivity extends GenericMainListActivity {

	public LabelListAppsActivity() {
		super(LabelListType.APPS);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // an item passed in the launching intent gets its label dialog shown once
	 	ItemLabelDialog itemDialog = (ItemLabelDialog) this.getOrCreateDialog(DialogFactory.ITEM_LABELS);
	 	
	 	Intent intent = this.getIntent();
	 	short type = intent.getShortExtra("type", (short) -1);
	 	if (type != -1) {
		 	long id = intent.getLongExtra("id", -1);
		 	String title = intent.getStringExtra("label");
		 	itemDialog.open(id, type, title);
		 	
		 	// Resetting the extra to the same -1 used as the default means later resumes of this
		 	// intent skip the dialog.
		 	intent.putExtra("type", (short)-1);
		 	
		 	AlarmScheduler.clear(this, (int)id);
	 	}
	}
	
}
