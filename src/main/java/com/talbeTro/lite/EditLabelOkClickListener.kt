/*
 * Handles the OK press of the label dialog by copying widget values into the dialog's model, then
 * validating and saving it. An empty name opens a warning, and a changed name that already exists
 * opens an error; in both cases the dialog stays open. Otherwise the label is saved, the dialog is
 * dismissed and the host activity requeries its cursor.
 */
package com.talbeTro.lite

import android.view.View

import com.talbeTro.R
import com.talbeTro.lite.dialogs.SimpleDialogFragment

import kotlinx.coroutines.runBlocking

internal class EditLabelOkClickListener(private val onShow: EditLabelOnShowListener) : View.OnClickListener {

    override fun onClick(view: View) {
        // Trims spaces and control characters (anything at or below a space) from both ends.
        val name = onShow.editLabel.nameText.text.toString().trim { it <= ' ' }
        onShow.editLabel.model.name = name
        onShow.editLabel.model.isDynamic =
            onShow.editLabel.radioGroup.checkedRadioButtonId == R.id.dynamic_radio
        onShow.editLabel.model.isItemsNoLabels = onShow.editLabel.itemsNoLabels.isChecked
        onShow.editLabel.model.isStarred = onShow.editLabel.starred.isChecked
        // A checked box keeps whatever sort the model holds, which is still null if no sort was
        // ever picked.
        if (!onShow.editLabel.sortCheckbox.isChecked) {
            onShow.editLabel.model.sortState = null
        }
        // The model is updated before validation, so a rejected press still leaves the edits in
        // the model.
        if (name.isEmpty()) {
            EditLabelDialog.NameMandatoryDialog().show(
                onShow.editLabel.parentFragmentManager, "name"
            )
        } else {
            // An unchanged name skips the existence check, so saving an existing label under its
            // own name is not rejected.
            if (name != onShow.editLabel.originalName && runBlocking { onShow.editLabel.dbHelper.labelAlreadyExists(name) }) {
                SimpleDialogFragment.createAndShow(
                    onShow.owner,
                    R.string.label_already_exists
                )
            } else {
                runBlocking {
                    onShow.editLabel.dbHelper.saveDynamicLabelAndResetPrefixCaches(
                        onShow.editLabel.model,
                        if (onShow.editLabel.newLabel) null else onShow.editLabel.originalName
                    )
                }
                // Dismissed only after the save finishes, since runBlocking waits for it.
                onShow.dialog.dismiss()
                (onShow.editLabel.requireActivity() as UpdatableContext)
                    .requeryCursor(
                        true, false,
                        null, false
                    )
            }
        }
    }

}
