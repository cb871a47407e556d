package com.talbeTro.lite

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity

/**
 * Puts EditLabelOkClickListener on the OK button of the label dialog once it shows, so that OK
 * closes the dialog only after a save.
 */
class EditLabelOnShowListener(
    val editLabel: EditLabelDialog,
    val dialog: AlertDialog,
    val owner: FragmentActivity
) : DialogInterface.OnShowListener {

    override fun onShow(d: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(EditLabelOkClickListener(this))
    }
}
