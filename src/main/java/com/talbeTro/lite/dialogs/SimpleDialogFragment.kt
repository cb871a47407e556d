/*
 * Shows a message with an OK button that only closes the dialog. createAndShow stores the
 * message's string resource id in the fragment's arguments, and onCreateDialog reads it from
 * there, so the message is still there after the fragment is recreated.
 */
package com.talbeTro.lite.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talbeTro.R

/**
 * A message with an OK button.
 */
class SimpleDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getInt(MESSAGE))
            .setPositiveButton(R.string.alert_dialog_ok, null)
            .create()

    companion object {
        private const val MESSAGE = "message"

        fun createAndShow(activity: FragmentActivity, message: Int) {
            SimpleDialogFragment().apply {
                arguments = Bundle().apply { putInt(MESSAGE, message) }
            }.show(activity.supportFragmentManager, "simpleDialog")
        }
    }
}
