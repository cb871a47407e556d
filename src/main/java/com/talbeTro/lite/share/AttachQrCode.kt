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
    val dialog = this
    val cursor = dbHelper.getItemCursor(type, id)
    val baseItem = cursor
    // When no item is found, the intent starts without ENCODE_DATA.
    if (baseItem != null) {
        val sharer = Sharer.build(type)
        intent.putExtra("ENCODE_DATA", sharer?.getQrCodeText(baseItem))
    }
    try {
        activity!!.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        ApplicationNotFoundDialogFragment.createAndShow(
            dialog.activity!!,
            "com.google.zxing.client.android",
            getString(R.string.BarcodeScanner_not_found_message)
        )
    }
}
