/*
 * Looks up the shared item by the dialog's type and id and puts its QR code text into the intent's
 * ENCODE_DATA extra before starting the intent. When no activity handles the intent, it shows a
 * not-found dialog with the scanner package name and a message.
 */
package com.talbeTro.lite.share

import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.talbeTro.R
import com.talbeTro.lite.dialogs.ApplicationNotFoundDialogFragment

internal suspend fun ShareDialog.attachQrCode(
    activity: FragmentActivity?,
    intent: Intent
) {
    val baseItem = dbHelper.getItemCursor(type, id)
    // Without a matching item, the intent still starts, but with no ENCODE_DATA extra.
    if (baseItem != null) {
        intent.putExtra("ENCODE_DATA", Sharer.build(type)?.getQrCodeText(baseItem))
    }
    try {
        activity!!.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        ApplicationNotFoundDialogFragment.createAndShow(
            this.activity!!,
            "com.google.zxing.client.android",
            getString(R.string.BarcodeScanner_not_found_message)
        )
    }
}
