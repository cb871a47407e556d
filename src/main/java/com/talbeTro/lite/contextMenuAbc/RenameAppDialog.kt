/*
 * Renames one item through a dialog fragment. The item's type, id and current name travel in the
 * arguments bundle, so a fragment the system recreates can still read them. OK writes the trimmed
 * name through the database helper.
 */
package com.talbeTro.lite.contextMenuAbc

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talbeTro.R
import com.talbeTro.lite.BrileLixApplication
import com.talbeTro.lite.UpdatableContext

/**
 * Renames an app or a shortcut; an empty name keeps the old one. The host, if it is an
 * UpdatableContext, then loads its lists again.
 */
class RenameAppDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val name = EditText(requireContext())
        // The old name is filled in only on first creation, so a recreated dialog does not
        // overwrite what was typed.
        if (savedInstanceState == null) name.setText(args.getString(LABEL))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.rename)
            .setView(name)
            .setPositiveButton(R.string.alert_dialog_ok) { _, _ ->
                val newName = name.text.toString().trim()
                // Input that is blank after trimming closes the dialog and writes nothing.
                if (newName.isNotEmpty()) {
                    // renameItem updates apps for type 0 and shortcuts otherwise, then redraws the
                    // widgets that show the item.
                    BrileLixApplication.getDatabaseHelper(requireContext())
                        .renameItem(args.getShort(TYPE), args.getLong(ID), newName)
                    (activity as? UpdatableContext)?.requeryCursor(false, false, null, false)
                }
            }
            .setNegativeButton(R.string.alert_dialog_cancel, null)
            .create()
    }

    companion object {
        /**
         * Keys of the arguments bundle that show writes and onCreateDialog reads.
         */
        private const val TYPE = "type"
        private const val ID = "id"
        private const val LABEL = "label"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, type: Short, id: Long, label: String) {
            // Arguments are set before show so that requireArguments succeeds in onCreateDialog.
            RenameAppDialog().apply {
                arguments = Bundle().apply {
                    putShort(TYPE, type)
                    putLong(ID, id)
                    putString(LABEL, label)
                }
            }.show(fragmentManager, "renameApp")
        }
    }
}
