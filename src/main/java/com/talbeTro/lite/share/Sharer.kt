package com.talbeTro.lite.share

import android.content.Intent
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.talbeTro.lite.db.BaseItem
import com.talbeTro.lite.db.DatabaseHelperBasic
import java.net.URLEncoder

/**
 * Writes an item into a share intent: its name and what it points at (an app's market link, a
 * bookmark's address, a number, an email address, a label's items one a line), as plain text or
 * HTML. Contacts and shortcuts have nothing to share.
 */
class Sharer private constructor(private val type: Int) {

    /** The text a QR code of the item holds, or null when the type has none. */
    fun getQrCodeText(item: BaseItem): String? = when (type) {
        APPS -> marketLink(item)
        BOOKMARKS -> item.data
        DIRECT_CALL -> "tel:" + item.data
        DIRECT_TEXT -> "smsto:" + item.data
        EMAIL -> "mailto:" + item.data
        else -> null
    }

    fun populateShareIntent(intent: Intent, dbHelper: DatabaseHelperBasic, item: BaseItem, addQr: Boolean, useHtml: Boolean) {
        val target = when (type) {
            APPS -> marketLink(item)
            LABELS -> dbHelper.getItems(item.id).joinToString("\n") { it.label }
            else -> item.data ?: ""
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, item.label)
        if (!useHtml) {
            intent.putExtra(Intent.EXTRA_TEXT, item.label + "\n" + target)
            return
        }
        val html = StringBuilder("<b>").append(TextUtils.htmlEncode(item.label)).append("</b><br/>")
        val encoded = TextUtils.htmlEncode(target)
        if (type == APPS || type == BOOKMARKS) {
            html.append("<a href=\"").append(encoded).append("\">").append(encoded).append("</a>")
        } else {
            html.append(encoded.replace("\n", "<br/>"))
        }
        if (addQr) {
            html.append("<br/><img src=\"").append(QR_IMAGE)
                .append(URLEncoder.encode(getQrCodeText(item), "UTF-8")).append("\"/>")
        }
        intent.putExtra(Intent.EXTRA_HTML_TEXT, html.toString())
        intent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(html.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY))
    }

    private fun marketLink(item: BaseItem) = MARKET + item.data!!.substringBefore('/')

    companion object {
        private const val APPS = 0
        private const val BOOKMARKS = 1
        private const val LABELS = 3
        private const val DIRECT_CALL = 4
        private const val DIRECT_TEXT = 5
        private const val EMAIL = 6
        private val QR_TYPES = setOf(APPS, BOOKMARKS, DIRECT_CALL, DIRECT_TEXT, EMAIL)
        private const val MARKET = "https://play.google.com/store/apps/details?id="

        /** The QR image service of the ZXing project, whose app ShareDialog asks for a QR code. */
        private const val QR_IMAGE = "https://zxing.org/w/chart?cht=qr&amp;chs=200x200&amp;chl="

        fun build(type: Short): Sharer? = if (type.toInt() in QR_TYPES || type.toInt() == LABELS) Sharer(type.toInt()) else null

        fun canExportQrCode(type: Short) = type.toInt() in QR_TYPES

        fun canShowQrCodeCheckBox(type: Short) = canExportQrCode(type)
    }
}
