/*
 * Offers a share dialog for one stored item, identified by a type and an id passed in the fragment
 * arguments. The share button builds an ACTION_SEND intent as HTML or plain text, lets Sharer fill
 * it from the database item, and opens a chooser. For types Sharer allows, a neutral button sends
 * a QR code encode intent through attachQrCode. The two checkboxes are linked, so adding a QR code
 * can be turned on only while HTML is checked.
 */
package com.talbeTro.lite.share

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.talbeTro.R
import com.talbeTro.lite.db.DatabaseHelperBasic

import kotlinx.coroutines.runBlocking

import org.koin.android.ext.android.inject

class ShareDialog : DialogFragment() {
    /**
     * id and type are read in onCreateDialog and also used by the attachQrCode extension.
     */
    internal var addQrCheckBox: CheckBox? = null
    internal var id: Long = 0
    internal var type: Short = 0
    private var useHtmlCheckBox: CheckBox? = null
    internal val dbHelper: DatabaseHelperBasic by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the arguments set by show; they are kept across recreation by the fragment.
        id = arguments!!.getLong(SHARE_DIALOG_ID)
        type = arguments!!.getShort(SHARE_DIALOG_TYPE)

        val activity = activity

        val v = LayoutInflater.from(activity).inflate(R.layout.share, null)

        val builder = AlertDialog.Builder(activity)
            .setView(v)
            .setTitle(R.string.share)
            .setPositiveButton(R.string.share) { dialog: DialogInterface?, which: Int ->
                val shareIntent = Intent(Intent.ACTION_SEND)
                val useHtml = useHtmlCheckBox!!.isChecked
                if (useHtml) {
                    shareIntent.type = "text/html"
                } else {
                    shareIntent.type = "text/plain"
                }
                // runBlocking waits for the suspend lookup, so the intent is complete before the
                // chooser starts.
                val baseItem = runBlocking { dbHelper.getItemCursor(type, id) }
                if (baseItem != null) {
                    Sharer.build(type)?.populateShareIntent(
                        shareIntent,
                        dbHelper,
                        baseItem,
                        if (useHtml) addQrCheckBox!!.isChecked else false,
                        useHtml
                    )
                }
                activity!!.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        getString(R.string.select_an_action_for_sharing)
                    )
                )
            }.setNegativeButton(R.string.alert_dialog_cancel, null)
        // Only types Sharer reports as exportable get the QR code button.
        if (Sharer.canExportQrCode(type))
            builder.setNeutralButton(R.string.qr_code) { _, _ ->
                val intent = Intent("com.google.zxing.client.android.ENCODE")
                runBlocking { attachQrCode(activity, intent) }
            }
        val alertDialog = builder.create()
        // The checkboxes are looked up after create but before any button can be pressed, so the
        // click handlers above see them set.
        addQrCheckBox = v.findViewById<View>(R.id.add_qr_code) as CheckBox
        useHtmlCheckBox = v.findViewById<View>(R.id.use_html) as CheckBox
        useHtmlCheckBox!!
            .setOnCheckedChangeListener { _, isChecked -> addQrCheckBox!!.isEnabled = isChecked }
        addQrCheckBox!!.visibility = if (Sharer.canShowQrCodeCheckBox(type)) View.VISIBLE else View.GONE
        return alertDialog
    }

    companion object {
        private const val SHARE_DIALOG_ID = "SHARE_DIALOG_ID"
        private const val SHARE_DIALOG_TYPE = "SHARE_DIALOG_TYPE"

        /**
         * Packs type and id into the arguments so onCreateDialog can read them, then shows the
         * dialog under the tag shareDialog.
         */
        fun show(fragmentManager: FragmentManager, type: Short, id: Long) {
            ShareDialog().apply {
                arguments = Bundle().apply {
                    putShort(SHARE_DIALOG_TYPE, type)
                    putLong(SHARE_DIALOG_ID, id)
                }
                show(fragmentManager, "shareDialog")
            }
        }
    }
}
