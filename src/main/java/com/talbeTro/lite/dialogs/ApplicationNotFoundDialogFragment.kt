/*
 * Shows an alert built from the package name and message that createAndShow puts in the fragment's
 * arguments; onCreateDialog reads both back with requireArguments, so the fragment needs those
 * arguments. The install button opens that package's market details page, and the cancel button
 * only closes the dialog.
 */
package com.talbeTro.lite.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talbeTro.R

/**
 * Says that an app the action needs is not installed, and offers to get it from the market.
 */
class ApplicationNotFoundDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(R.string.install) { _, _ ->
                val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + args.getString(PACKAGE)))
                // A device with nothing that handles market: links makes startActivity throw
                // ActivityNotFoundException, which is caught here so the click ends in a long
                // toast instead of a crash.
                try {
                    startActivity(market)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.market_not_found, Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton(R.string.alert_dialog_cancel, null)
            .create()
    }

    companion object {
        private const val PACKAGE = "package"
        private const val MESSAGE = "message"

        fun createAndShow(activity: FragmentActivity, packageName: String, message: String) {
            ApplicationNotFoundDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(PACKAGE, packageName)
                    putString(MESSAGE, message)
                }
            }.show(activity.supportFragmentManager, "applicationNotFound")
        }
    }
}
