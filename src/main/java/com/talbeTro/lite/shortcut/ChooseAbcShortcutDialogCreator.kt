/*
 * Shows the first step of choosing a shortcut: a list of seven item categories. Tapping a row
 * reads the showCheckBox flag stored by create and opens ChooseAbcShortcutParentDialogCreator for
 * the matching ItemType. Cancelling the dialog finishes the hosting activity.
 */
package com.talbeTro.lite.shortcut

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.talbeTro.R
import com.talbeTro.lite.ItemType

class ChooseAbcShortcutDialogCreator : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The tapped row's index is passed to ItemType.fromDialog, so the order of this array sets
        // which type each row opens.
        val options = arrayOf(
            getString(R.string.Applications),
            getString(R.string.Bookmarks),
            getString(R.string.Contacts),
            getString(R.string.direct_call),
            getString(R.string.direct_text),
            getString(R.string.direct_email),
            getString(R.string.shortcuts)
        )

        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.Choose_items)
            .setAdapter(
                ArrayAdapter(
                    requireActivity(),
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1,
                    options
                )
            ) { _, which ->
                val showCheckBox = arguments!!.getBoolean("showCheckBox")

                // The flag is read only when a row is tapped, using the literal key that create
                // writes. It is passed on unchanged to the second dialog, which is shown through
                // the parent fragment manager.
                ChooseAbcShortcutParentDialogCreator.create(ItemType.fromDialog(which), showCheckBox)
                    .show(parentFragmentManager, "ChooseAbcShortcutParentDialogCreator")
            }
            .create()
    }

    /**
     * Back press or an outside tap ends the whole activity, not just this dialog.
     */
    override fun onCancel(dialog: android.content.DialogInterface) = requireActivity().finish()

    companion object {

        private const val CHOOSE_ABC_SHOW_CHECK_BOX = "ChooseAbcShowCheckBox"
        private const val CHOOSE_ABC_LISTENER = "ChooseAbcListener"

        fun create(
            showCheckBox: Boolean
        ): ChooseAbcShortcutDialogCreator {
            val fragment = ChooseAbcShortcutDialogCreator()

            fragment.arguments = Bundle().apply {
                // This key must match the literal read in the click handler. A mismatch would
                // silently yield false.
                putBoolean("showCheckBox", showCheckBox)
            }

            return fragment
        }
    }
}
